/*
 * Loads the "url" argument in a WebView with JavaScript enabled and closes when the close icon is
 * tapped; getGravity reads "show_center" to place the window.
 */
package com.brimevex.mall.im.dialog;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brimevex.mall.app.R;

/**
 * An H5 page (argument "url") in a dialog over the chat: at the bottom, or in the middle when
 * "show_center" is set.
 */
public class WebViewDialogFragment extends BaseDialogFragment {

    @Override
    public int getLayoutId() {
        return R.layout.dialog_im_webview;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebView webView = view.findViewById(R.id.webView);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        // Without arguments or a url, the WebView stays blank.
        String url = getArguments() == null ? null : getArguments().getString("url");
        if (url != null) {
            webView.loadUrl(url);
        }
        view.findViewById(R.id.imgClose).setOnClickListener(v -> dismiss());
    }

    @Override
    protected int getGravity() {
        // Called from BaseDialogFragment.onStart, so the argument is read when the window is laid
        // out; missing arguments mean bottom.
        return getArguments() != null && getArguments().getBoolean("show_center") ? Gravity.CENTER : Gravity.BOTTOM;
    }
}
