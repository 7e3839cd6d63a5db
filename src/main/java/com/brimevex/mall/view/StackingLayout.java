/*
 * Measures the children that are not GONE and lays them out in one row from the left padding. Each
 * child is placed two thirds of the previous child's width after that child's left edge. Later
 * children therefore overlap earlier ones and draw over them because of child order.
 */
package com.brimevex.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A row of children that overlap: each shown child starts a third of its width before the end of
 * the one before, later ones on top (stacked buyer avatars).
 */
public class StackingLayout extends ViewGroup {

    public StackingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // GONE children are skipped in both passes, so they take no space; INVISIBLE children
            // still take space.
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // The first visible child adds its full width and each later one adds two thirds of
            // its own width. Three 30px children give 30 + 20 + 20 = 70, matching the last right
            // edge in onLayout.
            width += width == 0 ? child.getMeasuredWidth() : child.getMeasuredWidth() * 2 / 3;
            height = Math.max(height, child.getMeasuredHeight());
        }
        // resolveSize lets an EXACTLY spec, or a smaller AT_MOST spec, override the summed size.
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Every child is top-aligned at the top padding, whatever its height.
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            // Integer division truncates, so a 31px child advances x by 20.
            x += child.getMeasuredWidth() * 2 / 3;
        }
    }
}
