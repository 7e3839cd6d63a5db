/*
 * Binds the four views PlayerController uses by looking each id up under a root view and casting
 * it to the field's type, then clears them again on unbind. The one-argument constructor searches
 * the controller itself, which holds its own inflated layout.
 */
package com.brimevex.mall.business.live.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.shoppingcat.awsl.R;

public class PlayerController_ViewBinding implements Unbinder {
  private PlayerController target;

  @UiThread
  public PlayerController_ViewBinding(PlayerController target) {
    this(target, target);
  }

  @UiThread
  public PlayerController_ViewBinding(PlayerController target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type; the quoted field name
    // only labels that error.
    target.playControlButton = Utils.findRequiredViewAsType(source, R.id.play_control_button, "field 'playControlButton'", ImageView.class);
    target.curDuration = Utils.findRequiredViewAsType(source, com.brinotia.imui.R.id.cur_duration, "field 'curDuration'", TextView.class);
    target.playerProgress = Utils.findRequiredViewAsType(source, com.brinotia.imui.R.id.player_progress, "field 'playerProgress'", SeekBar.class);
    target.totalDuration = Utils.findRequiredViewAsType(source, com.brinotia.imui.R.id.total_duration, "field 'totalDuration'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlayerController target = this.target;
    // A second unbind throws because the first call drops the target; the fields are nulled so the
    // controller no longer holds its views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.playControlButton = null;
    target.curDuration = null;
    target.playerProgress = null;
    target.totalDuration = null;
  }
}
