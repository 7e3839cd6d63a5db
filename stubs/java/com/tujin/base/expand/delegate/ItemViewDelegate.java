// Stand-in for the maker's tujin base library (com.tujin.base.expand.delegate): a list row type that reports to its page.
package com.tujin.base.expand.delegate;

import com.tujin.base.expand.adapter.ReportItemViewDelegate;

public abstract class ItemViewDelegate<T> extends ReportItemViewDelegate<T> {
}
