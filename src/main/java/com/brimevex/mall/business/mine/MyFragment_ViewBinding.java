/*
 * Binds MyFragment's list, back-to-top label and float view under a root view the caller supplies,
 * and nulls them on unbind. Only the two-argument constructor exists, so the caller must pass the
 * fragment's root view.
 */
package com.brimevex.mall.business.mine;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.shoppingcat.awsl.R;

public class MyFragment_ViewBinding implements Unbinder {
  private MyFragment target;

  @UiThread
  public MyFragment_ViewBinding(MyFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.mBackTop = Utils.findRequiredViewAsType(source, com.brinotia.imui.R.id.back_top, "field 'mBackTop'", TextView.class);
    // floatView is kept as a plain View; MyFragment hands it to FloatManager in initFloatManager.
    target.floatView = Utils.findRequiredView(source, R.id.float_view, "field 'floatView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MyFragment target = this.target;
    // A second unbind throws; after the first one the fragment holds none of these views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.mBackTop = null;
    target.floatView = null;
  }
}
