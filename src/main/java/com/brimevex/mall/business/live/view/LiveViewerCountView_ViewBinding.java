/*
 * Generated ButterKnife binder for LiveViewerCountView that assigns the avatar, name and count
 * views found by id, and nulls them again on unbind.
 */
package com.brimevex.mall.business.live.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.shoppingcat.awsl.R;

public class LiveViewerCountView_ViewBinding implements Unbinder {
  private LiveViewerCountView target;

  @UiThread
  public LiveViewerCountView_ViewBinding(LiveViewerCountView target) {
    // The view is its own lookup source because its layout is inflated into it.
    this(target, target);
  }

  @UiThread
  public LiveViewerCountView_ViewBinding(LiveViewerCountView target, View source) {
    this.target = target;

    // A missing id or a wrong view type throws, naming the field in the message.
    target.liveIconIv = Utils.findRequiredViewAsType(source, R.id.live_icon_iv, "field 'liveIconIv'", ImageView.class);
    target.liveNameTv = Utils.findRequiredViewAsType(source, R.id.live_name_tv, "field 'liveNameTv'", TextView.class);
    target.liveCountTv = Utils.findRequiredViewAsType(source, R.id.live_count_tv, "field 'liveCountTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveViewerCountView target = this.target;
    // Refuses a second unbind once target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.liveIconIv = null;
    target.liveNameTv = null;
    target.liveCountTv = null;
  }
}
