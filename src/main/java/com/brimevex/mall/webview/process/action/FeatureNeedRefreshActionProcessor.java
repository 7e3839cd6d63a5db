/*
 * Handles "featureNeedRefresh" by asking the FeatureManager singleton to start loading again;
 * nothing is read from the data and the callback is never answered.
 */
package com.brimevex.mall.webview.process.action;

import com.brimevex.mall.business.home.view.MTWebView;
import com.manager.FeatureManager;

import java.util.Map;

/**
 * 功能相关需要刷新: the account features changed (e.g. a membership was bought); loads them again,
 * and the pages that show them refresh on the feature state event.
 */
public class FeatureNeedRefreshActionProcessor implements ActionProcess {

    @Override
    public String action() {
        return "featureNeedRefresh";
    }

    @Override
    public void process(MTWebView webView, Map<String, Object> data, String callback) {
        FeatureManager.getInstance().startLoad();
    }
}
