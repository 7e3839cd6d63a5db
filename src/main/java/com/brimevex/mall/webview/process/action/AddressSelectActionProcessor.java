/*
 * Opens the address picker through PageRouter and turns its activity result into the page's
 * answer. The result callback is registered before navigating, so it is ready when the picker
 * returns under REQUEST_ADDRESS; the request code also goes to the picker as a string parameter.
 */
package com.brimevex.mall.webview.process.action;

import android.app.Activity;
import android.os.Bundle;

import com.brimevex.mall.business.home.view.MTWebView;
import com.brimevex.mall.scheme.PageRouter;

import java.util.Map;

/**
 * 选择地址: opens the address picker (page "address_select") and answers {"result": 1, ...the
 * picked address (the screen's result extras)} or {"result": 0} when nothing was picked.
 */
public class AddressSelectActionProcessor implements ActionProcess {

    private static final int REQUEST_ADDRESS = 0x6b04;

    @Override
    public String action() {
        return "addressSelect";
    }

    @Override
    public void process(MTWebView webView, Map<String, Object> data, final String callback) {
        webView.registerActivityResult(REQUEST_ADDRESS, (view, intent, resultCode) -> {
            Bundle extras = intent == null ? null : intent.getExtras();
            // Any result other than RESULT_OK, or a result without extras, is answered as a
            // cancel.
            if (resultCode != Activity.RESULT_OK || extras == null) {
                view.doCallback(callback, ActionPages.fail("cancelled"));
                return;
            }
            Map<String, Object> result = ActionArgs.result(1);
            // Every extra is copied flat next to result, so an extra named result would overwrite
            // the 1.
            for (String key : extras.keySet()) {
                result.put(key, extras.get(key));
            }
            view.doCallback(callback, result);
        });
        boolean opened = PageRouter.build("address_select")
                .withRefPage(webView.getPage() == null ? null : webView.getPage().getPageInfo())
                .withParam("requestCode", String.valueOf(REQUEST_ADDRESS))
                .navigate(webView.getRealContext());
        if (!opened) {
            webView.doCallback(callback, ActionPages.fail("no page address_select"));
        }
    }
}
