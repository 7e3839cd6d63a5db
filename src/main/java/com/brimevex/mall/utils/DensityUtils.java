/*
 * Converts between dp and px and reports screen size, mostly by delegating to ScreenUtils. The
 * context-free conversions here use the density from the system Resources' DisplayMetrics, while
 * dp2pxWithContext uses the given context's density.
 */
package com.brimevex.mall.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp / px 换算和屏幕尺寸. 不带 Context 的换算用系统的 DisplayMetrics.
 */
public class DensityUtils {

    private static float density() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public static int dp2px(float dp) {
        return ScreenUtils.dp2px(dp);
    }

    public static int dip2px(float dp) {
        return dp2px(dp);
    }

    public static int dip2px(Context context, float dp) {
        return dp2pxWithContext(context, dp);
    }

    public static int dpToPx(float dp) {
        return dp2px(dp);
    }

    /** 不四舍五入 */
    public static int dp2pxDirect(float dp) {
        // The int cast truncates: 1 dp at density 2.75 gives 2 px.
        return (int) (dp * density());
    }

    public static int dp2pxWithContext(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest whole px: 1 dp at
        // density 2.75 gives 3.25, which becomes 3.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dp(float px) {
        return (int) (px / density() + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return ScreenUtils.getScreenWidth(context);
    }

    public static int screenWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return ScreenUtils.getScreenHeight(context);
    }
}
