/*
 * ButterKnife binding for BrowserActivity. It assigns the web view wrapper (browser_sv) and the
 * title view (title_view) and attaches no listeners. unbind clears both fields and may run only
 * once.
 */
package com.brimevex.mall.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brimevex.mall.app.R;
import com.brimevex.mall.business.home.view.WebViewWrapper;
import com.brimevex.mall.view.title.MTTitleView;

public class BrowserActivity_ViewBinding implements Unbinder {
    private BrowserActivity target;

    @UiThread
    public BrowserActivity_ViewBinding(BrowserActivity target) {
        // The window decor view is the search root, so the content view must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BrowserActivity_ViewBinding(BrowserActivity target, View source) {
        this.target = target;

        // Throws when browser_sv is missing or is not a WebViewWrapper.
        target.webViewWrapper = Utils.findRequiredViewAsType(source, R.id.browser_sv, "field 'webViewWrapper'", WebViewWrapper.class);
        target.mtTitleView = Utils.findRequiredViewAsType(source, R.id.title_view, "field 'mtTitleView'", MTTitleView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        BrowserActivity target = this.target;
        // The nulled target marks the binding as spent, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.webViewWrapper = null;
        target.mtTitleView = null;
    }
}
