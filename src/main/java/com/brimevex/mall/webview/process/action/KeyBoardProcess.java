/*
 * Shows or hides the soft keyboard for the "keyBoard" action through InputMethodManager; no answer
 * is sent to the page.
 */
package com.brimevex.mall.webview.process.action;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.brimevex.mall.business.home.view.MTWebView;

import java.util.Map;

/**
 * 键盘: {show: 1} opens the soft keyboard on the web view, {show: 0} hides it.
 */
public class KeyBoardProcess implements ActionProcess {

    @Override
    public String action() {
        return "keyBoard";
    }

    @Override
    public void process(MTWebView webView, Map<String, Object> data, String callback) {
        InputMethodManager imm = (InputMethodManager) webView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without the input method service the action does nothing.
        if (imm == null) {
            return;
        }
        if (ActionArgs.bool(data, "show")) {
            // The web view takes focus first because showSoftInput acts on the view that has
            // focus; hiding needs only the window token.
            webView.requestFocus();
            imm.showSoftInput(webView, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(webView.getWindowToken(), 0);
        }
    }
}
