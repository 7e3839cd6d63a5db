/*
 * Saves a picture into the shared image collection for "savePicToAlbum". The save Runnable reads
 * the bytes and inserts them on an io thread, then answers on the main thread with the new content
 * uri or the error message. Below Android 10 it runs through ActionPages.withPermissions for
 * WRITE_EXTERNAL_STORAGE; from Android 10 on, an app's own MediaStore insert needs no storage
 * permission, so it runs directly.
 */
package com.brimevex.mall.webview.process.action;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;

import com.brimevex.mall.business.home.view.MTWebView;
import com.socks.okhttp.plus.b_2;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 保存图片: saves the picture {url} (http(s) or a base64 data: url) into the album (MediaStore) and
 * answers {"result": 1, "uri"} or {"result": 0, "msg"}.
 */
public class SavePicToAlbumProcessor implements ActionProcess {

    /**
     * Request code handed to withPermissions for the storage permission request.
     */
    private static final int REQUEST_STORAGE = 0x6b0a;

    @Override
    public String action() {
        return "savePicToAlbum";
    }

    @Override
    public void process(final MTWebView webView, Map<String, Object> data, final String callback) {
        final String url = ActionArgs.string(data, "url");
        if (TextUtils.isEmpty(url)) {
            webView.doCallback(callback, ActionPages.fail("no url"));
            return;
        }
        // read and insert both block on network, decoding or disk, so they run inside fromCallable
        // on Schedulers.io; any exception they throw reaches the error consumer and becomes a
        // failure answer carrying its message.
        Runnable save = () -> Observable.fromCallable(() -> insert(webView.getContext().getContentResolver(), read(url)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(uri -> {
                    Map<String, Object> result = ActionArgs.result(1);
                    result.put("uri", uri.toString());
                    webView.doCallback(callback, result);
                }, e -> webView.doCallback(callback, ActionPages.fail(e.getMessage())));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            ActionPages.withPermissions(webView, REQUEST_STORAGE, callback, save, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            save.run();
        }
    }

    private static byte[] read(String url) throws IOException {
        if (url.startsWith("data:")) {
            // Only the text after the first comma is decoded, so "data:image/png;base64,AAAA"
            // decodes "AAAA".
            return Base64.decode(url.substring(url.indexOf(',') + 1), Base64.DEFAULT);
        }
        // execute runs the call on this thread, and try-with-resources closes the response; a
        // non-2xx code or a missing body becomes an IOException such as "HTTP 404".
        try (Response response = b_2.a().newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code());
            }
            return response.body().bytes();
        }
    }

    private static Uri insert(ContentResolver resolver, byte[] bytes) throws IOException {
        ContentValues values = new ContentValues();
        // The display name is IMG_ plus the current milliseconds with a .jpg ending.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            // From Android 10 on, the row goes under Pictures and is marked pending, which hides
            // it from other apps until its bytes are written.
            values.put(MediaStore.Images.Media.IS_PENDING, 1);
        }
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // A null uri from insert means no row was made, and it becomes the error answer.
        if (uri == null) {
            throw new IOException("album not written");
        }
        try (OutputStream out = resolver.openOutputStream(uri)) {
            if (out == null) {
                throw new IOException("album not written");
            }
            out.write(bytes);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.clear();
            values.put(MediaStore.Images.Media.IS_PENDING, 0);
            // Clearing IS_PENDING after the stream has closed makes the finished picture visible.
            resolver.update(uri, values, null, null);
        }
        return uri;
    }
}
