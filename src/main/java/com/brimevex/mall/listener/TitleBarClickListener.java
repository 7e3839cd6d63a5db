/*
 * Two callbacks, each given the tapped view.
 */
package com.brimevex.mall.listener;

import android.view.View;

/**
 * Taps on the text buttons of a {@link com.brimevex.mall.view.TitleBarView}.
 */
public interface TitleBarClickListener {
    void onLeftClick(View view);

    void onRightClick(View view);
}
