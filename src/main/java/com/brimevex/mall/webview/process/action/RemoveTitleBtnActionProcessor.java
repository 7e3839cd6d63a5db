/*
 * Handles "removeTitleBtn" by passing the id string straight to removeTitleRightBtn on the web
 * view; no answer is sent to the page.
 */
package com.brimevex.mall.webview.process.action;

import com.brimevex.mall.business.home.view.MTWebView;

import java.util.Map;

/**
 * Removes a title button the page added: {id}.
 */
public class RemoveTitleBtnActionProcessor implements ActionProcess {

    @Override
    public String action() {
        return "removeTitleBtn";
    }

    @Override
    public void process(MTWebView webView, Map<String, Object> data, String callback) {
        webView.removeTitleRightBtn(ActionArgs.string(data, "id"));
    }
}
