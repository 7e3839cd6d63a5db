/*
 * Contract for a dialog that is given a context and the menu entries to show.
 */
package com.brimevex.mall.view.title.listener;

import android.content.Context;

import com.brimevex.mall.view.title.item.MenuItem;

import java.util.List;

/**
 * Shows the title's menu items (mini-program mode menu button).
 */
public interface MenuDialog {
    void bindItems(Context context, List<MenuItem> items);
}
