/*
 * Connects DiscountDialogView's discountContainerLayout field to the view with that id, which
 * ButterKnife.bind(this) in DiscountDialogView uses. unbind sets the field back to null, and it
 * can run only once.
 */
package com.brimevex.mall.business.shoppingcar.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.shoppingcat.awsl.R;

public class DiscountDialogView_ViewBinding implements Unbinder {
  private DiscountDialogView target;

  @UiThread
  public DiscountDialogView_ViewBinding(DiscountDialogView target) {
    // The view is its own root, so it serves as both the target and the view the search starts
    // from.
    this(target, target);
  }

  @UiThread
  public DiscountDialogView_ViewBinding(DiscountDialogView target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is not a LinearLayout, so a
    // bound field is never left null.
    target.discountContainerLayout = Utils.findRequiredViewAsType(source, R.id.discountContainerLayout, "field 'discountContainerLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DiscountDialogView target = this.target;
    // The target is cleared before the field is, so a second unbind finds null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.discountContainerLayout = null;
  }
}
