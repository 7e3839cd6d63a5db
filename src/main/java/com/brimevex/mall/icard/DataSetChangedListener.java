/*
 * Receives the existing item, the inserted item and a pager position.
 */
package com.brimevex.mall.icard;

/**
 * Told when an icard row was put into the list after a row.
 */
public interface DataSetChangedListener {
    void onDataSetChanged(Object item, Object newItem, int pagerPosition);
}
