/*
 * A single callback with no arguments; each page decides what a repeated tap does.
 */
package com.brimevex.mall.business.home;

/**
 * 底部 Tab 被再次点击 (当前 Tab 上的第二次点击) 时回调给该 Tab 的页面
 */
public interface BottomDoubleClickCallBack {
    void onBottomDoubleClick();
}
