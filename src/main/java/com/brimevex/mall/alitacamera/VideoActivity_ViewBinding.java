/*
 * Connects VideoActivity's annotated fields and click handlers to the views under a given root.
 * The constructor finds each of six clickable views, casts it into the matching activity field,
 * keeps it in a private field and attaches a debouncing listener that calls the handler. The
 * progress bar and its label are only assigned. unbind reverses this and may be called only once.
 */
package com.brimevex.mall.alitacamera;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.brinotia.imui.R;

public class VideoActivity_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind, and also serves as the flag that rejects a second unbind.
   */
  private VideoActivity target;

  /**
   * These view references are kept separately because unbind nulls the activity fields before it
   * detaches listeners from these views.
   */
  private View viewClose;

  private View viewOverturn;

  private View viewFlashlight;

  private View viewRecordPreview;

  private View viewRecordAgain;

  private View viewVideoButton;

  @UiThread
  public VideoActivity_ViewBinding(VideoActivity target) {
    // Uses the window's decor view as the root, so lookups search the whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VideoActivity_ViewBinding(final VideoActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the given description if the id is absent, so a layout missing
    // any of these views breaks binding at once.
    view = Utils.findRequiredView(source, R.id.close, "field 'close' and method 'exitRecord'");
    target.close = Utils.castView(view, R.id.close, "field 'close'", ImageView.class);
    viewClose = view;
    // The debouncing listener drops taps that arrive before the previous one is released on the
    // next main-thread pass, so a quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.exitRecord(v);
      }
    });
    view = Utils.findRequiredView(source, com.shoppingcat.awsl.R.id.overturn, "field 'switchCamera' and method 'switchCamera'");
    target.switchCamera = Utils.castView(view, com.shoppingcat.awsl.R.id.overturn, "field 'switchCamera'", ImageView.class);
    viewOverturn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.switchCamera(v);
      }
    });
    view = Utils.findRequiredView(source, com.shoppingcat.awsl.R.id.flashlight, "field 'flashlight' and method 'flashLight'");
    target.flashlight = Utils.castView(view, com.shoppingcat.awsl.R.id.flashlight, "field 'flashlight'", ImageView.class);
    viewFlashlight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.flashLight(v);
      }
    });
    view = Utils.findRequiredView(source, com.shoppingcat.awsl.R.id.record_preview, "field 'record_preview' and method 'preview'");
    target.record_preview = Utils.castView(view, com.shoppingcat.awsl.R.id.record_preview, "field 'record_preview'", LinearLayout.class);
    viewRecordPreview = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.preview(v);
      }
    });
    view = Utils.findRequiredView(source, com.shoppingcat.awsl.R.id.record_again, "field 'record_again' and method 'recordAgain'");
    target.record_again = Utils.castView(view, com.shoppingcat.awsl.R.id.record_again, "field 'record_again'", LinearLayout.class);
    viewRecordAgain = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.recordAgain(v);
      }
    });
    view = Utils.findRequiredView(source, com.shoppingcat.awsl.R.id.video_button, "field 'video_button' and method 'clickButton'");
    target.video_button = Utils.castView(view, com.shoppingcat.awsl.R.id.video_button, "field 'video_button'", ImageView.class);
    viewVideoButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickButton(v);
      }
    });
    // These two have no listeners, so unbind only nulls their fields.
    target.progressBar = Utils.findRequiredViewAsType(source, com.shoppingcat.awsl.R.id.record_progress, "field 'progressBar'", ProgressBar.class);
    target.tv_progress = Utils.findRequiredViewAsType(source, com.shoppingcat.awsl.R.id.tv_progress, "field 'tv_progress'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoActivity target = this.target;
    // A second call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.close = null;
    target.switchCamera = null;
    target.flashlight = null;
    target.record_preview = null;
    target.record_again = null;
    target.video_button = null;
    target.progressBar = null;
    target.tv_progress = null;

    // Detaching the listeners lets go of the anonymous objects that refer to the activity.
    viewClose.setOnClickListener(null);
    viewClose = null;
    viewOverturn.setOnClickListener(null);
    viewOverturn = null;
    viewFlashlight.setOnClickListener(null);
    viewFlashlight = null;
    viewRecordPreview.setOnClickListener(null);
    viewRecordPreview = null;
    viewRecordAgain.setOnClickListener(null);
    viewRecordAgain = null;
    viewVideoButton.setOnClickListener(null);
    viewVideoButton = null;
  }
}
