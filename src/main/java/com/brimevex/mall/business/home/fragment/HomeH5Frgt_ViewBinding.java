/*
 * Connects HomeH5Frgt's title view and web view wrapper to views found under source by their ids,
 * and unbind clears both fields again. A missing view throws from findRequiredViewAsType, and a
 * second unbind throws IllegalStateException.
 */
package com.brimevex.mall.business.home.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brimevex.mall.business.home.view.WebViewWrapper;
import com.brimevex.mall.view.title.MTTitleView;

public class HomeH5Frgt_ViewBinding implements Unbinder {
  private HomeH5Frgt target;

  @UiThread
  public HomeH5Frgt_ViewBinding(HomeH5Frgt target, View source) {
    this.target = target;

    target.mtTitleView = Utils.findRequiredViewAsType(source, 2131428220, "field 'mtTitleView'", MTTitleView.class);
    target.webViewWrapper = Utils.findRequiredViewAsType(source, 2131429314, "field 'webViewWrapper'", WebViewWrapper.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeH5Frgt target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled before the fields, so a repeated call fails at the check above.
    this.target = null;

    target.mtTitleView = null;
    target.webViewWrapper = null;
  }
}
