/*
 * Downloads each url in a list, one after another, into a subdirectory of the cache. The file is
 * named by HashUtils.hash of the url, and an existing file with that name is written over.
 */
package com.brimevex.mall.model.helper;

import com.brimevex.mall.app.MainApp;
import com.solrato.cache.CacheDirUtils;
import com.socks.okhttp.plus.b_2;
import com.tujin.base.common.HashUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import io.reactivex.Observable;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

/**
 * Downloads files into the app's cache: each url to <cache>/<dir>/<hash of url>, where readers find
 * it again by the same hash.
 */
public class DownloadHelper {
    private static final DownloadHelper INSTANCE = new DownloadHelper();

    public static class DownloadInfo {
        public String url;
        public String dir;
    }

    public static DownloadHelper getInstance() {
        return INSTANCE;
    }

    /** Each downloaded file in turn; the first failure ends the stream with its error. */
    public Observable<File> downloadFiles(List<DownloadInfo> infos) {
        // map calls download synchronously with a blocking execute, so the request runs on
        // whatever thread subscribes. An IOException thrown inside ends the stream.
        return Observable.fromIterable(infos).map(this::download);
    }

    private File download(DownloadInfo info) throws IOException {
        File dir = new File(CacheDirUtils.getCacheDirPath(MainApp.getContext()), info.dir);
        // The isDirectory check lets an existing directory pass; mkdirs returning false means the
        // directory could not be made.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("no cache dir " + dir);
        }
        File file = new File(dir, HashUtils.hash(info.url));
        // try-with-resources closes the response, and the sink below it, on success and on error.
        try (Response response = b_2.a().newCall(new Request.Builder().url(info.url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("download failed: " + response.code() + " " + info.url);
            }
            try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                sink.writeAll(response.body().source());
            }
        }
        return file;
    }
}
