/*
 * Maps the supported layout manager types onto one first-visible-position query. Any other
 * manager, or none at all, yields NO_POSITION.
 */
package com.brimevex.mall.view.nested_recyclerview;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Positions of a list whatever its layout manager.
 */
public class NestedRecyclerViewHelper {

    /** The adapter position of the first visible item, or NO_POSITION. */
    public static int getFirstVisibleItemPosition(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so grids take this branch too.
        if (manager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) manager).findFirstVisibleItemPosition();
        }
        if (manager instanceof StaggeredGridLayoutManager) {
            int first = RecyclerView.NO_POSITION;
            // Passing null lets the manager allocate an array with one entry per span. The loop
            // keeps the smallest valid entry, so spans reporting [4, NO_POSITION, 3] give 3, and
            // all NO_POSITION gives NO_POSITION.
            for (int position : ((StaggeredGridLayoutManager) manager).findFirstVisibleItemPositions(null)) {
                if (position != RecyclerView.NO_POSITION && (first == RecyclerView.NO_POSITION || position < first)) {
                    first = position;
                }
            }
            return first;
        }
        return RecyclerView.NO_POSITION;
    }
}
