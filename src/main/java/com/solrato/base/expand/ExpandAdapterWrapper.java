/*
 * As a RefreshLoadWrapper.AdapterWrapper, it wraps the adapter built there and hooks only
 * recycling; everything else is left to WrappedAdapter.
 */
package com.solrato.base.expand;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

import com.report.ReportPage;
import com.report.ReportViewHelper;

/**
 * Wraps a page's list adapter so that a row let go for reuse no longer carries the resource it
 * showed: a recycled view is reported only with what it shows next.
 */
public class ExpandAdapterWrapper<T> implements RefreshLoadWrapper.AdapterWrapper {
    private final ReportPage page;

    public ExpandAdapterWrapper(ReportPage page) {
        this.page = page;
    }

    @Override
    public RecyclerView.Adapter wrap(RecyclerView.Adapter adapter) {
        return new WrappedAdapter(adapter) {
            @Override
            public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
                // The report data is unbound before the wrapped adapter's own recycling, so the
                // view carries nothing once it can be reused.
                ReportViewHelper.bind(null, holder.itemView);
                super.onViewRecycled(holder);
            }
        };
    }
}
