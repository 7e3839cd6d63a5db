/*
 * Copies text to the clipboard, remembers it in a static field, shows a toast and answers 1; a
 * missing content or clipboard answers 0 without touching either.
 */
package com.brimevex.mall.webview.process.action;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.brimevex.mall.business.home.view.MTWebView;
import com.brimevex.mall.utils.ToastUtils;

import java.util.Map;

/**
 * 复制: {content} to the clipboard. The text is kept in {@link #clipboardContent} so that reading the
 * clipboard later (AppBootstrap) knows it as the app's own copy.
 */
public class CopyActionProcessor implements ActionProcess {

    /**
     * Static and shared by all instances; this action updates it only on a successful copy, so it
     * holds the last text the action put on the clipboard.
     */
    public static String clipboardContent;

    @Override
    public String action() {
        return "copy";
    }

    @Override
    public void process(MTWebView webView, Map<String, Object> data, String callback) {
        String content = ActionArgs.string(data, "content");
        ClipboardManager clipboard = (ClipboardManager) webView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // content is checked before writing, so unlike changeClipBoard, a missing value never
        // clears the clipboard.
        if (content == null || clipboard == null) {
            webView.doCallback(callback, ActionArgs.result(0));
            return;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText(null, content));
        clipboardContent = content;
        ToastUtils.show("复制成功");
        webView.doCallback(callback, ActionArgs.result(1));
    }
}
