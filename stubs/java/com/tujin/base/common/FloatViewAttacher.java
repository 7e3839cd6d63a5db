// Stand-in for the maker's base library (com.tujin.base.common): puts a floating view where an anchor
// view of the page's layout stands.
package com.tujin.base.common;

import android.view.View;
import android.view.ViewGroup;

public class FloatViewAttacher {
    private final View mAnchor;

    public FloatViewAttacher(View anchor) {
        mAnchor = anchor;
    }

    /** Into the anchor when it is a container, else beside it in its parent, with its layout params. */
    public void attach(View floatView) {
        if (mAnchor instanceof ViewGroup) {
            ((ViewGroup) mAnchor).addView(floatView);
        } else if (mAnchor.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) mAnchor.getParent();
            parent.addView(floatView, parent.indexOfChild(mAnchor) + 1, mAnchor.getLayoutParams());
        }
    }
}
