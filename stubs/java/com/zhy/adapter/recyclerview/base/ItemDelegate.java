// Stand-in for hongyang's base adapter library (com.zhy.adapter, not served): the name some rows use for a row type.
package com.zhy.adapter.recyclerview.base;

public interface ItemDelegate<T> extends ItemViewDelegate<T> {
}
