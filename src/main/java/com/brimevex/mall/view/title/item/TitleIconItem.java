/*
 * Holds a title string, a normal and a selected bitmap, and a click callback, which is stored in
 * the inherited clickListener field.
 */
package com.brimevex.mall.view.title.item;

import android.graphics.Bitmap;

import com.brimevex.mall.view.title.listener.TitleClickListener;

public class TitleIconItem extends TitleItemBase {
    public String title;
    public Bitmap normalIcon, selectedIcon;
    public int index, type;

    /**
     * Only the title, the two icons and the listener are set here; index, type, size and margins
     * stay zero until a caller assigns them.
     */
    public TitleIconItem(String title, Bitmap normalIcon, Bitmap selectedIcon, TitleClickListener iconClick) {
        this.title = title;
        this.normalIcon = normalIcon;
        this.selectedIcon = selectedIcon;
        this.clickListener = iconClick;
    }
}
