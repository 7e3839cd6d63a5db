// Stand-in for the maker's tujin base library (com.tujin.base.expand.adapter): a list row type that knows its page,
// so the rows it draws report their impressions there.
package com.tujin.base.expand.adapter;

import com.report.IPVPage;
import com.report.ReportPage;
import com.report.ResImp;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;

public abstract class ReportItemViewDelegate<T> implements ItemViewDelegate<T> {
    protected ReportPage page;

    public ReportItemViewDelegate<T> setPage(ReportPage page) {
        this.page = page;
        return this;
    }

    public void reportResImp(ResImp resImp) {
        if (page instanceof IPVPage) {
            ((IPVPage) page).reportResImp(resImp);
        }
    }
}
