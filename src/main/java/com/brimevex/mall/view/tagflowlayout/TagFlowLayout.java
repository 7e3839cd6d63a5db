/*
 * setTags rebuilds the children, one CheckableTagView wrapping an inflated TextView per string,
 * and getSelectedTags reads them back. onMeasure and onLayout apply the same wrapping rule, so the
 * measured height matches the placement. A child starts a new row when the current row already
 * holds something and the child would pass the inner width. mGap is used both between tags and
 * between rows.
 */
package com.brimevex.mall.view.tagflowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.shoppingcat.awsl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Tags laid out in rows that wrap at the width; each tag sits in a CheckableTagView and a tap
 * checks or unchecks it.
 */
public class TagFlowLayout extends ViewGroup {
    /**
     * 8dp, used for both horizontal and vertical spacing.
     */
    private final int mGap;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGap = (int) (8 * getResources().getDisplayMetrics().density);
    }

    public void setTags(List<String> tags) {
        // Old tags and their checked state are dropped; null leaves the layout empty.
        removeAllViews();
        if (tags == null) {
            return;
        }
        for (String tag : tags) {
            final CheckableTagView tagView = new CheckableTagView(getContext());
            // Inflated with the tag view as parent so it gets layout params, but not attached, so
            // it is added explicitly on the next lines.
            TextView text = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_assess_tag, tagView, false);
            text.setText(tag);
            tagView.addView(text);
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    tagView.toggle();
                }
            });
            addView(tagView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /** The texts of the checked tags, in their order. */
    public List<String> getSelectedTags() {
        List<String> selected = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            // The cast assumes every child came from setTags; a child added any other way throws
            // ClassCastException here.
            CheckableTagView tagView = (CheckableTagView) getChildAt(i);
            if (tagView.isChecked()) {
                // Reads the wrapped view's text, so the result is the displayed string, in child
                // order.
                selected.add(((TextView) tagView.getTagView()).getText().toString());
            }
        }
        return selected;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The inner width of a row, used as the wrap limit.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int rowHeight = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // The x > 0 check means a row's first child is never moved down, even when it is wider
            // than the row by itself.
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                height += rowHeight + mGap;
                x = 0;
                rowHeight = 0;
            }
            // x includes a trailing gap after each child. With maxWidth 100, gap 8 and children 40
            // wide, x is 96 after two children; a third child would reach 136, which is over 100,
            // so it wraps.
            x += child.getMeasuredWidth() + mGap;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // Adds the last row, which the loop never closes. With no children rowHeight is 0, so only
        // the padding remains.
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        // The width always takes the spec's full size, regardless of content.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            // Applies the same test as onMeasure, in coordinates offset by the left padding. The
            // right limit matches the measured inner width when the final width equals the spec's
            // size.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + mGap;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + child.getMeasuredHeight());
            x += w + mGap;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
