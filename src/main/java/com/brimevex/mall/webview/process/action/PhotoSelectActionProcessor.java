/*
 * Opens the camera/album activity for "photoSelect" through ActionPages: intentOf resolves the
 * path, count goes in as the maxCount extra, and startForResult registers a handler that turns the
 * returned selection list into the answer. The handler runs later and answers through the view it
 * is given.
 */
package com.brimevex.mall.webview.process.action;

import android.app.Activity;
import android.content.Intent;

import com.brimevex.mall.business.home.view.MTWebView;

import java.util.ArrayList;
import java.util.Map;

/**
 * 图片选择: opens the camera/album screen for at most {count} (default 9) pictures and answers
 * {"result": 1, "paths": [file paths]} or {"result": 0} when none was taken.
 */
public class PhotoSelectActionProcessor implements ActionProcess {

    private static final String CAMERA_PATH = "/alitacamera/alitacameraactivity";
    /**
     * Request code that identifies this activity result.
     */
    private static final int REQUEST_PHOTO = 0x6b05;

    @Override
    public String action() {
        return "photoSelect";
    }

    @Override
    public void process(MTWebView webView, Map<String, Object> data, final String callback) {
        Intent intent = ActionPages.intentOf(webView.getRealContext(), CAMERA_PATH);
        if (intent == null) {
            webView.doCallback(callback, ActionPages.fail("no page " + CAMERA_PATH));
            return;
        }
        intent.putExtra("maxCount", ActionArgs.integer(data, "count", 9));
        boolean started = ActionPages.startForResult(webView, intent, REQUEST_PHOTO, (view, result, resultCode) -> {
            ArrayList<String> paths = result == null ? null : result.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
            // A non-OK result code, a missing result intent or an empty list all give the
            // cancelled failure answer.
            if (resultCode != Activity.RESULT_OK || paths == null || paths.isEmpty()) {
                view.doCallback(callback, ActionPages.fail("cancelled"));
                return;
            }
            Map<String, Object> answer = ActionArgs.result(1);
            answer.put("paths", paths);
            view.doCallback(callback, answer);
        });
        // false from startForResult means no activity was started, so the page is answered here
        // instead.
        if (!started) {
            webView.doCallback(callback, ActionPages.fail("no page to start from"));
        }
    }
}
