/*
 * Callback with no arguments, kept in an item's clickListener field.
 */
package com.brimevex.mall.view.title.listener;

public interface TitleClickListener {
    void onClick();
}
