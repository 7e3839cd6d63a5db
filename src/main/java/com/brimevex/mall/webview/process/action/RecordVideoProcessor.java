/*
 * Opens the video recording activity for "recordVideo" and answers from its result: intentOf
 * resolves the path, startForResult registers a handler that reads the record_path extra, and the
 * page is answered from that handler, or at once when nothing could be started.
 */
package com.brimevex.mall.webview.process.action;

import android.app.Activity;
import android.content.Intent;

import com.brimevex.mall.business.home.view.MTWebView;

import java.util.Map;

/**
 * 录制视频: opens the video recording screen and answers {"result": 1, "path": the clip's file} or
 * {"result": 0} when nothing was recorded.
 */
public class RecordVideoProcessor implements ActionProcess {

    private static final String VIDEO_PATH = "/alitacamera/videoactivity";
    /**
     * Request code that identifies this activity result.
     */
    private static final int REQUEST_VIDEO = 0x6b06;

    @Override
    public String action() {
        return "recordVideo";
    }

    @Override
    public void process(MTWebView webView, Map<String, Object> data, final String callback) {
        Intent intent = ActionPages.intentOf(webView.getRealContext(), VIDEO_PATH);
        if (intent == null) {
            webView.doCallback(callback, ActionPages.fail("no page " + VIDEO_PATH));
            return;
        }
        boolean started = ActionPages.startForResult(webView, intent, REQUEST_VIDEO, (view, result, resultCode) -> {
            String path = result == null ? null : result.getStringExtra("record_path");
            // A non-OK result code or a missing record_path gives the cancelled failure; the path
            // is passed to the page unchanged.
            if (resultCode != Activity.RESULT_OK || path == null) {
                view.doCallback(callback, ActionPages.fail("cancelled"));
                return;
            }
            Map<String, Object> answer = ActionArgs.result(1);
            answer.put("path", path);
            view.doCallback(callback, answer);
        });
        // false from startForResult means no activity was started, so the page is answered here.
        if (!started) {
            webView.doCallback(callback, ActionPages.fail("no page to start from"));
        }
    }
}
