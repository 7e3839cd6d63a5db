// Stand-in for ImmersionBar (com.gyf.barlibrary) under its kept name: a(fragment) starts a status bar setup for the
// fragment's activity; the setup itself is the obfuscated class e.
package com.gyf.barlibrary;

import android.support.v4.app.Fragment;

public class ImmersionBar extends e {

    private ImmersionBar(Fragment fragment) {
        super(fragment.getActivity(), null);
    }

    public static ImmersionBar a(Fragment fragment) {
        return new ImmersionBar(fragment);
    }
}
