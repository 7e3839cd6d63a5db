/*
 * Holds the pieces of a waterfall's icard part, all fixed at construction, plus a
 * DataSetChangedListener that can be set later.
 */
package com.brimevex.mall.icard;

import android.support.v7.widget.RecyclerView;

import com.report.ReportPage;

import java.util.List;

/**
 * The icard part of a recommended-goods waterfall: the list it works on (shared with the page,
 * so it sees every change), the icard scene of the page ("1007" messages, "1008" mine, "1009"
 * cart) and the page names of its cards.
 */
public class CartFavICardAdapter {
    private final RecyclerView recyclerView;
    /**
     * The same list object the page holds, not a copy, so rows the page adds or removes are
     * visible here.
     */
    private final List data;
    private final String scene;
    private final ReportPage page;
    private final PageNameProvider pageNameProvider;
    /**
     * The only mutable field; it stays null until setDataSetChangedListener is called.
     */
    private DataSetChangedListener dataSetChangedListener;

    public CartFavICardAdapter(RecyclerView recyclerView, List data, String scene, ReportPage page,
                               PageNameProvider pageNameProvider) {
        this.recyclerView = recyclerView;
        this.data = data;
        this.scene = scene;
        this.page = page;
        this.pageNameProvider = pageNameProvider;
    }

    public void setDataSetChangedListener(DataSetChangedListener listener) {
        dataSetChangedListener = listener;
    }
}
