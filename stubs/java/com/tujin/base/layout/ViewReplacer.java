// Stand-in for the maker's tujin base library (com.tujin.base.layout): shows another view in a view's place and back.
package com.tujin.base.layout;

import android.view.View;
import android.view.ViewGroup;

public class ViewReplacer {
    private final View original;
    private View current;

    public ViewReplacer(View original) {
        this.original = original;
        this.current = original;
    }

    /** Puts view where the original (or the view shown now) is, with the original's layout params. */
    public void replace(View view) {
        if (view == current || !(current.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) current.getParent();
        int index = parent.indexOfChild(current);
        parent.removeView(current);
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        parent.addView(view, index, original.getLayoutParams());
        current = view;
    }

    public void restore() {
        replace(original);
    }
}
