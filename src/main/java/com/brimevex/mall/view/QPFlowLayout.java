/*
 * Places children left to right in rows, starting a new row whenever the next child would run past
 * the content width, with an optional cap on the number of rows. onMeasure groups the visible
 * children into FlowRow objects kept in rows, and onLayout positions exactly those rows. The two
 * passes share that list, so onLayout relies on the grouping from the latest measure. Spacing
 * defaults to 10 px between items and 15 px between rows.
 */
package com.brimevex.mall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class QPFlowLayout extends ViewGroup {
    private List<FlowRow> rows = new ArrayList<>();
    private FlowRow fr;
    private int horizontalSpace = 10;
    private int verticalSpace = 15;
    private int maxLinesCount = 1000;

    public QPFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QPFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The new spacing takes effect on the next measure pass; nothing here requests one.
     */
    public void setSpacing(int hSpace, int vSpace) {
        horizontalSpace = hSpace;
        verticalSpace = vSpace;
    }

    public void setMaxLinesCount(int maxLinesCount) {
        this.maxLinesCount = maxLinesCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        rows.clear();
        fr = null;
        // The spec size is used whatever its mode, so the measured width equals it; w is the
        // content width that rows may fill.
        int totalW = MeasureSpec.getSize(widthMeasureSpec);
        int w = totalW - getPaddingLeft() - getPaddingRight();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // measureChild takes the parent padding off the parent specs, and the child's measured
            // size is then read for row placement.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            if (fr == null) {
                fr = new FlowRow(w, horizontalSpace);
                rows.add(fr);
                fr.addChild(child);
            } else if (fr.canAddChild(child)) {
                fr.addChild(child);
            } else {
                // The listener hears of every break, with the child index, the number of rows
                // built so far and the total child count, even when the row cap stops a new row.
                if (lineBreakListener != null) {
                    lineBreakListener.onLineBreak(i, rows.size(), count);
                }
                // Once maxLinesCount rows exist, a child that does not fit joins no row and is not
                // positioned by onLayout; fr still points at the last row, so a later, narrower
                // child can still join it.
                if (rows.size() < maxLinesCount) {
                    fr = new FlowRow(w, horizontalSpace);
                    rows.add(fr);
                    fr.addChild(child);
                }
            }

        }
        float totalH = 0;
        // Example: rows 40 and 30 px high with a vertical space of 15 give 40 + 15 + 30 = 85, plus
        // top and bottom padding, rounded to the nearest pixel.
        for (int i = 0; i < rows.size(); i++) {
            totalH += rows.get(i).rowHeight;
            if (i != 0) {
                totalH += verticalSpace;
            }
        }
        setMeasuredDimension(totalW, (int) (getPaddingTop() + totalH + getPaddingBottom() + 0.5f));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = getPaddingLeft();
        int y = getPaddingTop();
        for (int i = 0; i < rows.size(); i++) {
            FlowRow row = rows.get(i);
            row.layoutChildren(x, y);
            // Each row starts back at the left padding because layoutChildren advances its own
            // copy of x.
            y += row.rowHeight + verticalSpace;
        }
    }

    public int getmHorizontalSpace() {
        return horizontalSpace;
    }

    static class FlowRow {
        private List<View> children = new ArrayList<>();
        private float maxWidth;
        private float rowWidth;
        private float rowHeight;
        private float itemSpacing;

        public FlowRow(int maxWidth, int itemSpacing) {
            this.maxWidth = maxWidth;
            this.itemSpacing = itemSpacing;
        }

        /**
         * The first child's width counts as at most maxWidth, so an over-wide child fills a row
         * alone without rowWidth passing the limit; each later child adds its width plus one
         * spacing, and the row height is that of the tallest child.
         */
        public void addChild(View child) {
            int len = children.size();
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            int f;
            if (len == 0) {
                f = width;
                if (f > maxWidth) {
                    rowWidth = maxWidth;
                } else {
                    rowWidth = f;
                }
                rowHeight = height;
            } else {
                rowWidth += width + itemSpacing;
                rowHeight = rowHeight < height ? height : rowHeight;
            }
            children.add(child);
        }

        public boolean canAddChild(View child) {
            if (children.size() == 0) {
                return true;
            }
            int width = child.getMeasuredWidth();
            // A child fits when rowWidth + spacing + width <= maxWidth: with maxWidth 300,
            // rowWidth 200 and spacing 10, a child up to 90 wide fits.
            return !(rowWidth + itemSpacing + width > maxWidth);
        }

        public void layoutChildren(int x, int y) {
            int size = children.size();
            float hy;
            int caWidth;
            int caHeight;
            for (int i = 0; i < size; i++) {
                View ca = children.get(i);
                caWidth = ca.getMeasuredWidth();
                caHeight = ca.getMeasuredHeight();
                // 在行内垂直居中
                hy = y + (rowHeight - caHeight) / 2f;
                // Shorter children get the spare height split above and below: in a 40 px row, a
                // 25 px child gets its top at y + 7.5, rounded to y + 8.
                int top = (int) (hy + 0.5f);
                ca.layout(x, top, x + caWidth, caHeight + top);
                x += caWidth + itemSpacing;
            }
        }
    }

    private LineBreakListener lineBreakListener;

    public void setMeasureListener(LineBreakListener measureListener) {
        this.lineBreakListener = measureListener;
    }
}
