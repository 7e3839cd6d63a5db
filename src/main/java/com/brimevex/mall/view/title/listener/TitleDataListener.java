/*
 * Callback that receives a Context and a list of icon items to bind.
 */
package com.brimevex.mall.view.title.listener;

import android.content.Context;

import com.brimevex.mall.view.title.item.TitleIconItem;

import java.util.List;

public interface TitleDataListener {
    void bindItems(Context context, List<TitleIconItem> items);
}
