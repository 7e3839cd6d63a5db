package com.brimevex.mall.webview;

import android.net.Uri;
import android.text.TextUtils;

import com.brimevex.mall.app.MainApp;
import com.brimevex.mall.webview.bean.UrlResourceBean;

import java.io.File;

/**
 * Maps an H5 url to its offline copy (files/h5_offline/&lt;host&gt;/&lt;path&gt;) when one is installed,
 * keeping the query; otherwise the url stays as it is.
 */
public class URLMapper {
    public static final String OFFLINE_DIR = "h5_offline";

    public static UrlResourceBean mapToLocal(String url) {
        if (TextUtils.isEmpty(url)) {
            return new UrlResourceBean(url, false);
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return new UrlResourceBean(url, false);
        }
        String path = uri.getPath();
        if (TextUtils.isEmpty(path) || path.endsWith("/")) {
            path = (path == null ? "/" : path) + "index.html";
        }
        File local = new File(new File(MainApp.getContext().getFilesDir(), OFFLINE_DIR), uri.getHost() + path);
        if (!local.isFile()) {
            return new UrlResourceBean(url, false);
        }
        Uri.Builder builder = Uri.fromFile(local).buildUpon().encodedQuery(uri.getEncodedQuery());
        return new UrlResourceBean(builder.build().toString(), true);
    }
}
