// Stand-in for SmartRefreshLayout 1.x (not served): the refresh and load-more listener, under its obfuscated name.
package com.scwang.smartrefresh.layout.e;

import android.support.annotation.NonNull;

import com.scwang.smartrefresh.layout.a.j;

public interface d {
    void onRefresh(@NonNull j refreshLayout);

    void onLoadMore(@NonNull j refreshLayout);
}
