// Stand-in for the maker's base library (com.tujin.base.common): puts a floating view where an anchor
// view of the page's layout stands.
package com.tujin.base.common;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class FloatViewAttacher {
    private final View mAnchor;

    public FloatViewAttacher(View anchor) {
        mAnchor = anchor;
    }

    /**
     * Beside the anchor in its parent, placed as the anchor is (the anchor itself may be hidden); in a
     * FrameLayout at its own size.
     */
    public void attach(View floatView) {
        if (!(mAnchor.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) mAnchor.getParent();
        ViewGroup.LayoutParams params = mAnchor.getLayoutParams();
        if (params instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams own = new FrameLayout.LayoutParams((FrameLayout.LayoutParams) params);
            own.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            own.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params = own;
        }
        parent.addView(floatView, parent.indexOfChild(mAnchor) + 1, params);
    }
}
