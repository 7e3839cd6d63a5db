/*
 * Reads the first clipboard item as text for the "getClipBoard" action.
 */
package com.brimevex.mall.webview.process.action;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.brimevex.mall.business.home.view.MTWebView;

import java.util.Map;

/**
 * Answers the clipboard text: {"result": text} ("" when there is none).
 */
public class GetClipBoardProcessor implements ActionProcess {

    @Override
    public String action() {
        return "getClipBoard";
    }

    @Override
    public void process(MTWebView webView, Map<String, Object> data, String callback) {
        Context context = webView.getContext();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Each step may give null: no clipboard service, no primary clip, or a clip with zero
        // items; any of these ends in an empty string answer.
        ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
        // coerceToText turns a non-text item, such as a URI, into text through the context; items
        // after the first are ignored.
        CharSequence text = clip == null || clip.getItemCount() == 0 ? null : clip.getItemAt(0).coerceToText(context);
        webView.doCallback(callback, ActionArgs.result(text == null ? "" : text.toString()));
    }
}
