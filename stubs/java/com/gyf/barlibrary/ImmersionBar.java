// Stand-in for ImmersionBar (com.gyf.barlibrary) under its kept name: a(fragment) / a(activity) / with(activity) start a status bar setup
// for the fragment's activity or the activity; the setup itself is the obfuscated class e.
package com.gyf.barlibrary;

import android.app.Activity;
import android.support.v4.app.Fragment;

public class ImmersionBar extends e {

    private ImmersionBar(Activity activity) {
        super(activity, null);
    }

    public static ImmersionBar a(Fragment fragment) {
        return new ImmersionBar(fragment.getActivity());
    }

    public static ImmersionBar a(Activity activity) {
        return new ImmersionBar(activity);
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }
}
