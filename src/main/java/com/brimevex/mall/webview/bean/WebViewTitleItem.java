/*
 * Mutable holder with public fields; both icons are kept so the button can match either title
 * colour mode.
 */
package com.brimevex.mall.webview.bean;

import android.graphics.Bitmap;
import android.view.View;

/**
 * A right button that the page adds to the title bar, with an icon for each colour mode.
 */
public class WebViewTitleItem {
    public String itemId;
    public Bitmap iconInLight;
    public Bitmap iconInDark;
    public View.OnClickListener onClickListener;
}
