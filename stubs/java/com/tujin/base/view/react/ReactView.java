// Stand-in for the maker's tujin base library (com.tujin.base.view.react): renders a dynamic template (ReactBean) into
// views: texts, images, corner layouts, a looping pager, a sideways list, scroll indicators and time views.
package com.tujin.base.view.react;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.corner.CornerFrameLayout;
import com.base.corner.CornerLinearLayout;
import com.base.reactview.ReactBean;
import com.base.reactview.view.InnerHScrollView;
import com.base.reactview.view.LoopViewPager;
import com.base.reactview.view.ScrollIndicator;
import com.base.reactview.view.TimeView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReactView extends FrameLayout {
    private static final Map<String, String> sSysParams = new HashMap<>();
    private static Context sContext;

    private final Map<String, View> mNamed = new HashMap<>();
    private final Map<ScrollIndicator, String> mIndicators = new HashMap<>();

    public ReactView(Context context) {
        super(context);
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    /** A value every template may name as ${name}. */
    public static void addSysParam(String name, String value) {
        sSysParams.put(name, value);
    }

    static Map<String, String> sysParams() {
        return Collections.unmodifiableMap(sSysParams);
    }

    /** Shows the template: its views replace the ones shown; indicators follow their views once laid out. */
    public void update(ReactBean bean) {
        removeAllViews();
        mNamed.clear();
        mIndicators.clear();
        if (bean == null) {
            return;
        }
        addView(build(bean), params(bean));
        post(() -> {
            for (Map.Entry<ScrollIndicator, String> entry : mIndicators.entrySet()) {
                View target = mNamed.get(entry.getValue());
                if (target != null) {
                    entry.getKey().bind(target);
                }
            }
        });
    }

    private View build(ReactBean bean) {
        Context context = getContext();
        View view;
        String type = bean.type == null ? "" : bean.type;
        switch (type) {
            case "linear":
                CornerLinearLayout linear = new CornerLinearLayout(context);
                linear.setOrientation("horizontal".equals(bean.orientation) ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
                linear.setCorner(dp(bean.corner), dp(bean.corner), dp(bean.corner), dp(bean.corner));
                for (ReactBean child : children(bean)) {
                    linear.addView(build(child), params(child));
                }
                view = linear;
                break;
            case "frame":
                CornerFrameLayout frame = new CornerFrameLayout(context);
                frame.setCorner(dp(bean.corner), dp(bean.corner), dp(bean.corner), dp(bean.corner));
                for (ReactBean child : children(bean)) {
                    frame.addView(build(child), params(child));
                }
                view = frame;
                break;
            case "pager":
                LoopViewPager pager = new LoopViewPager(context);
                pager.setPages(buildAll(children(bean)));
                view = pager;
                break;
            case "hscroll":
                InnerHScrollView list = new InnerHScrollView(context);
                list.setItems(buildAll(children(bean)));
                view = list;
                break;
            case "indicator":
                ScrollIndicator indicator = new ScrollIndicator(context);
                indicator.update(bar(bean.barColor, bean.barWidth, bean.height), bar(bean.bgColor, bean.width, bean.height));
                mIndicators.put(indicator, bean.bind);
                return named(bean, indicator);
            case "time":
                TimeView time = new TimeView(context);
                time.setTime(bean.timeType, bean.time);
                time.setTextSize((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, bean.textSize > 0 ? bean.textSize : 12,
                        getResources().getDisplayMetrics()));
                time.setTextColor(color(bean.textColor, Color.WHITE));
                time.setLabelBgColor(color(bean.bgColor, Color.BLACK));
                time.start();
                return named(bean, time);
            case "image":
                ImageView image = new ImageView(context);
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                if (!TextUtils.isEmpty(bean.src)) {
                    Glide.with(context).load(bean.src).into(image);
                }
                view = image;
                break;
            default:
                TextView text = new TextView(context);
                text.setText(bean.text);
                text.setTextColor(color(bean.textColor, Color.BLACK));
                if (bean.textSize > 0) {
                    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, bean.textSize);
                }
                view = text;
                break;
        }
        if (!TextUtils.isEmpty(bean.bgColor)) {
            view.setBackgroundColor(color(bean.bgColor, Color.TRANSPARENT));
        }
        view.setPadding(dp(bean.padding), dp(bean.padding), dp(bean.padding), dp(bean.padding));
        return named(bean, view);
    }

    private List<View> buildAll(List<ReactBean> beans) {
        List<View> views = new ArrayList<>();
        for (ReactBean bean : beans) {
            View view = build(bean);
            view.setLayoutParams(params(bean));
            views.add(view);
        }
        return views;
    }

    private View named(ReactBean bean, View view) {
        if (!TextUtils.isEmpty(bean.id)) {
            mNamed.put(bean.id, view);
        }
        return view;
    }

    /** A bar of an indicator: a rounded shape of its own size. */
    private View bar(String color, int width, int height) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color(color, Color.GRAY));
        shape.setCornerRadius(dp(height) / 2f);
        shape.setSize(dp(width), dp(height));
        ImageView bar = new ImageView(getContext());
        bar.setImageDrawable(shape);
        return bar;
    }

    private static List<ReactBean> children(ReactBean bean) {
        return bean.children == null ? Collections.<ReactBean>emptyList() : bean.children;
    }

    private ViewGroup.MarginLayoutParams params(ReactBean bean) {
        return new ViewGroup.MarginLayoutParams(size(bean.width), size(bean.height));
    }

    private int size(int dp) {
        return dp == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : dp < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : dp(dp);
    }

    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private static int color(String color, int fallback) {
        try {
            return TextUtils.isEmpty(color) ? fallback : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }
}
