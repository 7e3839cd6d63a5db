/*
 * A centred, single-line TextView that switches between two text colours on select and unselect.
 * The page-swipe callbacks are empty hooks for subclasses to fill in.
 */
package com.brimevex.mall.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A tab title of a paged tab bar: told when its tab is selected or left, and how far a page swipe
 * has left or entered it. This base keeps the text in its two colours; subclasses react to the
 * swipe.
 */
public class BaseTabTitleView extends TextView {
    /**
     * Subclasses may change these colours. The constructor has already applied normalColor, so a
     * change only shows after the next onTabSelected or onTabUnselected.
     */
    protected int normalColor = 0xFF333333;
    protected int selectedColor = 0xFFFF4F4F;

    public BaseTabTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine();
        setTextColor(normalColor);
    }

    public void onTabSelected(int index, int totalCount) {
        setTextColor(selectedColor);
    }

    public void onTabUnselected(int index, int totalCount) {
        setTextColor(normalColor);
    }

    /**
     * Empty here; a subclass overrides it to react to the swipe fraction.
     */
    public void onPageLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
    }

    public void onPageEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
    }
}
