/*
 * A pager tab title that switches between normal and selected text color as the scroll fraction
 * crosses changePercent. onPageEnter and onPageLeave compare the fraction with the threshold on
 * each scroll step, and onTabSelected and onTabUnselected set the final color directly. While
 * showLeftIcon is true, the same threshold also switches a bold, larger style with a left icon on
 * and off. normalColor and selectedColor are used here but not assigned.
 */
package com.brimevex.mall.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.ViewTarget;
import com.brimevex.mall.app.R;
import com.brimevex.mall.utils.DensityUtils;
import com.brimevex.mall.utils.LogUtils;

public class ColorChangingTabView extends BaseTabTitleView {
    // 切换颜色的比例阈值
    private float changePercent = 0.5f;

    // 改变后字号是否加大并增加左侧小熊图标
    private boolean showLeftIcon = false;
    private Drawable leftDrawable;
    /**
     * When true, setShowLeftIcon uses leftDrawable, if one was set, instead of the built-in icon.
     */
    private boolean haveSkin = false;
    private ViewTarget<ColorChangingTabView, Drawable> target;

    public ColorChangingTabView(Context context) {
        super(context);
    }

    public ViewTarget<ColorChangingTabView, Drawable> getTarget() {
        return target;
    }

    public void setHaveSkin(boolean haveSkin) {
        this.haveSkin = haveSkin;
    }

    public void setLeftDrawable(Drawable drawable) {
        leftDrawable = drawable;
    }

    @Override
    public void onPageLeave(int position, int offset, float leavePercent, boolean cp) {
        LogUtils.debug("onLeave---------leavePercent:" + leavePercent);
        // The threshold is inclusive: leaving at 0.6 with the default 0.5 turns the text normal,
        // while 0.3 keeps it selected.
        if (leavePercent >= changePercent) {
            setTextColor(normalColor);
            if (showLeftIcon) {
                setShowLeftIcon(false);
            }
        } else {
            setTextColor(selectedColor);
            if (showLeftIcon) {
                setShowLeftIcon(true);
            }
        }
    }

    @Override
    public void onPageEnter(int position, int offset, float enterPercent, boolean cp) {
        LogUtils.debug("onEnter+++++++++++++++enterPercent:" + enterPercent);
        // Mirrors onPageLeave, so at exactly the threshold the leaving tab turns normal and the
        // entering tab turns selected in the same step.
        if (enterPercent >= changePercent) {
            setTextColor(selectedColor);
            if (showLeftIcon) {
                setShowLeftIcon(true);
            }
        } else {
            setTextColor(normalColor);
            if (showLeftIcon) {
                setShowLeftIcon(false);
            }
        }
    }

    @Override
    public void onTabSelected(int i, int position) {
        setTextColor(selectedColor);
    }

    @Override
    public void onTabUnselected(int i, int position) {
        setTextColor(normalColor);
    }

    /**
     * @param showLeftIcon 设置tab字号变大，并显示左侧小熊图标
     */
    private void setShowLeftIcon(boolean showLeftIcon) {
        if (showLeftIcon) {
            Resources res = getResources();
            // Without a skin, or with a skin but no leftDrawable, ic_bear is used; only a skin
            // plus a set drawable uses leftDrawable.
            Drawable drawable = !haveSkin ? res.getDrawable(R.drawable.ic_bear) : leftDrawable == null ? res.getDrawable(R.drawable.ic_bear) : leftDrawable;
            // setCompoundDrawables draws nothing sensible without bounds, so bounds are set to the
            // drawable's minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            setCompoundDrawables(drawable, null, null, null);
            setCompoundDrawablePadding(DensityUtils.dp2px(3));
            // setTextSize(float) takes sp, so the highlighted state uses 17sp and the plain state
            // 15sp.
            setTextSize(17);
            setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            setCompoundDrawables(null, null, null, null);
            setCompoundDrawablePadding(0);
            setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            setTextSize(15);
        }
    }

    public float getChangePercent() {
        return changePercent;
    }

    public void setChangePercent(float changePercent) {
        this.changePercent = changePercent;
    }

}
