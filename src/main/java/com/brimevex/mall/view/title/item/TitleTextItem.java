/*
 * Text entry whose constructor sets only the text; size, color, paddings and gravity stay zero and
 * the icon stays null until assigned.
 */
package com.brimevex.mall.view.title.item;

import android.graphics.Bitmap;

public class TitleTextItem extends TitleItemBase {
    public String text;
    public int textSize, textColor, paddingLeft, paddingTop, paddingRight, paddingBottom, gravity;
    public Bitmap icon;

    public TitleTextItem(String text) {
        this.text = text;
    }
}
