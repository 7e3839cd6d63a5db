/*
 * Brings a clip from the recording screen back to the page that opened it, then uploads it.
 * pickVideo keeps the activity and callback in static fields and opens the recording route, and
 * save takes them once and clears them. processVideo reads the clip's length and cover into the
 * entity and calls onStart. It then posts the file as a multipart form, and the server's JSON
 * answer decides, on the main thread, between onSuccess and onFailure.
 */
package com.brimevex.mall.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.brimevex.mall.entity.VideoEntity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.report.LinkReportUtils;
import com.report.ReportPage;
import com.socks.okhttp.plus.b_2;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Short videos for a page that records one (the chat): pickVideo opens the recording screen with
 * the request REQUEST_KEY; that screen saves its clip here, and the clip then goes to the page's
 * callback: onStart with the local file and its cover, onSuccess once uploaded.
 */
public class VideoRecordStore {

    public static final String REQUEST_KEY = "video_record_store";

    private static final String VIDEO_PAGE = "/alitacamera/videoactivity";
    private static final String UPLOAD_PATH = "v1/upload/video";

    /**
     * Held from pickVideo until save reads them; being static, a second pickVideo before save
     * replaces the first page and its callback.
     */
    private static Activity sActivity;
    private static MediaUploader.VideoPickCallback<VideoEntity> sCallback;

    public static void pickVideo(Activity activity, ReportPage reportPage, MediaUploader.VideoPickCallback<VideoEntity> callback) {
        sActivity = activity;
        sCallback = callback;
        ARouter.getInstance().build(VIDEO_PAGE).withString("request", REQUEST_KEY).navigation(activity);
    }

    /** Called by the recording screen with its clip; hands it to the page that asked for it. */
    public static void save(VideoEntity entity) {
        // Read and cleared before any check, so each pick answers at most one save: a second save,
        // or one after the page began finishing, finds nothing and the clip is dropped.
        Activity activity = sActivity;
        MediaUploader.VideoPickCallback<VideoEntity> callback = sCallback;
        sActivity = null;
        sCallback = null;
        if (activity != null && callback != null && !activity.isFinishing()) {
            processVideo(entity, activity, callback);
        }
    }

    /** Reads the clip's length and cover, then uploads it; the callbacks run on the main thread. */
    public static void processVideo(VideoEntity entity, Activity activity, MediaUploader.VideoPickCallback<VideoEntity> callback) {
        File file = new File(entity.filePath);
        // Runs on the caller's thread before the upload starts, so onStart already sees
        // video_duration and bitmap when the file has them.
        readMetadata(entity);
        callback.onStart(entity);

        // A single form part named "file", declared as video/mp4 whatever the file holds.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("video/mp4"), file))
                .build();
        Request request = new Request.Builder()
                .url(UrlConfig.getBaseUrl() + UPLOAD_PATH)
                .headers(Headers.of(LinkReportUtils.buildHeaders(null, activity instanceof ReportPage ? (ReportPage) activity : null)))
                .post(body)
                .build();
        // OkHttp calls the Callback on a background thread, so each answer to callback is posted
        // through this handler to the main thread.
        Handler main = new Handler(Looper.getMainLooper());
        b_2.a().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> callback.onFailure(e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Any failure from here on ends in onFailure through the catch below: an empty
                    // or non-JSON body, a missing field, or a non-zero code. For example, {"code":
                    // 3, "message": "x"} throws an IOException with message x.
                    String text = response.body() == null ? "" : response.body().string();
                    JsonObject json = JsonParser.parseString(text).getAsJsonObject();
                    if (json.get("code").getAsInt() != 0) {
                        throw new IOException(json.get("message").getAsString());
                    }
                    JsonObject data = json.getAsJsonObject("data");
                    // This entity is the same object onStart received; its url fields are set here
                    // before it goes to onSuccess.
                    entity.url = data.get("url").getAsString();
                    entity.snapshot_url = data.get("snapshot_url").getAsString();
                    main.post(() -> {
                        // onLoading gets the file's size as both done and total, once, just before
                        // onSuccess.
                        callback.onLoading(file.length(), file.length());
                        callback.onSuccess(entity);
                    });
                } catch (Exception e) {
                    main.post(() -> callback.onFailure(e));
                }
            }
        });
    }

    private static void readMetadata(VideoEntity entity) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(entity.filePath);
            // The duration comes as a string of milliseconds, e.g. "15230" gives 15230; with no
            // duration or frame, the entity keeps its earlier values.
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(duration)) {
                entity.video_duration = Long.parseLong(duration);
            }
            // The time is in microseconds, so the cover is a frame from the start of the clip.
            Bitmap cover = retriever.getFrameAtTime(0);
            if (cover != null) {
                entity.bitmap = cover;
            }
        } catch (RuntimeException e) {
            // not a file the retriever reads: no length and no cover
        } finally {
            try {
                retriever.release();
            } catch (Exception ignore) {
            }
        }
    }
}
