package com.brimevex.mall.alitacamera;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.android.innoshortvideo.core.InnoMediaView.InnoMediaVideoView;
import com.shoppingcat.awsl.R;

/**
 * Fills the three annotated view fields of CameraImageActivity from a root view and clears them
 * again in unbind.
 */
public class CameraImageActivity_ViewBinding implements Unbinder {
  private CameraImageActivity target;

  @UiThread
  public CameraImageActivity_ViewBinding(CameraImageActivity target) {
    // Uses the window's decor view as root, so lookups search the whole layout set by
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CameraImageActivity_ViewBinding(CameraImageActivity target, View source) {
    this.target = target;

    // Each lookup fails with the quoted field name in the message when the view is missing or has
    // another type.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_photo, "field 'imageView'", InnoMediaVideoView.class);
    target.photo_confirm = Utils.findRequiredViewAsType(source, com.brinotia.imui.R.id.confirm, "field 'photo_confirm'", TextView.class);
    target.photo_retry = Utils.findRequiredViewAsType(source, R.id.retry, "field 'photo_retry'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CameraImageActivity target = this.target;
    // Clearing target first makes a second unbind fail instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.photo_confirm = null;
    target.photo_retry = null;
  }
}
