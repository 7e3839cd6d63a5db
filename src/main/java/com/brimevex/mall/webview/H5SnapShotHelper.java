/*
 * Stores and finds cached HTML snapshots of http and https pages in the app's cache directory.
 * fileOf turns a url into a file whose name depends only on the url without query and fragment.
 * saveSnapshot writes the HTML there as UTF-8, overwriting an earlier copy, and getPathOfSnapshot
 * returns that file as a file url with the original query, or null when no file exists.
 */
package com.brimevex.mall.webview;

import android.net.Uri;
import android.text.TextUtils;

import com.brimevex.mall.app.MainApp;
import com.brimevex.mall.utils.LogUtils;
import com.brimevex.mall.webview.bean.UrlResourceBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Keeps HTML snapshots of H5 pages (cache/h5_snapshot, one file per url without its query) so a
 * page can show its last first screen at once; the snapshot loads the live data itself.
 */
public class H5SnapShotHelper {
    private static final String TAG = "H5SnapShotHelper";
    private static final String SNAPSHOT_DIR = "h5_snapshot";

    private static final H5SnapShotHelper INSTANCE = new H5SnapShotHelper();

    public static H5SnapShotHelper getInstance() {
        return INSTANCE;
    }

    private H5SnapShotHelper() {
    }

    /**
     * @return the snapshot to load instead of the url, or null when there is none
     */
    public UrlResourceBean getPathOfSnapshot(String url) {
        File file = fileOf(url);
        if (file == null || !file.isFile()) {
            return null;
        }
        Uri uri = Uri.parse(url);
        // The query is copied onto the file url so the snapshot's scripts read the same
        // parameters; the fragment is not kept.
        return new UrlResourceBean(Uri.fromFile(file).buildUpon().encodedQuery(uri.getEncodedQuery()).build().toString(), true);
    }

    public boolean saveSnapshot(String url, String html) {
        File file = fileOf(url);
        if (file == null || html == null) {
            return false;
        }
        // If the directory cannot be made, opening the stream throws and the method returns false.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(html.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            LogUtils.e(TAG, "save snapshot failed: " + e);
            return false;
        }
    }

    private File fileOf(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return null;
        }
        String key = uri.buildUpon().clearQuery().fragment(null).build().toString();
        // The name is the key's hash in hex plus the key's length: a 40-character key hashing to
        // 0x1f3a gives 1f3a_40.html, and a negative hash gives eight hex digits.
        String name = Integer.toHexString(key.hashCode()) + "_" + key.length() + ".html";
        return new File(new File(MainApp.getContext().getCacheDir(), SNAPSHOT_DIR), name);
    }
}
