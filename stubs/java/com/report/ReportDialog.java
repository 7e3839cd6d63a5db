// Stand-in for the maker's event-tracking library (com.report): a dialog that is a report page.
package com.report;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Its page name and key param are set by the caller; its referrer is the page (activity) it is shown on.
 */
public class ReportDialog extends Dialog implements ReportPage {
    private String mPageName;
    private String mKeyParam;
    private PageInfo mRefPageInfo;

    public ReportDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setPageName(String pageName) {
        mPageName = pageName;
    }

    public void setKeyParam(String keyParam) {
        mKeyParam = keyParam;
    }

    @Override
    public PageInfo getPageInfo() {
        return new PageInfo(mPageName, LinkReportUtils.getPageId(mPageName), mKeyParam);
    }

    // The referrer's page info, when it is not the page the dialog is shown on.
    public void setRefPageInfo(PageInfo refPageInfo) {
        mRefPageInfo = refPageInfo;
    }

    @Override
    public PageInfo getRefPageInfo() {
        if (mRefPageInfo != null) {
            return mRefPageInfo;
        }
        ReportPage owner = owner();
        return owner == null ? null : owner.getPageInfo();
    }

    @Override
    public String getRefPosId() {
        return null;
    }

    @Override
    public String getRefTData() {
        return null;
    }

    private ReportPage owner() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof ReportPage)) {
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == context) {
                break;
            }
            context = base;
        }
        return context instanceof ReportPage ? (ReportPage) context : null;
    }
}
