/*
 * Shows a fixed list of ready-made views in a horizontal RecyclerView that fills the width.
 * setItems copies the views and installs a new adapter. That adapter gives each position its own
 * view type, so its views are never recycled across positions and need no binding.
 */
package com.base.reactview.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of item views that scrolls sideways (a horizontal RecyclerView).
 */
public class InnerHScrollView extends FrameLayout {
    /**
     * Exposed through getRecyclerView so other code can observe its scrolling.
     */
    private final RecyclerView mRecyclerView;
    /**
     * Read live by the adapter, so it must change only through setItems, which installs a new
     * adapter right after.
     */
    private final List<View> mItems = new ArrayList<>();

    public InnerHScrollView(@NonNull Context context) {
        super(context);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setItems(List<View> items) {
        // The caller's list is copied, so later changes to that list do not reach the adapter.
        mItems.clear();
        mItems.addAll(items);
        // one view type per item: each position keeps its own view
        mRecyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // The view type equals the position, so viewType picks the item directly. With
                // three items the types are 0, 1 and 2, and each holder wraps exactly one of the
                // caller's views.
                return new RecyclerView.ViewHolder(mItems.get(viewType)) {
                };
            }

            // Left empty because each view already carries its content and no holder is ever
            // reused for another position.
            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemViewType(int position) {
                return position;
            }

            @Override
            public int getItemCount() {
                return mItems.size();
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }
}
