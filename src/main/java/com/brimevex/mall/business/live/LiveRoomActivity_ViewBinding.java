/*
 * Connects LiveRoomActivity's fields and its onClick handler to views found under a given root
 * view. The constructor looks up each id, casts the view to the field's declared type and assigns
 * it to the activity. For clickable ids it also installs a debounced listener that forwards to
 * target.onClick, and it keeps the view so the listener can be removed later. unbind undoes all of
 * this once: it clears the activity's fields, detaches every listener and drops its own
 * references. Construction runs on the UI thread, after the activity's layout is in place.
 */
package com.brimevex.mall.business.live;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.inno.videoplayer.AliPlayerView;
import com.brimevex.mall.business.live.view.ClickLikeView;
import com.brimevex.mall.business.live.view.LiveViewerCountView;
import com.brimevex.mall.business.live.view.PlayerController;
import com.brimevex.mall.view.RatioImageView;
import com.shoppingcat.awsl.R;

/**
 * One instance binds one activity, and it cannot be reused after unbind.
 */
public class LiveRoomActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value marks a binding that has already
   * been undone.
   */
  private LiveRoomActivity target;

  /**
   * These views are kept only so unbind can remove the click listeners attached to them. The
   * activity's own fields are cleared separately.
   */
  private View shoppingBagTvView;
  private View clickLikeIvView;
  private View shareIvView;
  private View talkTvView;
  private View backTvView;
  private View moreIvView;
  private View floatResourceIvView;
  private View sendTvView;
  private View shoppingBagIcView;
  private View closePageIvView;
  private View topClickView;

  /**
   * Binds against the activity's decor view, so every id is searched in the whole window content;
   * the content view must already be set.
   */
  @UiThread
  public LiveRoomActivity_ViewBinding(LiveRoomActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup uses the required variants, which throw an IllegalStateException quoting the
   * description string when an id is missing. A single absent view therefore stops the whole
   * binding.
   */
  @UiThread
  public LiveRoomActivity_ViewBinding(final LiveRoomActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.live_shopping_bag_tv, "field 'liveShoppingBagTv' and method 'onClick'");
    target.liveShoppingBagTv = Utils.castView(view, R.id.live_shopping_bag_tv, "field 'liveShoppingBagTv'", TextView.class);
    shoppingBagTvView = view;
    // DebouncingOnClickListener filters clicks that arrive in quick succession before forwarding
    // to target.onClick, so a fast double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The same steps repeat for each clickable field: find the view, cast it into the field type,
    // keep it in a local field and attach a forwarding listener.
    view = Utils.findRequiredView(source, R.id.live_click_like_iv, "field 'liveClickLikeIv' and method 'onClick'");
    target.liveClickLikeIv = Utils.castView(view, R.id.live_click_like_iv, "field 'liveClickLikeIv'", ImageView.class);
    clickLikeIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.live_share_iv, "field 'liveShareIv' and method 'onClick'");
    target.liveShareIv = Utils.castView(view, R.id.live_share_iv, "field 'liveShareIv'", ImageView.class);
    shareIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.live_talk_tv, "field 'liveTalkTv' and method 'onClick'");
    target.liveTalkTv = Utils.castView(view, R.id.live_talk_tv, "field 'liveTalkTv'", TextView.class);
    talkTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.live_back_tv, "field 'liveBackTv' and method 'onClick'");
    target.liveBackTv = Utils.castView(view, R.id.live_back_tv, "field 'liveBackTv'", TextView.class);
    backTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Non-clickable fields use findRequiredViewAsType, which does the lookup and the cast in one
    // call and keeps no view reference here.
    target.likeView = Utils.findRequiredViewAsType(source, R.id.like_view, "field 'likeView'", ClickLikeView.class);
    view = Utils.findRequiredView(source, R.id.live_more_iv, "field 'liveMoreIv' and method 'onClick'");
    target.liveMoreIv = Utils.castView(view, R.id.live_more_iv, "field 'liveMoreIv'", ImageView.class);
    moreIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.liveRightCloseLayout = Utils.findRequiredViewAsType(source, R.id.live_right_close_fl, "field 'liveRightCloseLayout'", FrameLayout.class);
    target.clickLikeCountTv = Utils.findRequiredViewAsType(source, R.id.live_click_like_count_tv, "field 'clickLikeCountTv'", TextView.class);
    target.clickLikeContainer = Utils.findRequiredViewAsType(source, R.id.live_click_like_fl, "field 'clickLikeContainer'", FrameLayout.class);
    // All listeners forward to the single onClick method, which has to tell the views apart by the
    // View it receives.
    view = Utils.findRequiredView(source, R.id.live_float_resource_iv, "field 'floatResourceView' and method 'onClick'");
    target.floatResourceView = Utils.castView(view, R.id.live_float_resource_iv, "field 'floatResourceView'", ImageView.class);
    floatResourceIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.liveCountView = Utils.findRequiredViewAsType(source, R.id.live_nick_tv, "field 'liveCountView'", LiveViewerCountView.class);
    // This id comes from a different resource class than the others, so the layout must contain
    // the view under that module's id.
    target.floatContainer = Utils.findRequiredViewAsType(source, com.brinotia.imui.R.id.float_container, "field 'floatContainer'", RelativeLayout.class);
    target.liveCurrentTalkGoods = Utils.findRequiredViewAsType(source, R.id.live_current_talk_goods, "field 'liveCurrentTalkGoods'", RelativeLayout.class);
    target.liveUserMessageRv = Utils.findRequiredViewAsType(source, R.id.live_user_message_rv, "field 'liveUserMessageRv'", RecyclerView.class);
    target.liveMessageParentView = Utils.findRequiredViewAsType(source, R.id.live_message_rl, "field 'liveMessageParentView'", RelativeLayout.class);
    // The player view is bound like any other field; this binding gives it no listener and no
    // lifecycle handling.
    target.livePlayer = Utils.findRequiredViewAsType(source, R.id.live_player, "field 'livePlayer'", AliPlayerView.class);
    target.liveTopCoverLayout = Utils.findRequiredViewAsType(source, R.id.live_top_cover_fl, "field 'liveTopCoverLayout'", FrameLayout.class);
    target.editText = Utils.findRequiredViewAsType(source, R.id.live_input_et, "field 'editText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.live_send_tv, "field 'liveSendTv' and method 'onClick'");
    target.liveSendTv = Utils.castView(view, R.id.live_send_tv, "field 'liveSendTv'", TextView.class);
    sendTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.liveInputLl = Utils.findRequiredViewAsType(source, R.id.live_input_ll, "field 'liveInputLl'", LinearLayout.class);
    target.pageStatusView = Utils.findRequiredViewAsType(source, R.id.page_status_tv, "field 'pageStatusView'", TextView.class);
    target.errorTipView = Utils.findRequiredViewAsType(source, R.id.live_error_tip_tv, "field 'errorTipView'", TextView.class);
    target.playerController = Utils.findRequiredViewAsType(source, R.id.player_controller, "field 'playerController'", PlayerController.class);
    target.horGoodsListView = Utils.findRequiredViewAsType(source, R.id.hor_goods_list_view, "field 'horGoodsListView'", RecyclerView.class);
    // castView checks the found view against RatioImageView; if the layout holds a different type,
    // it raises an error naming this field.
    view = Utils.findRequiredView(source, R.id.live_shopping_bag_ic, "field 'bagIconView' and method 'onClick'");
    target.bagIconView = Utils.castView(view, R.id.live_shopping_bag_ic, "field 'bagIconView'", RatioImageView.class);
    shoppingBagIcView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // This view and the next one are bound only for clicks. No activity field receives them, so
    // unbind just removes their listeners.
    view = Utils.findRequiredView(source, R.id.live_close_page_iv, "method 'onClick'");
    closePageIvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.live_top_click, "method 'onClick'");
    topClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Subclasses that override this must call the super method so these bindings are still cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    LiveRoomActivity target = this.target;
    // A second call finds target null and throws, so callers must unbind exactly once.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Cleared before the fields, so the instance reads as unbound while the remaining steps work
    // through the local copy.
    this.target = null;

    // Nulling the activity's fields drops its references to views of the old layout.
    target.liveShoppingBagTv = null;
    target.liveClickLikeIv = null;
    target.liveShareIv = null;
    target.liveTalkTv = null;
    target.liveBackTv = null;
    target.likeView = null;
    target.liveMoreIv = null;
    target.liveRightCloseLayout = null;
    target.clickLikeCountTv = null;
    target.clickLikeContainer = null;
    target.floatResourceView = null;
    target.liveCountView = null;
    target.floatContainer = null;
    target.liveCurrentTalkGoods = null;
    target.liveUserMessageRv = null;
    target.liveMessageParentView = null;
    target.livePlayer = null;
    target.liveTopCoverLayout = null;
    target.editText = null;
    target.liveSendTv = null;
    target.liveInputLl = null;
    target.pageStatusView = null;
    target.errorTipView = null;
    target.playerController = null;
    target.horGoodsListView = null;
    target.bagIconView = null;

    // Each listener is removed before its stored view is dropped, so the views no longer hold
    // listeners that refer to the activity.
    shoppingBagTvView.setOnClickListener(null);
    shoppingBagTvView = null;
    clickLikeIvView.setOnClickListener(null);
    clickLikeIvView = null;
    shareIvView.setOnClickListener(null);
    shareIvView = null;
    talkTvView.setOnClickListener(null);
    talkTvView = null;
    backTvView.setOnClickListener(null);
    backTvView = null;
    moreIvView.setOnClickListener(null);
    moreIvView = null;
    floatResourceIvView.setOnClickListener(null);
    floatResourceIvView = null;
    sendTvView.setOnClickListener(null);
    sendTvView = null;
    shoppingBagIcView.setOnClickListener(null);
    shoppingBagIcView = null;
    closePageIvView.setOnClickListener(null);
    closePageIvView = null;
    topClickView.setOnClickListener(null);
    topClickView = null;
  }
}
