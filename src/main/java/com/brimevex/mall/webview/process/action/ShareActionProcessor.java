/*
 * Picks the share data in three steps: first the action's own data, then what setShareData stored
 * for this web view, and last the web view's url and title for whichever field is still empty. It
 * then builds a plain-text ACTION_SEND with the title as subject and opens it through a chooser.
 */
package com.brimevex.mall.webview.process.action;

import android.content.Intent;
import android.text.TextUtils;

import com.brimevex.mall.business.home.view.MTWebView;

import java.util.Map;

/**
 * 分享: shares {title, desc, url} (or what "setShareData" kept, or the page itself) through the
 * system share sheet.
 */
public class ShareActionProcessor implements ActionProcess {

    @Override
    public String action() {
        return "share";
    }

    @Override
    public void process(MTWebView webView, Map<String, Object> data, String callback) {
        // Only a null or empty map falls back; a map with just desc keeps that desc and takes url
        // and title from the page.
        if (data == null || data.isEmpty()) {
            data = SetShareDataProcessor.shareDataOf(webView);
        }
        String title = ActionArgs.string(data, "title");
        String url = ActionArgs.string(data, "url");
        if (TextUtils.isEmpty(url)) {
            url = webView.getUrl();
        }
        if (TextUtils.isEmpty(title)) {
            title = webView.getTitle();
        }
        String desc = ActionArgs.string(data, "desc");
        StringBuilder text = new StringBuilder();
        // Example: title "Shoes", desc "Sale" and url u give the three lines "Shoes", "Sale", u;
        // without desc the middle line is left out.
        text.append(title == null ? "" : title).append('\n');
        if (!TextUtils.isEmpty(desc)) {
            text.append(desc).append('\n');
        }
        text.append(url == null ? "" : url);

        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, text.toString());
        ActionPages.start(webView.getRealContext(), Intent.createChooser(send, "分享到"));
        // Result 1 is sent right after the chooser is handed to ActionPages.start, whatever the
        // user then picks.
        webView.doCallback(callback, ActionArgs.result(1));
    }
}
