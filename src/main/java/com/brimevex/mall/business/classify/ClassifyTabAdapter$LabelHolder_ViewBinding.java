/*
 * Attaches a LabelHolder to the views in its inflated row. The constructor finds the tab-name
 * TextView and the underline view and stores them on the holder, and it fails if either id is
 * missing or has the wrong type. unbind clears both fields and may run only once.
 */
package com.brimevex.mall.business.classify;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.shoppingcat.awsl.R;

public class ClassifyTabAdapter$LabelHolder_ViewBinding implements Unbinder {
  private ClassifyTabAdapter.LabelHolder target;

  @UiThread
  public ClassifyTabAdapter$LabelHolder_ViewBinding(ClassifyTabAdapter.LabelHolder target,
      View source) {
    this.target = target;

    target.tabName = Utils.findRequiredViewAsType(source, R.id.classify_tab_name_tv, "field 'tabName'", TextView.class);
    target.lineView = Utils.findRequiredView(source, R.id.classify_tab_line, "field 'lineView'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ClassifyTabAdapter.LabelHolder target = this.target;
    // target is nulled before the fields are cleared, so a second unbind always throws instead of
    // clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabName = null;
    target.lineView = null;
  }
}
