/*
 * Opens the "playvideo" page through PageRouter with the url as the video_path extra and the web
 * view's page as report data, and answers from the boolean that start returns.
 */
package com.brimevex.mall.webview.process.action;

import android.text.TextUtils;

import com.brimevex.mall.business.home.view.MTWebView;
import com.brimevex.mall.scheme.PageRouter;

import java.util.Map;

/**
 * 播放视频: opens the video player page ("playvideo") on {url}; answers {"result": 0} when that page
 * is not there.
 */
public class PlayVideoProcessor implements ActionProcess {

    @Override
    public String action() {
        return "playVideo";
    }

    @Override
    public void process(MTWebView webView, Map<String, Object> data, String callback) {
        String url = ActionArgs.string(data, "url");
        // An empty url is answered as a failure without routing.
        if (TextUtils.isEmpty(url)) {
            webView.doCallback(callback, ActionPages.fail("no url"));
            return;
        }
        boolean opened = PageRouter.open("playvideo")
                .setReport(webView.getPage())
                .putExtra("video_path", url)
                .start(webView.getRealContext());
        webView.doCallback(callback, opened ? ActionArgs.result(1) : ActionPages.fail("no page playvideo"));
    }
}
