/*
 * A container that places every child at its left edge, bottom-aligned, and whose height can be
 * set or animated between 0 and the tallest child's height. onMeasure records that height as
 * maxHeight. setNowHeight writes a clamped height into the layout params and skips child measuring
 * for the next exact pass. animateToMaxHeight drives setNowHeight from a ValueAnimator. maxHeight
 * stays 0 until a pass with children, so setNowHeight clamps to 0 before then.
 */
package com.brimevex.mall.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 子View底部对齐堆叠、高度可动画展开的容器
 */

public class TranslationViewGroup extends ViewGroup {
    private final String TAG = TranslationViewGroup.class.getSimpleName();
    private final int animDuration = 300;
    private int maxHeight = 0;// 子View测量出的最大高度
    private boolean needMeasure = true;
    private ValueAnimator expandAnimator;//展开
    private ValueAnimator collapseAnimator;//收缩

    public TranslationViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();
        // With no children the container is 0x0 and maxHeight keeps its old value.
        if (count == 0) {
            setMeasuredDimension(0,0);
            return;
        }
        // Children are measured unless setNowHeight suppressed it and the height is exact.
        if (needMeasure || MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int maxWidth = 0;
            int maxHeight = 0;
            // When the offered height is below the recorded maximum, children get the maximum with
            // the same mode. With maxHeight 200 and an exact spec of 80, children are measured at
            // exactly 200, so a shrinking container does not lower maxHeight.
            int heightSpec = MeasureSpec.getSize(heightMeasureSpec) < this.maxHeight ? MeasureSpec.makeMeasureSpec(this.maxHeight, MeasureSpec.getMode(heightMeasureSpec)) : heightMeasureSpec;
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                if (child != null) {
                    child.measure(widthMeasureSpec, heightSpec);
                    maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
                    maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
                }
            }
            // With AT_MOST or UNSPECIFIED mode, the largest child size is used as the measured dimension.
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
                setMeasuredDimension(maxWidth, maxHeight);
            }
            this.maxHeight = maxHeight;
        }
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            // An exact spec is used as given, which is how the height set by setNowHeight takes
            // effect.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        }
        // setNowHeight turns off child measuring for one exact pass only; the next pass measures
        // the children again.
        needMeasure = true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child != null) {
                //依次将child的大小传递给layout方法，完成布局(这里也是实现堆叠效果的地方)
                child.layout(0, getMeasuredHeight() - child.getMeasuredHeight(), child.getMeasuredWidth(), getMeasuredHeight());
            }
        }
    }

    @SuppressWarnings("SuspiciousNameCombination")
    public void setNowHeight(int height) {
        // Skipped when the height is already current, so repeated animation values cost nothing.
        if (getMeasuredHeight() == height) {
            return;
        }
        needMeasure = false;// 重置高度不需要重新测量
        // Clamps to the range 0 to maxHeight: with maxHeight 200, 250 becomes 200 and -10 becomes
        // 0.
        int d = Math.max(0, Math.min(height, maxHeight));
        // Needs layout params, so the view must already be added to a parent.
        getLayoutParams().height = d;
        requestLayout();
    }

    public boolean isFullyExpanded() {
        return getMeasuredHeight() >= maxHeight;
    }

    public void expand() {
        setNowHeight(maxHeight);
    }

    public void animateToMaxHeight() {
        // A running collapse is cancelled; a running expand is left to finish.
        if (collapseAnimator != null && collapseAnimator.isRunning()) {
            collapseAnimator.cancel();
        }
        if (expandAnimator != null && expandAnimator.isRunning()) {
            return;
        }
        if (isFullyExpanded()) {
            return;
        }
        int nowHeight = getMeasuredHeight();
        // Built once, so the start height is fixed at the first call; later calls replay the same
        // from and to values.
        if (expandAnimator == null) {
            expandAnimator = ValueAnimator.ofInt(nowHeight, maxHeight);
            expandAnimator.setDuration(animDuration);
            expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int newHeight = (int) animation.getAnimatedValue();
                    // Each frame goes through setNowHeight, so values are clamped and a frame
                    // equal to the current height is skipped.
                    setNowHeight(newHeight);
                }
            });
        }
        expandAnimator.start();
    }

}
