/*
 * Floating banner contract for a page. Attach it to an activity or view, set the report info,
 * request the banner, and release it with the page.
 */
package com.brimevex.mall.floating;

import android.app.Activity;
import android.view.View;

import com.report.ReportPage;

import java.util.HashMap;

/**
 * A page's floating banner: asked for by page (and sub-page), shown beside an anchor view or at the
 * bottom of an activity, released with the page.
 */
public interface FloatManager {

    /**
     * The attach calls and setReportInfo return the manager, so setup can be chained before
     * requestFloat.
     */
    FloatManager attachActivity(Activity activity);

    FloatManager attachView(View view);

    FloatManager setReportInfo(ReportPage reportPage);

    void requestFloat(String page, String skler);

    void requestFloatWithParams(String page, String skler, HashMap<String, Object> params);

    /**
     * Call this when the page goes away.
     */
    void release();
}
