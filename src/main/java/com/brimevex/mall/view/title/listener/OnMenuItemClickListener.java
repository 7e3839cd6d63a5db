/*
 * Callback with no arguments, run when its menu entry is chosen.
 */
package com.brimevex.mall.view.title.listener;

public interface OnMenuItemClickListener {
    void onClick();
}
