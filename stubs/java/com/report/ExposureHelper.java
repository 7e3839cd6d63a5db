// Stand-in for the maker's event-tracking library (com.report): ties a resource's exposure to the view that shows it,
// and ends it when the view leaves the window.
package com.report;

import android.view.View;

public class ExposureHelper {

    public static void bindExposure(ResImp resImp, View view) {
        ReportViewHelper.bind(resImp, view);
    }

    public static void onViewDetached(View view, IPVPage page) {
        ReportViewHelper.bind(null, view);
    }
}
