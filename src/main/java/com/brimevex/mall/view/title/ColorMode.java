/*
 * Each constant holds a back-button color, a title-text color and a background color. DARK puts
 * white controls on dark gray, and LIGHT puts a gray back button and dark title on white.
 */
package com.brimevex.mall.view.title;

import android.graphics.Color;

public enum ColorMode {
    DARK(Color.WHITE, Color.WHITE, 0xFF333333),

    LIGHT(0xFF878787, 0xFF333333, Color.WHITE),
    ;

    public int colorOfBackBtn;
    public int colorOfTitleText;

    public int bgColor;


    ColorMode(int colorOfBackBtn, int colorOfTitleText, int bgColor) {
        this.colorOfBackBtn = colorOfBackBtn;
        this.colorOfTitleText = colorOfTitleText;
        this.bgColor = bgColor;
    }
}
