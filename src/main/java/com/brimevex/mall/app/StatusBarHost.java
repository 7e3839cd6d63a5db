/*
 * Lets a tab page change its host's status-bar spacer without knowing the host's class.
 */
package com.brimevex.mall.app;

/**
 * 持有状态栏占位 View 的页面 (主界面): Tab 页面通过它显示或隐藏状态栏占位
 */
public interface StatusBarHost {
    void setStatusBarVisibility(int visibility);
}
