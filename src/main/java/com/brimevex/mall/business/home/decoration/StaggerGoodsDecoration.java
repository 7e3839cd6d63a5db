/*
 * Gives a two-column waterfall's cards their offsets from one gap of 8 dp, taken from the system
 * display metrics.
 */
package com.brimevex.mall.business.home.decoration;

import android.content.res.Resources;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * Gaps of the goods waterfall: a goods card in a column gets half a gap at its sides (a whole one
 * at the screen edge) and a gap below; rows that span the width get none.
 */
public class StaggerGoodsDecoration extends RecyclerView.ItemDecoration {
    /**
     * Computed once per decoration; at density 3 the gap is 24 px, so the outer side gets 24 and
     * the inner side 12.
     */
    private final int gap = Math.round(8 * Resources.getSystem().getDisplayMetrics().density);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!(view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams)) {
            return;
        }
        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        if (lp.isFullSpan()) {
            return;
        }
        // Any span index other than 0 gets the right-column offsets: half a gap on the left and a
        // whole gap on the right.
        boolean first = lp.getSpanIndex() == 0;
        outRect.left = first ? gap : gap / 2;
        outRect.right = first ? gap / 2 : gap;
        outRect.bottom = gap;
    }
}
