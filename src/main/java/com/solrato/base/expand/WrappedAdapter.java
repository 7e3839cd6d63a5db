/*
 * Presents another RecyclerView adapter's rows through this one, shifting every position by
 * getHeaderCount() so subclasses can put their own rows in front. Positions going down to the
 * inner adapter (view type, binding) have the header count subtracted. Change notices coming up
 * through the Forward observer have it added, so both directions must use the same count. View
 * creation and holder callbacks go straight to the inner adapter, filtered by isInnerHolder.
 */
package com.solrato.base.expand;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * An adapter that draws the rows of another one, shifted by the rows it puts before them
 * ({@link #getHeaderCount()}); the inner adapter's changes are passed on at their shifted places.
 */
public class WrappedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The adapter whose rows are shown; when it is null, getItemCount reports an empty list.
     */
    protected RecyclerView.Adapter inner;

    public WrappedAdapter(RecyclerView.Adapter inner) {
        setInner(inner);
    }

    protected void setInner(RecyclerView.Adapter adapter) {
        inner = adapter;
        if (adapter != null) {
            // The RecyclerView only listens to this adapter, so without this observer the inner
            // adapter's notify calls would never reach it.
            adapter.registerAdapterDataObserver(new Forward());
        }
    }

    /**
     * Zero here, so positions pass through unchanged; subclasses that put rows in front return how
     * many.
     */
    protected int getHeaderCount() {
        return 0;
    }

    @Override
    public int getItemCount() {
        return inner == null ? 0 : inner.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 header rows, list position 5 asks the inner adapter about its position 3.
        return inner.getItemViewType(position - getHeaderCount());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inner.onCreateViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        inner.onBindViewHolder(holder, position - getHeaderCount());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        inner.onBindViewHolder(holder, position - getHeaderCount(), payloads);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        // Rows a subclass adds do not belong to the inner adapter, so they are kept from it.
        if (isInnerHolder(holder)) {
            inner.onViewAttachedToWindow(holder);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        if (isInnerHolder(holder)) {
            inner.onViewRecycled(holder);
        }
    }

    /** Whether a row is one of the inner adapter's, not one this adapter adds. */
    protected boolean isInnerHolder(RecyclerView.ViewHolder holder) {
        // True by default, since without header rows every holder comes from the inner adapter.
        return true;
    }

    private class Forward extends RecyclerView.AdapterDataObserver {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // With one header row, a change at inner position 0 is reported at list position 1.
            notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart + getHeaderCount(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + getHeaderCount(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // A move is reported as a full change, so the list rebinds everything instead of
            // animating the move.
            notifyDataSetChanged();
        }
    }
}
