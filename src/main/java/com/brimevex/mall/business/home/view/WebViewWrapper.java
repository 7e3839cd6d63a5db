/*
 * Holds a page's MTWebView inside this frame layout. The web view is built right away by the url
 * constructor, or later by the first initByUrl or loadUrl on a wrapper inflated from XML.
 * initByUrl makes a new web view only while there is none or the current one reports itself
 * released; it attaches the download handler and adds the view at full size. loadUrl creates the
 * web view on demand and then loads through loadUrlWithState. setContentTopOffset moves the web
 * view down through the wrapper's top padding.
 */
package com.brimevex.mall.business.home.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.smtt.sdk.DownloadListener;

/**
 * Holds the MTWebView of a page (inflated from XML, or built in code) and sets what every page
 * needs on it: download links are handed on (to the page's activity when it is an
 * android.webkit.DownloadListener, else to ACTION_VIEW).
 */
public class WebViewWrapper extends FrameLayout {
    private MTWebView mtWebView;

    public WebViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewWrapper(Context context, String url) {
        super(context);
        initByUrl(url);
    }

    /**
     * Creates the MTWebView of the page, once; every url gets the same kind of web view.
     */
    public void initByUrl(String url) {
        // The url argument chooses nothing here. A live web view makes this call a no-op; a
        // released one is replaced.
        if (mtWebView != null && !mtWebView.isReleased()) {
            return;
        }
        mtWebView = new MTWebView(getContext());
        mtWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // The context returned by getRealContext decides where the download goes: a
                // listening context receives every argument unchanged.
                Context context = mtWebView.getRealContext();
                if (context instanceof android.webkit.DownloadListener) {
                    ((android.webkit.DownloadListener) context).onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK is added because the context here need not be an activity, and starting
                // an activity from a non-activity context requires that flag.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        addView(mtWebView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public MTWebView getMtWebView() {
        return mtWebView;
    }

    public void loadUrl(String url) {
        if (mtWebView == null) {
            initByUrl(url);
        }
        mtWebView.loadUrlWithState(url);
    }

    /**
     * Space above the page, e.g. for a title bar laid over this wrapper.
     */
    public void setContentTopOffset(int offset) {
        // Padding is set only when the offset changes, so repeated calls with the same value do
        // not trigger a new layout.
        if (getPaddingTop() != offset) {
            setPadding(getPaddingLeft(), offset, getPaddingRight(), getPaddingBottom());
        }
    }
}
