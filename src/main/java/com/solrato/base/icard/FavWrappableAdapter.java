/*
 * Wraps a page's list adapter without adding any header rows, so positions pass straight through,
 * and keeps the ReportPage it was made for.
 */
package com.solrato.base.icard;

import android.support.v7.widget.RecyclerView;

import com.report.ReportPage;
import com.solrato.base.expand.WrappedAdapter;

/**
 * A page's list adapter as the recommended-goods ("fav") part hands it to the icard wrapper.
 */
public class FavWrappableAdapter extends WrappedAdapter {
    private final ReportPage page;

    public FavWrappableAdapter(ReportPage page, RecyclerView.Adapter adapter) {
        super(adapter);
        this.page = page;
    }
}
