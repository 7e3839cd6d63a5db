/*
 * Returns the file url of an installed offline copy for an http or https url, or the url unchanged
 * with replaced false. The copy lives at h5_offline/<host><path> in the app's files directory, and
 * the returned file url keeps the original query.
 */
package com.brimevex.mall.webview;

import android.net.Uri;
import android.text.TextUtils;

import com.brimevex.mall.app.MainApp;
import com.brimevex.mall.webview.bean.UrlResourceBean;

import java.io.File;
import java.io.IOException;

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
            // A directory path gets index.html: /shop/ maps to /shop/index.html, and a null path
            // maps to /index.html.
            path = (path == null ? "/" : path) + "index.html";
        }
        File root = new File(MainApp.getContext().getFilesDir(), OFFLINE_DIR);
        File local = new File(root, uri.getHost() + path);
        // The canonical-path check stops a path with .. segments from pointing outside h5_offline.
        if (!local.isFile() || !isInside(root, local)) {
            return new UrlResourceBean(url, false);
        }
        Uri.Builder builder = Uri.fromFile(local).buildUpon().encodedQuery(uri.getEncodedQuery());
        return new UrlResourceBean(builder.build().toString(), true);
    }

    private static boolean isInside(File root, File file) {
        try {
            // The trailing separator keeps a sibling such as h5_offline2 from matching; an I/O
            // error counts as outside.
            return file.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
