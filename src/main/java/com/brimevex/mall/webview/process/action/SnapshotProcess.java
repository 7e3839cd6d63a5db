/*
 * Hands a url and the page's html to H5SnapShotHelper.saveSnapshot and reports its boolean outcome
 * as result 1 or 0.
 */
package com.brimevex.mall.webview.process.action;

import com.brimevex.mall.business.home.view.MTWebView;
import com.brimevex.mall.webview.H5SnapShotHelper;

import java.util.Map;

/**
 * 网页截屏: keeps the page's rendered first screen {html} for {url} (default the current url), so the
 * next visit shows it at once (H5SnapShotHelper); answers {"result": 1} when saved.
 */
public class SnapshotProcess implements ActionProcess {

    @Override
    public String action() {
        return "snapshot";
    }

    @Override
    public void process(MTWebView webView, Map<String, Object> data, String callback) {
        String url = ActionArgs.string(data, "url");
        // Only a null url falls back to webView.getUrl(); the check is not isEmpty, so an empty
        // url is passed on as it is.
        boolean saved = H5SnapShotHelper.getInstance().saveSnapshot(url == null ? webView.getUrl() : url,
                ActionArgs.string(data, "html"));
        webView.doCallback(callback, ActionArgs.result(saved ? 1 : 0));
    }
}
