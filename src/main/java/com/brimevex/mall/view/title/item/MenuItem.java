/*
 * Pairs an icon bitmap with the callback run when that entry is chosen; the constructor sets both
 * fields, which stay public and can be reassigned.
 */
package com.brimevex.mall.view.title.item;

import android.graphics.Bitmap;

import com.brimevex.mall.view.title.listener.OnMenuItemClickListener;

/**
 * One entry of the title's menu dialog (mini-program mode).
 */
public class MenuItem {
    public Bitmap normalIcon;
    public OnMenuItemClickListener clickListener;

    public MenuItem(Bitmap normalIcon, OnMenuItemClickListener clickListener) {
        this.normalIcon = normalIcon;
        this.clickListener = clickListener;
    }
}
