/*
 * Writes the page's text to the system clipboard and answers 1, or answers 0 when the clipboard
 * service is unavailable.
 */
package com.brimevex.mall.webview.process.action;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.brimevex.mall.business.home.view.MTWebView;

import java.util.Map;

/**
 * Replaces the clipboard text with {content} ("" empties it) without telling the user.
 */
public class ChangeClipBoardProcessor implements ActionProcess {

    @Override
    public String action() {
        return "changeClipBoard";
    }

    @Override
    public void process(MTWebView webView, Map<String, Object> data, String callback) {
        String content = ActionArgs.string(data, "content");
        ClipboardManager clipboard = (ClipboardManager) webView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard == null) {
            webView.doCallback(callback, ActionArgs.result(0));
            return;
        }
        // A missing content key writes an empty clip instead of failing; unlike copy, there is no
        // toast and CopyActionProcessor.clipboardContent is left as it was.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, content == null ? "" : content));
        webView.doCallback(callback, ActionArgs.result(1));
    }
}
