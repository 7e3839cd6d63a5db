// Stand-in for the maker's tujin base library (com.tujin.base.expand.adapter): a list row type that reports to its page.
package com.tujin.base.expand.adapter;

public abstract class BaseItemDelegate<T> extends ReportItemViewDelegate<T> {
}
