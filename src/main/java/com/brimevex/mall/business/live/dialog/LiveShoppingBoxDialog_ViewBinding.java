/*
 * Connects the dialog's two bound fields to views found by id and clears them again on unbind.
 */
package com.brimevex.mall.business.live.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brimevex.mall.business.live.view.CornerFrameLayout;
import com.shoppingcat.awsl.R;

public class LiveShoppingBoxDialog_ViewBinding implements Unbinder {
  private LiveShoppingBoxDialog target;

  @UiThread
  public LiveShoppingBoxDialog_ViewBinding(LiveShoppingBoxDialog target) {
    // Without a view argument, views are looked up under the dialog window's decor view, so
    // content must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LiveShoppingBoxDialog_ViewBinding(LiveShoppingBoxDialog target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has a different type.
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.goods_box_root_fl, "field 'rootLayout'", RecyclerView.class);
    target.goodsBoxContainer = Utils.findRequiredViewAsType(source, R.id.goods_box_container, "field 'goodsBoxContainer'", CornerFrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveShoppingBoxDialog target = this.target;
    // A second unbind throws because target was cleared by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rootLayout = null;
    target.goodsBoxContainer = null;
  }
}
