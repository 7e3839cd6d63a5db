/*
 * A pager page that loads ahead on request and reports its row count.
 */
package com.brimevex.mall.frgt;

/**
 * A page in a pager of pages: its host asks it to load before it shows, and how many rows it holds.
 */
public interface PageCallback {
    /**
     * The host calls this before the page is shown.
     */
    void preLoadData();

    int getAdapterSize();
}
