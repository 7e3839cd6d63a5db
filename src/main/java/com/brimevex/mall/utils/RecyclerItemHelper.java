package com.brimevex.mall.utils;

import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * Joins a list's items to the rows that show them: an item that changes redraws its own row of
 * the RecyclerView, wherever the list has moved it.
 */
public class RecyclerItemHelper {

    /** An item that can tell its row that it changed. */
    public interface Item {
        void setOnChanged(Runnable onChanged);
    }

    public static void attach(final RecyclerView recyclerView, final List<?> items) {
        for (final Object item : items) {
            if (item instanceof Item) {
                ((Item) item).setOnChanged(() -> {
                    int position = items.indexOf(item);
                    if (position >= 0 && recyclerView.getAdapter() != null) {
                        recyclerView.getAdapter().notifyItemChanged(position);
                    }
                });
            }
        }
    }
}
