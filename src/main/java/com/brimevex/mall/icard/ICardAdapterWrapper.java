/*
 * A WrappedAdapter whose inner adapter starts as null and is set later; all three setters make the
 * same setInner call.
 */
package com.brimevex.mall.icard;

import android.support.v7.widget.RecyclerView;

import com.solrato.base.expand.WrappedAdapter;

/**
 * The adapter a recommended-goods waterfall shows: it draws the rows of the page's adapter (set
 * with one of the three setters the pages use) for its icard part, which reads the rows through
 * the page's data adapter.
 */
public class ICardAdapterWrapper extends WrappedAdapter {
    private final CartFavICardAdapter iCardAdapter;
    /**
     * Kept as a plain Object, so any type of data adapter can be passed in.
     */
    private final Object dataAdapter;

    public ICardAdapterWrapper(CartFavICardAdapter iCardAdapter, Object dataAdapter) {
        super(null);
        this.iCardAdapter = iCardAdapter;
        this.dataAdapter = dataAdapter;
    }

    /**
     * All three setters replace the inner adapter in the same way.
     */
    public void setInnerAdapter(RecyclerView.Adapter adapter) {
        setInner(adapter);
    }

    public void setWrappedAdapter(RecyclerView.Adapter adapter) {
        setInner(adapter);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        setInner(adapter);
    }
}
