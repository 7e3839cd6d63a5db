/*
 * Runtime-visible class annotation that names the loading, empty and error layouts plus the retry
 * and content view ids. Every member defaults to 0, which is never a valid Android resource id, so
 * readers can tell when a member was not set.
 */
package com.solrato.base.annotation;

import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于实现多状态View的注解
 * 在该注解中包含了，这个多状态视图使用状态的布局，需要一个Content包含在这个多状态视图中
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MultiStatusView {
    @LayoutRes
    int loadingLayout() default 0;

    @LayoutRes
    int emptyLayout() default 0;

    /**
     * 服务错误的界面
     */
    @LayoutRes
    int errorLayout() default 0;

    /**
     * 触发重试按钮的点击事件的 ViewId
     */
    @IdRes
    int retryId() default 0;

    @IdRes
    int contentId() default 0;
}
