/*
 * One TextView whose text setNoMore switches; it starts with the loading text.
 */
package com.solrato.base.expand;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The last row of a list that loads more: "加载中..." while a page may follow, "没有更多了" at the end.
 */
public class LoadMoreFooter extends TextView {

    public LoadMoreFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // Twelve density-independent pixels above and below, converted to pixels: a density of 3
        // gives 36.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        setTextColor(0xFF999999);
        setNoMore(false);
    }

    public void setNoMore(boolean noMore) {
        setText(noMore ? "没有更多了" : "加载中...");
    }
}
