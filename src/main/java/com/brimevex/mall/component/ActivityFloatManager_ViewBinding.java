/*
 * Looks up the dead_line and id_layout_deedline_time views in source and stores them in the
 * target's deadLine and deedLineLayout fields; unbind sets both back to null.
 */
package com.brimevex.mall.component;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.shoppingcat.awsl.R;

public class ActivityFloatManager_ViewBinding implements Unbinder {
  private ActivityFloatManager target;

  @UiThread
  public ActivityFloatManager_ViewBinding(ActivityFloatManager target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if a view is absent or of the wrong type, and the quoted text
    // names the field in that error.
    target.deadLine = Utils.findRequiredViewAsType(source, R.id.dead_line, "field 'deadLine'", TextView.class);
    target.deedLineLayout = Utils.findRequiredViewAsType(source, R.id.id_layout_deedline_time, "field 'deedLineLayout'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ActivityFloatManager target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deadLine = null;
    target.deedLineLayout = null;
  }
}
