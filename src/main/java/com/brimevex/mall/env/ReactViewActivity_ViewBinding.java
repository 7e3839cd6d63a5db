/*
 * Attaches ReactViewActivity's three view fields and its refresh click handler to the views inside
 * a given source view. unbind reverses this by clearing the fields and the listener.
 */
package com.brimevex.mall.env;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.shoppingcat.awsl.R;

public class ReactViewActivity_ViewBinding implements Unbinder {
  private ReactViewActivity target;

  private View refreshView;

  @UiThread
  public ReactViewActivity_ViewBinding(final ReactViewActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup throws, naming the field, when the id is absent or the view has the wrong
    // type, instead of leaving the field null.
    target.reactEt = Utils.findRequiredViewAsType(source, R.id.react_et, "field 'reactEt'", EditText.class);
    view = Utils.findRequiredView(source, R.id.refresh_btn, "field 'refreshBtn' and method 'onClcikRequest'");
    target.refreshBtn = Utils.castView(view, R.id.refresh_btn, "field 'refreshBtn'", Button.class);
    // Kept so that unbind can detach the click listener afterwards.
    refreshView = view;
    // A debouncing listener collapses rapid repeated taps into one call of onClcikRequest.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClcikRequest();
      }
    });
    target.scrollview = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollview'", ScrollView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReactViewActivity target = this.target;
    // unbind works only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.reactEt = null;
    target.refreshBtn = null;
    target.scrollview = null;

    refreshView.setOnClickListener(null);
    refreshView = null;
  }
}
