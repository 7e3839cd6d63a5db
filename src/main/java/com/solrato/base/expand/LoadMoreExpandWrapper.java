/*
 * Appends one footer row after the wrapped adapter's rows and fires the load-more listener from
 * onBindViewHolder. setLoadMoreEnabled and setShowNoMore compare whether the footer showed before
 * and after the change, then send the matching insert or remove. The requested flag lets one
 * request out per round, and only setLoadMoreEnabled clears it. The owner must therefore call it
 * when a load ends, or no further request is made.
 */
package com.solrato.base.expand;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;

import java.util.List;

/**
 * Puts a footer after the rows of an adapter while more can be loaded (or to say there is no
 * more), and asks for the next page when a row within {@link #setPreloadCount(int)} of the end
 * is drawn.
 */
public class LoadMoreExpandWrapper extends WrappedAdapter {
    /**
     * The footer's view type. getItemViewType gives it only to the position right after the
     * wrapped rows.
     */
    private static final int TYPE_FOOTER = Integer.MAX_VALUE - 1;

    private LoadMoreFooter footer;
    private int preloadCount;
    private boolean loadMoreEnabled;
    private boolean showNoMore;
    private boolean requested;
    private OnLoadMoreRequestedListener listener;

    public LoadMoreExpandWrapper(RecyclerView.Adapter adapter) {
        super(adapter);
    }

    public void setPreloadCount(int preloadCount) {
        this.preloadCount = preloadCount;
    }

    public void setLoadMoreView(LoadMoreFooter footer) {
        this.footer = footer;
    }

    public void setOnLoadMoreRequestedListener(OnLoadMoreRequestedListener listener) {
        this.listener = listener;
    }

    /** Turns loading more on or off; each call also ends a request in progress. */
    public void setLoadMoreEnabled(boolean enabled) {
        boolean hadFooter = hasFooter();
        loadMoreEnabled = enabled;
        requested = false;
        updateFooter(hadFooter);
    }

    /** Whether the footer says "no more" once loading more is off. */
    public void setShowNoMore(boolean show) {
        boolean hadFooter = hasFooter();
        showNoMore = show;
        updateFooter(hadFooter);
    }

    /**
     * The footer text follows loadMoreEnabled even when nothing is inserted or removed. The footer
     * sits at the wrapped count, so with 10 wrapped rows it is inserted or removed at position 10.
     */
    private void updateFooter(boolean hadFooter) {
        if (footer != null) {
            footer.setNoMore(!loadMoreEnabled);
        }
        int position = super.getItemCount();
        if (hadFooter && !hasFooter()) {
            notifyItemRemoved(position);
        } else if (!hadFooter && hasFooter()) {
            notifyItemInserted(position);
        }
    }

    private boolean hasFooter() {
        // While the wrapped adapter has no rows there is never a footer, so a list with no rows
        // and no headers shows neither text.
        return footer != null && super.getItemCount() > 0 && (loadMoreEnabled || showNoMore);
    }

    @Override
    public int getItemCount() {
        return super.getItemCount() + (hasFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position == super.getItemCount() ? TYPE_FOOTER : super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            // The same footer view serves every footer holder. It is taken off a former parent
            // first, since a view can be in only one parent.
            if (footer.getParent() instanceof ViewGroup) {
                ((ViewGroup) footer.getParent()).removeView(footer);
            }
            // In a staggered grid the footer spans all columns; other layouts get plain full-width
            // params.
            if (((RecyclerView) parent).getLayoutManager() instanceof StaggeredGridLayoutManager) {
                StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.setFullSpan(true);
                footer.setLayoutParams(lp);
            } else {
                footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder(holder, position, java.util.Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (holder.getItemViewType() != TYPE_FOOTER) {
            super.onBindViewHolder(holder, position, payloads);
        }
        // Footer positions pass this check too. With 20 wrapped rows and a preload count of 5,
        // binding position 14 or later fires. With a preload count of 0, only the last row or the
        // footer does.
        if (loadMoreEnabled && !requested && listener != null
                && position >= super.getItemCount() - 1 - preloadCount) {
            requested = true;
            // Asked after the layout pass, when the list may change again.
            holder.itemView.post(listener::onLoadMoreRequested);
        }
    }

    @Override
    protected boolean isInnerHolder(RecyclerView.ViewHolder holder) {
        return holder.getItemViewType() != TYPE_FOOTER;
    }

    public interface OnLoadMoreRequestedListener {
        void onLoadMoreRequested();
    }
}
