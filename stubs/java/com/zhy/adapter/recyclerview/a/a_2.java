// Stand-in for hongyang's base adapter library (com.zhy.adapter, not served), under the obfuscated name the code calls:
// a(holder) makes the row fill the whole width of a staggered grid.
package com.zhy.adapter.recyclerview.a;

import android.support.v7.widget.RecyclerView;

import com.zhy.adapter.recyclerview.utils.WrapperUtils;

public class a_2 {

    public static void a(RecyclerView.ViewHolder holder) {
        WrapperUtils.setFullSpan(holder);
    }
}
