/*
 * A LinearLayoutManager whose smooth scroll brings the target item to the centre of the
 * RecyclerView at a fixed speed. One scroller is created lazily with the RecyclerView's context
 * and reused, and each call retargets it and starts it again.
 */
package com.brimevex.mall.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

/**
 * @描述 recyclerview 居中平滑滚动的layoutmanager
 */

public class MtLinearLayoutManager extends LinearLayoutManager {

    private RecyclerView.SmoothScroller smoothScroller;
    public MtLinearLayoutManager(Context context) {
        super(context);
    }

    public MtLinearLayoutManager(Context context, AttributeSet attrs,
                                 int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        if(smoothScroller == null){
            smoothScroller = new CenterSmoothScroller(recyclerView.getContext());
        }
        smoothScroller.setTargetPosition(position);

        startSmoothScroll(smoothScroller);
    }

    private static class CenterSmoothScroller extends LinearSmoothScroller {

        public CenterSmoothScroller(Context context) {
            super(context);
        }


        //计算需要移动的距离
        //使目标view的中心与容器的中心对齐
        @Override
        public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            return (boxStart + (boxEnd - boxStart) / 2)
                - (viewStart + (viewEnd - viewStart) / 2);
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // About 100 ms per inch; at 480 dpi that is roughly 0.21 ms per pixel.
            return 100f / displayMetrics.densityDpi;
        }
    }
}
