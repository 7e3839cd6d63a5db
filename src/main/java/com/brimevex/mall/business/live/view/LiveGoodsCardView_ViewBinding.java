/*
 * Connects LiveGoodsCardView's @BindView fields to views in its layout for ButterKnife. The
 * constructor looks up each id in the source view and assigns the result to the matching field;
 * unbind sets them all back to null. findRequiredViewAsType throws if an id is missing or the view
 * has the wrong type, so the layout and the field types must agree.
 */
package com.brimevex.mall.business.live.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.shoppingcat.awsl.R;

public class LiveGoodsCardView_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the bindings as cleared.
   */
  private LiveGoodsCardView target;

  @UiThread
  public LiveGoodsCardView_ViewBinding(LiveGoodsCardView target) {
    // The one-argument form searches the card itself, which matches ButterKnife.bind(this) in
    // LiveGoodsCardView.
    this(target, target);
  }

  @UiThread
  public LiveGoodsCardView_ViewBinding(LiveGoodsCardView target, View source) {
    this.target = target;

    // The quoted text names the field in the error thrown if the lookup fails.
    target.goodsIconIv = Utils.findRequiredViewAsType(source, R.id.goods_icon_iv, "field 'goodsIconIv'", ImageView.class);
    target.liveGoodsIndexTv = Utils.findRequiredViewAsType(source, R.id.live_goods_index_tv, "field 'liveGoodsIndexTv'", TextView.class);
    target.goodsNameTv = Utils.findRequiredViewAsType(source, R.id.goods_name_tv, "field 'goodsNameTv'", TextView.class);
    target.goodsPriceTv = Utils.findRequiredViewAsType(source, R.id.goods_price_tv, "field 'goodsPriceTv'", TextView.class);
    target.liveStatusIv = Utils.findRequiredViewAsType(source, R.id.live_status_iv, "field 'liveStatusIv'", ImageView.class);
    target.liveStatusTv = Utils.findRequiredViewAsType(source, R.id.live_status_tv, "field 'liveStatusTv'", TextView.class);
    target.liveStatusLl = Utils.findRequiredViewAsType(source, R.id.live_status_ll, "field 'liveStatusLl'", LinearLayout.class);
    target.liveStatusFl = Utils.findRequiredViewAsType(source, R.id.live_price_status_fl, "field 'liveStatusFl'", FrameLayout.class);
    target.liveSaleLl = Utils.findRequiredViewAsType(source, R.id.live_sale_ll, "field 'liveSaleLl'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveGoodsCardView target = this.target;
    // A second unbind throws instead of silently repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields are nulled, so any later unbind call fails at the
    // check above.
    this.target = null;

    target.goodsIconIv = null;
    target.liveGoodsIndexTv = null;
    target.goodsNameTv = null;
    target.goodsPriceTv = null;
    target.liveStatusIv = null;
    target.liveStatusTv = null;
    target.liveStatusLl = null;
    target.liveStatusFl = null;
    target.liveSaleLl = null;
  }
}
