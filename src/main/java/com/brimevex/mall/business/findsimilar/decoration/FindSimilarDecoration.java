/*
 * Offsets come from halfGap alone: halfGap 6 gives 6 on the left, 6 on the right and 12 below.
 */
package com.brimevex.mall.business.findsimilar.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * Gaps between the goods of the two columns: half a gap on each side of a goods, a gap below it;
 * rows across the width get none.
 */
public class FindSimilarDecoration extends RecyclerView.ItemDecoration {
    private final int halfGap;

    public FindSimilarDecoration(int halfGap) {
        this.halfGap = halfGap;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Views without staggered layout params, and full-span rows, keep the zero offsets that
        // RecyclerView passes in.
        if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams
                && !((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).isFullSpan()) {
            // Top stays 0, so the space between two stacked cards comes only from the upper card's
            // bottom offset.
            outRect.set(halfGap, 0, halfGap, halfGap * 2);
        }
    }
}
