/*
 * Builds a horizontal tab bar at runtime. Each addTab appends an equal-width cell holding a
 * centered title and a badge at the top end, stored at matching indexes in mTitles and mBadges. A
 * tap selects the tab and then notifies the listener, while select on its own only recolors the
 * titles. setBadge and setDot share the same badge view, so whichever is called last wins.
 */
package com.solrato.base.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部 Tab 栏: 每个 Tab 一个标题和一个角标; 点击回调 Tab 的位置, 当前 Tab 上的再次点击也回调 (reselected).
 */
public class TabNavView extends LinearLayout {

    public interface OnTabClickListener {
        void onTabClick(int index, boolean reselected);
    }

    private static final int COLOR_SELECTED = 0xFFFF4F4F;
    private static final int COLOR_NORMAL = 0xFF666666;

    private final List<TextView> mTitles = new ArrayList<>();
    private final List<TextView> mBadges = new ArrayList<>();
    /**
     * -1 means no tab is selected yet, so the first tap is never a reselection.
     */
    private int mSelected = -1;
    private OnTabClickListener mListener;

    public TabNavView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        mListener = listener;
    }

    public void addTab(CharSequence title) {
        // Taken before the lists grow, so the first tab added gets 0, the second 1, and so on.
        final int index = mTitles.size();
        FrameLayout item = new FrameLayout(getContext());
        TextView titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextSize(12);
        titleView.setTextColor(COLOR_NORMAL);
        titleView.setGravity(Gravity.CENTER);
        item.addView(titleView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        TextView badgeView = new TextView(getContext());
        badgeView.setTextSize(10);
        badgeView.setTextColor(Color.WHITE);
        badgeView.setBackgroundColor(COLOR_SELECTED);
        badgeView.setPadding(6, 0, 6, 0);
        badgeView.setVisibility(GONE);
        item.addView(badgeView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        item.setOnClickListener(v -> {
            // Computed before select changes mSelected, so tapping the highlighted tab gives true.
            boolean reselected = index == mSelected;
            select(index);
            if (mListener != null) {
                mListener.onTabClick(index, reselected);
            }
        });
        mTitles.add(titleView);
        mBadges.add(badgeView);
        // Zero width with weight 1 splits the bar evenly among all the tabs.
        addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    public int getSelected() {
        return mSelected;
    }

    public void select(int index) {
        // An index outside the tabs, such as -1, leaves every title in the normal color.
        mSelected = index;
        for (int i = 0; i < mTitles.size(); i++) {
            mTitles.get(i).setTextColor(i == index ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    /** 角标数字, 0 及以下不显示, 超过 99 显示 99+ */
    public void setBadge(int index, int count) {
        if (index < 0 || index >= mBadges.size()) {
            return;
        }
        TextView badge = mBadges.get(index);
        // A count of 150 shows "99+"; a count of 0 sets the text "0" but keeps the badge hidden.
        badge.setText(count > 99 ? "99+" : String.valueOf(count));
        badge.setVisibility(count > 0 ? VISIBLE : GONE);
    }

    /** 不带数字的红点 */
    public void setDot(int index, boolean show) {
        if (index < 0 || index >= mBadges.size()) {
            return;
        }
        TextView badge = mBadges.get(index);
        // Clears any number so the badge shows as a plain colored dot.
        badge.setText("");
        badge.setVisibility(show ? VISIBLE : GONE);
    }
}
