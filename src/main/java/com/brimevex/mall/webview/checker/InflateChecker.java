/*
 * Detects when a loaded page first paints something. beginLoadUrl records the url as tag and the
 * start time. scheduleCheckTraversal then starts rounds on the main looper every 300 ms, each
 * drawing the view into a 32 by 32 bitmap and testing whether all pixels are equal. The first
 * round with differing pixels reports success with times counted from beginLoadUrl, and after ten
 * rounds the run reports failure. Either outcome clears the tag, so a new beginLoadUrl is needed
 * before the next schedule does anything.
 */
package com.brimevex.mall.webview.checker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * First-screen check of a web page: after the page has loaded, draws the view into a small bitmap
 * every {@link #INTERVAL_IN_MILL} ms until it shows something other than one plain colour (the page
 * is painted: onInflateSuccess with the time since beginLoadUrl), or gives up after
 * {@link #MAX_CHECK_COUNT} rounds (a white screen: onInflateFailed).
 */
public class InflateChecker {
    private static final long INTERVAL_IN_MILL = 300;
    private static final int MAX_CHECK_COUNT = 10;
    private static final int SAMPLE_SIZE = 32;

    /**
     * Main looper because each round calls view.draw.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Hook hook;
    private Object tag;
    private long loadStartTime;
    private int checkCount;
    private View target;
    /**
     * Set only while a run is active, so quit reports onTraversalStop once per run.
     */
    private boolean traversing;

    private final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            check();
        }
    };

    public void setHook(Hook hook) {
        this.hook = hook;
    }

    /**
     * Marks the start of a page load; the url is the tag handed back to the hook.
     */
    public void beginLoadUrl(String url) {
        tag = url;
        loadStartTime = System.currentTimeMillis();
    }

    public void scheduleCheckTraversal(View view) {
        // Cancels any earlier run first, so only one chain of rounds exists.
        quit();
        if (view == null || tag == null) {
            return;
        }
        target = view;
        checkCount = 0;
        traversing = true;
        if (hook != null) {
            hook.beginTraversal();
        }
        handler.postDelayed(checkRunnable, INTERVAL_IN_MILL);
    }

    public void quit() {
        handler.removeCallbacks(checkRunnable);
        target = null;
        if (traversing) {
            traversing = false;
            if (hook != null) {
                hook.onTraversalStop();
            }
        }
    }

    private void check() {
        if (target == null || hook == null) {
            quit();
            return;
        }
        // Counted even when the round is skipped or the view has no size, so the run still ends
        // after ten rounds.
        checkCount++;
        if (!hook.canSkip()) {
            hook.beginAnalyse();
            Bitmap bitmap = snapshot(target);
            if (bitmap != null) {
                hook.onSnapshotSuccess();
                boolean painted = !isPlain(bitmap);
                bitmap.recycle();
                hook.analyseSuccess();
                if (painted) {
                    long end = System.currentTimeMillis();
                    // The tag is taken and cleared before quit, so onTraversalStop comes before
                    // onInflateSuccess, and a schedule made inside the callback finds no tag.
                    Object t = tag;
                    tag = null;
                    quit();
                    hook.onInflateSuccess(end - loadStartTime, loadStartTime, end, t);
                    return;
                }
            }
        }
        // Ten rounds of 300 ms end about 3 s after scheduling; the reported time still counts from
        // beginLoadUrl.
        if (checkCount >= MAX_CHECK_COUNT) {
            Object t = tag;
            tag = null;
            quit();
            hook.onInflateFailed(System.currentTimeMillis() - loadStartTime, t);
            return;
        }
        handler.postDelayed(checkRunnable, INTERVAL_IN_MILL);
    }

    private static Bitmap snapshot(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(SAMPLE_SIZE, SAMPLE_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A 1080 by 1920 view is scaled by 32/1080 and 32/1920 so the whole view fits the sample;
        // the translate offsets the scroll so the visible part is what gets drawn.
        canvas.scale(SAMPLE_SIZE / (float) width, SAMPLE_SIZE / (float) height);
        canvas.translate(-view.getScrollX(), -view.getScrollY());
        view.draw(canvas);
        return bitmap;
    }

    private static boolean isPlain(Bitmap bitmap) {
        // Every pixel is compared with the top-left one; a single differing pixel among the 1024
        // means the page is painted.
        int first = bitmap.getPixel(0, 0);
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) != first) {
                    return false;
                }
            }
        }
        return true;
    }
}
