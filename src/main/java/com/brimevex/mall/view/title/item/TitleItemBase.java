/*
 * Public fields for size, four margins and an optional click callback, inherited by the title item
 * subclasses.
 */
package com.brimevex.mall.view.title.item;

import com.brimevex.mall.view.title.listener.TitleClickListener;

public class TitleItemBase {
    public int width, height;
    public int marginLeft, marginTop, marginRight, marginBottom;
    public TitleClickListener clickListener;
}
