// Stand-in for the maker's event-tracking library (com.report): keeps the resource a view shows, so its exposure can
// be reported to the page later.
package com.report;

import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public class ReportViewHelper {
    private static final Map<View, ResImp> BOUND = new WeakHashMap<>();

    public static void bind(ResImp resImp, View view) {
        if (view == null) {
            return;
        }
        if (resImp == null) {
            BOUND.remove(view);
        } else {
            BOUND.put(view, resImp);
        }
    }

    public static void bindResImp(ResImp resImp, View view) {
        bind(resImp, view);
    }

    public static ResImp getResImp(View view) {
        return BOUND.get(view);
    }

    /** Reports the resource bound to the view as seen on the page (a page that reports impressions). */
    public static void reportExposure(View view, ReportPage page) {
        ResImp resImp = BOUND.get(view);
        if (resImp != null && page instanceof IPVPage) {
            ((IPVPage) page).reportResImp(resImp);
        }
    }
}
