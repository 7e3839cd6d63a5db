// Stand-in for hongyang's base adapter library (com.zhy.adapter, not served): one row type of a multi-type list.
package com.zhy.adapter.recyclerview.base;

public interface ItemViewDelegate<T> {

    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T t, int position);
}
