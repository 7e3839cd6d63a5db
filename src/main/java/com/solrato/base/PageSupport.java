/*
 * Answers the IBaseView calls of a page through statusController when one is set, and falls back
 * to a toast otherwise. The controller is a package field that starts null, so every view method
 * checks it first. The reporting half reads the Report annotation of pageClass on each call,
 * derives the page name, key param and PageInfo from it, and sends page views and resource
 * impressions through ReportDataUtils, marking each page view with fromRemote.
 */
package com.solrato.base;

import android.text.TextUtils;

import com.brimevex.mall.utils.ReportDataUtils;
import com.brimevex.mall.utils.ToastUtils;
import com.report.LinkReportUtils;
import com.report.PageInfo;
import com.report.Report;
import com.report.ReportPage;
import com.report.ResImp;
import com.tujin.base.expand.loading.LoadingHandler;
import com.tujin.base.mvp.IBaseView;
import com.tujin.base.status.MultipleStatusViewController;

import java.util.HashMap;

/**
 * What {@link AppActivity} and {@link AppFragment} share: the loading / error / empty views of the
 * page (a toast for errors when it has none) and its reporting as {@link Report} describes it.
 */
class PageSupport implements IBaseView {
    private final Class<?> pageClass;
    MultipleStatusViewController statusController;
    /**
     * Sent as from_cache: true gives "0", false gives "1".
     */
    boolean fromRemote = true;

    PageSupport(Class<?> pageClass) {
        this.pageClass = pageClass;
    }

    @Override
    public void showError(Throwable throwable) {
        if (statusController != null) {
            statusController.showError(0, throwable == null ? null : throwable.getMessage());
        } else if (throwable != null) {
            showMessage(throwable.getMessage());
        }
    }

    @Override
    public void showMessage(CharSequence message) {
        if (!TextUtils.isEmpty(message)) {
            ToastUtils.show(message.toString());
        }
    }

    @Override
    public LoadingHandler loadingHandler() {
        // The method reference binds the controller present now, so a controller set later is not
        // used by a handler already handed out. With no controller the result is null, which
        // callers such as RefreshLoadWrapper must handle.
        return statusController == null ? null : statusController::showLoading;
    }

    @Override
    public void showContent() {
        if (statusController != null) {
            statusController.showContent();
        }
    }

    @Override
    public void showEmpty() {
        if (statusController != null) {
            statusController.showEmpty();
        }
    }

    Report report() {
        return pageClass.getAnnotation(Report.class);
    }

    String pageName() {
        Report report = report();
        // A missing annotation and an empty pageName both fall back to the simple class name, so
        // every page reports some name.
        return report == null || TextUtils.isEmpty(report.pageName()) ? pageClass.getSimpleName() : report.pageName();
    }

    /** The fixed key param of {@link Report}, else the value of the extra it names (null: none). */
    String keyParam(android.os.Bundle extras) {
        Report report = report();
        if (report == null) {
            return null;
        }
        // A fixed keyParam wins, and then the extras are never read.
        if (!TextUtils.isEmpty(report.keyParam())) {
            return report.keyParam();
        }
        Object value = TextUtils.isEmpty(report.keyForKeyParam()) || extras == null ? null : extras.get(report.keyForKeyParam());
        // Any extra type becomes text, for example an Integer extra 42 gives "42". A missing
        // extra, an empty key name or a null bundle gives null.
        return value == null ? null : String.valueOf(value);
    }

    PageInfo pageInfo(String keyParam) {
        return new PageInfo(pageName(), LinkReportUtils.getPageId(pageName()), keyParam);
    }

    boolean reportsOnShow() {
        Report report = report();
        return report != null && report.opportunity() == 3;
    }

    void reportPV(ReportPage page, int opportunity) {
        HashMap<String, String> params = LinkReportUtils.buildReportParams(null, page);
        params.put("opportunity", String.valueOf(opportunity));
        params.put("from_cache", fromRemote ? "0" : "1");
        ReportDataUtils.reportPv(params);
    }

    static void reportResImp(ReportPage page, ResImp resImp) {
        if (resImp != null) {
            ReportDataUtils.reportImpression(page.getPageInfo(), resImp.posId, resImp.resId, resImp.tdata, null);
        }
    }
}
