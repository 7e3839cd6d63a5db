/*
 * Fetches the splash ad off the main thread and hands it back on the main thread. load runs fetch
 * on an io thread, where fetch requests the ad JSON, checks the show limit, makes sure the image
 * file is in the cache, decodes it and sizes the view. Anything fetch throws becomes an onFailure
 * message. The last delivered ad is kept in mAd; markShown, reportEvent and reportSkip all act on
 * it and do nothing before one has arrived. release drops a pending load and has to be called when
 * the caller goes away, or the callbacks still fire.
 */
package com.brimevex.mall.launch;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.brimevex.mall.app.MainApp;
import com.brimevex.mall.model.helper.DownloadHelper;
import com.brimevex.mall.utils.AppUrlConfig;
import com.brimevex.mall.utils.DensityUtils;
import com.brimevex.mall.utils.ReportDataUtils;
import com.report.ReportPage;
import com.solrato.base.utils.SpUtils;
import com.solrato.cache.CacheDirUtils;
import com.socks.okhttp.plus.b_2;
import com.tujin.base.common.HashUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads the splash ad: asks the server for it, downloads its image into the app's cache (an image
 * already there is not downloaded again), decodes it and sizes its view to the screen's width.
 * An ad shown as often as the server's max_shows allows is not delivered again.
 */
public class AdvertisingLoader {

    public static final int EVENT_SHOWN = 0;
    public static final int EVENT_CLICKED = 3;

    private static final String AD_DIRECTORY = "splash";
    private static final String POS_ID = "splash_ad";
    /**
     * Prefix of a per-ad preference key; the ad id is appended, so each ad keeps its own showing
     * count.
     */
    private static final String KEY_SHOWN = "splash_ad_shown_";

    /**
     * The running load, kept so that release and the next load can dispose it.
     */
    private Disposable mDisposable;
    private AdvertisingImageVo mAd;

    /**
     * onSuccess gets the ad on the main thread; onFailure gets why there is none (no ad, shown
     * enough, network error).
     */
    public void load(Activity activity, Consumer<AdvertisingImageVo> onSuccess, Consumer<String> onFailure) {
        // A load already running is disposed first, so only the latest call's callbacks fire.
        release();
        final int screenWidth = DensityUtils.getScreenWidth(activity);
        mDisposable = Observable.fromCallable(() -> fetch(screenWidth))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ad -> {
                    mAd = ad;
                    onSuccess.accept(ad);
                }, e -> onFailure.accept(e instanceof IOException ? "network error: " + e.getMessage() : e.getMessage()));
    }

    public void release() {
        if (mDisposable != null) {
            mDisposable.dispose();
            mDisposable = null;
        }
    }

    /** Counts one more showing of the ad delivered last. */
    public void markShown() {
        if (mAd != null) {
            // Read, add one, write back: an ad shown twice stores 2 under its key.
            SpUtils.putInt(KEY_SHOWN + mAd.getId(), SpUtils.getInt(KEY_SHOWN + mAd.getId(), 0) + 1);
        }
    }

    /** EVENT_SHOWN: the ad's impression; EVENT_CLICKED: a click on it. */
    public void reportEvent(Context context, int event) {
        if (mAd == null) {
            return;
        }
        // The context serves as the report page only when it implements ReportPage; otherwise null
        // is passed.
        ReportPage page = context instanceof ReportPage ? (ReportPage) context : null;
        if (event == EVENT_SHOWN) {
            ReportDataUtils.reportExposure(page, POS_ID, mAd.getId(), null, null);
        } else if (event == EVENT_CLICKED) {
            ReportDataUtils.reportClick(POS_ID, mAd.getTargetUrl(), mAd.getId(), page, POS_ID, null);
        }
    }

    /** The ad was left: by the skip button (byUser), or as its count-down ran out. */
    public void reportSkip(Context context, boolean byUser) {
        if (mAd == null) {
            return;
        }
        ReportDataUtils.builder()
                .withPage(context instanceof ReportPage ? (ReportPage) context : null)
                .setAction("splash_ad_skip")
                .setPosId(POS_ID)
                .value(byUser ? "1" : "0")
                .setExt1(mAd.getId())
                .send();
    }

    private AdvertisingImageVo fetch(int screenWidth) throws Exception {
        JSONObject data;
        // Synchronous call on the io thread; try-with-resources closes the response even when
        // parsing throws.
        try (Response response = b_2.a().newCall(new Request.Builder().url(AppUrlConfig.Urls.SPLASH_AD).build()).execute()) {
            // A non-2xx status or no body counts as a network error, so onFailure gets the
            // "network error: " prefix.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("splash ad answer " + response.code());
            }
            data = new JSONObject(response.body().string()).optJSONObject("data");
        }
        AdvertisingImageVo ad = new AdvertisingImageVo();
        // A missing data object leaves id and imageUrl empty, which the next check turns into "no
        // splash ad"; that check also keeps data non-null for the lines after it.
        ad.id = data == null ? "" : data.optString("id");
        ad.imageUrl = data == null ? "" : data.optString("image_url");
        if (TextUtils.isEmpty(ad.id) || TextUtils.isEmpty(ad.imageUrl)) {
            throw new IllegalStateException("no splash ad");
        }
        ad.targetUrl = data.optString("target_url");
        ad.countDownTime = data.optInt("count_down");
        ad.maxShows = data.optInt("max_shows");
        // With max_shows 3 and a stored count of 3 the ad is refused; max_shows 0, or absent,
        // means no limit.
        if (ad.maxShows > 0 && SpUtils.getInt(KEY_SHOWN + ad.id, 0) >= ad.maxShows) {
            throw new IllegalStateException("splash ad " + ad.id + " shown " + ad.maxShows + " times already");
        }

        // The cache file is named by the hash of the image link, so a new link gets a new file and
        // an unchanged one reuses it.
        File file = new File(CacheDirUtils.getCacheDirPath(MainApp.getContext()) + File.separator + AD_DIRECTORY, HashUtils.hash(ad.imageUrl));
        if (!file.isFile()) {
            DownloadHelper.DownloadInfo info = new DownloadHelper.DownloadInfo();
            info.url = ad.imageUrl;
            info.dir = AD_DIRECTORY;
            try {
                // blockingLast waits on this io thread until the download ends.
                DownloadHelper.getInstance().downloadFiles(Collections.singletonList(info)).blockingLast();
            } catch (RuntimeException e) {
                // blockingLast wraps the download's IOException
                throw e.getCause() instanceof IOException ? (IOException) e.getCause() : e;
            }
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            // a broken file is fetched again next time
            file.delete();
            throw new IllegalStateException("splash ad image unreadable: " + ad.imageUrl);
        }
        ad.localPath = file.getPath();
        ad.localBmp = bitmap;
        ad.imageViewWidth = screenWidth;
        // Keeps the image's ratio: width 1080 and a 750x1334 image give 1080*1334/750 = 1920 after
        // integer division.
        ad.imageViewHeight = screenWidth * bitmap.getHeight() / bitmap.getWidth();
        return ad;
    }
}
