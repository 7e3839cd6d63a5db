/*
 * Only onLayoutChildren differs from StaggeredGridLayoutManager; every other behaviour is
 * inherited unchanged.
 */
package com.brimevex.mall.business.common.view.recycleView;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.brimevex.mall.utils.LogUtils;

/**
 * The waterfall's layout manager. A layout pass that meets rows changed under it (the list is
 * changed while RecyclerView lays it out) is logged and skipped instead of ending the app; the
 * next pass lays the new rows out.
 */
public class StaggeredLayoutManagerWrapper extends StaggeredGridLayoutManager {

    public StaggeredLayoutManagerWrapper(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // Only IndexOutOfBoundsException is caught here; any other exception still reaches
            // RecyclerView.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // String.valueOf gives the exception's class and message, so the stack trace is not
            // logged.
            LogUtils.e("StaggeredLayoutManagerWrapper", String.valueOf(e));
        }
    }
}
