// Stand-in for the maker's tujin base library (com.tujin.base.expand.delegate): a list row type that reports to its page.
package com.tujin.base.expand.delegate;

public abstract class BaseItemDelegate<T> extends ItemViewDelegate<T> {
}
