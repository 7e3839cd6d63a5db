/*
 * Connects CartBottomHelper's annotated fields to views in the inflated layout and routes three
 * clicks to its methods through ButterKnife's debouncing listener. unbind reverses this by
 * clearing the fields and listeners, and it may run only once.
 */
package com.brimevex.mall.business.shoppingcar.helper;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.shoppingcat.awsl.R;

public class CartBottomHelper_ViewBinding implements Unbinder {
  private CartBottomHelper target;

  private View bottomAllCheckView;

  private View submitBtnView;

  private View spaceClickView;

  /**
   * Each required view is looked up in source. The description strings name the field and method
   * that need the view, and they appear in the error if the view is missing or has the wrong type.
   */
  @UiThread
  public CartBottomHelper_ViewBinding(final CartBottomHelper target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.bottom_all_check, "field 'bottomAllCheck' and method 'allCheckedChanged'");
    target.bottomAllCheck = Utils.castView(view, R.id.bottom_all_check, "field 'bottomAllCheck'", CheckBox.class);
    bottomAllCheckView = view;
    // DebouncingOnClickListener drops clicks that follow one another too quickly, so rapid taps on
    // select-all are not all forwarded.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // castParam ensures that the clicked view is passed to allCheckedChanged as a CheckBox.
        target.allCheckedChanged(Utils.castParam(p0, "doClick", 0, "allCheckedChanged", 0, CheckBox.class));
      }
    });
    target.bottomLabel = Utils.findRequiredViewAsType(source, R.id.bottom_label, "field 'bottomLabel'", TextView.class);
    target.bottomGroupN = Utils.findRequiredViewAsType(source, R.id.bottom_group_n, "field 'bottomGroupN'", LinearLayout.class);
    target.bottomLayout = Utils.findRequiredViewAsType(source, R.id.bottom_layout, "field 'bottomLayout'", ConstraintLayout.class);
    target.totalPrice = Utils.findRequiredViewAsType(source, R.id.total_price, "field 'totalPrice'", TextView.class);
    target.discountPrice = Utils.findRequiredViewAsType(source, R.id.discount_price, "field 'discountPrice'", TextView.class);
    target.discountLayout = Utils.findRequiredViewAsType(source, R.id.discountLayout, "field 'discountLayout'", LinearLayout.class);
    target.priceLayout = Utils.findRequiredViewAsType(source, R.id.priceLayout, "field 'priceLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.submit_btn, "field 'submitBtn' and method 'gotoPay'");
    target.submitBtn = Utils.castView(view, R.id.submit_btn, "field 'submitBtn'", Button.class);
    submitBtnView = view;
    // Debouncing here keeps a quick double tap from calling gotoPay twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gotoPay();
      }
    });
    // space_click has no field, so only the view is kept so that its listener can be removed in
    // unbind.
    view = Utils.findRequiredView(source, R.id.space_click, "method 'onViewClicked'");
    spaceClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CartBottomHelper target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bottomAllCheck = null;
    target.bottomLabel = null;
    target.bottomGroupN = null;
    target.bottomLayout = null;
    target.totalPrice = null;
    target.discountPrice = null;
    target.discountLayout = null;
    target.priceLayout = null;
    target.submitBtn = null;

    // Listeners are detached before the view references are dropped, so the views no longer hold
    // callbacks into the helper.
    bottomAllCheckView.setOnClickListener(null);
    bottomAllCheckView = null;
    submitBtnView.setOnClickListener(null);
    submitBtnView = null;
    spaceClickView.setOnClickListener(null);
    spaceClickView = null;
  }
}
