/*
 * Generated ButterKnife binder that looks up each bound child of LiveGoodsMiddleCardView by id,
 * assigns it to the matching field, and clears those fields again on unbind.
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

public class LiveGoodsMiddleCardView_ViewBinding implements Unbinder {
  private LiveGoodsMiddleCardView target;

  @UiThread
  public LiveGoodsMiddleCardView_ViewBinding(LiveGoodsMiddleCardView target) {
    // Uses the view itself as the lookup source, since the card layout is inflated directly into
    // it.
    this(target, target);
  }

  @UiThread
  public LiveGoodsMiddleCardView_ViewBinding(LiveGoodsMiddleCardView target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is not of the requested type; the quoted
    // field name appears in that error.
    target.goodsIconIv = Utils.findRequiredViewAsType(source, R.id.goods_icon_iv, "field 'goodsIconIv'", ImageView.class);
    target.liveGoodsIndexTv = Utils.findRequiredViewAsType(source, R.id.live_goods_index_tv, "field 'liveGoodsIndexTv'", TextView.class);
    target.goodsPriceTv = Utils.findRequiredViewAsType(source, R.id.live_price_tv, "field 'goodsPriceTv'", TextView.class);
    target.liveStatusIv = Utils.findRequiredViewAsType(source, R.id.live_status_iv, "field 'liveStatusIv'", ImageView.class);
    target.liveStatusTv = Utils.findRequiredViewAsType(source, R.id.live_status_tv, "field 'liveStatusTv'", TextView.class);
    target.closeView = Utils.findRequiredViewAsType(source, R.id.close_iv, "field 'closeView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveGoodsMiddleCardView target = this.target;
    // A second unbind fails here, because the target reference is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the view's references to its child views.
    target.goodsIconIv = null;
    target.liveGoodsIndexTv = null;
    target.goodsPriceTv = null;
    target.liveStatusIv = null;
    target.liveStatusTv = null;
    target.closeView = null;
  }
}
