/*
 * Binds MainActivity's bottom tab bar and status-bar view, searching from the window's decor view,
 * and clears both on unbind.
 */
package com.brimevex.mall.business.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solrato.base.view.TabNavView;
import com.shoppingcat.awsl.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.bottomNav = Utils.findRequiredViewAsType(source, R.id.bottom_nav, "field 'bottomNav'", TabNavView.class);
    // Found without a type cast, so statusBarView is held as a plain View.
    target.statusBarView = Utils.findRequiredView(source, com.brinotia.imui.R.id.status_bar_view, "field 'statusBarView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws because the target is already gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bottomNav = null;
    target.statusBarView = null;
  }
}
