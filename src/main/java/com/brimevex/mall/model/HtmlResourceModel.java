/*
 * Removes the offline H5 package directory from the app's internal files directory.
 */
package com.brimevex.mall.model;

import com.brimevex.mall.app.MainApp;
import com.brimevex.mall.utils.CacheUtils;

import java.io.File;

/**
 * The offline H5 resource package the app keeps in files/html_resource.
 */
public class HtmlResourceModel {

    private static final HtmlResourceModel INSTANCE = new HtmlResourceModel();

    public static HtmlResourceModel getInstance() {
        return INSTANCE;
    }

    /** Deletes the package; true when none is left. */
    public boolean clearHtmlResource() {
        // Uses the same files/html_resource path the package lives in; the result is whatever
        // CacheUtils.delete returns.
        File dir = new File(MainApp.getContext().getFilesDir(), "html_resource");
        return CacheUtils.delete(dir);
    }
}
