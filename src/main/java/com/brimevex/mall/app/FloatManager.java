/*
 * Adds default methods that map the fragment pages' calls onto the activity float manager's own
 * methods, so an implementation writes only the base methods.
 */
package com.brimevex.mall.app;

import android.support.v4.app.Fragment;
import android.view.View;

import com.report.ReportPage;

/**
 * A page's floating banner as a fragment page asks for it: shown beside its float view, reported
 * as the fragment's page, asked by page name. It is the activity float manager
 * (floating.FloatManager) under the names the fragment pages call.
 */
public interface FloatManager extends com.brimevex.mall.floating.FloatManager {

    default void setFloatView(View floatView) {
        attachView(floatView);
    }

    default void attachTo(Fragment fragment) {
        // A fragment that is not a ReportPage changes nothing, and any report info set before
        // stays.
        if (fragment instanceof ReportPage) {
            setReportInfo((ReportPage) fragment);
        }
    }

    default void load(String page, String skler) {
        // Both arguments are passed on unchanged.
        requestFloat(page, skler);
    }
}
