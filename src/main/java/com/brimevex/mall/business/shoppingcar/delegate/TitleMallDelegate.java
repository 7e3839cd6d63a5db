/*
 * Renders the store header row of the shopping cart: logo, name, a coupon entry and a select
 * checkbox. cartConvert stores the store's CartMall as the tag of the coupon and name views and
 * registers this delegate as their click listener. onClick reads the data back from the tapped
 * view and dispatches by view id to showCoupon or gotoMall.
 */
package com.brimevex.mall.business.shoppingcar.delegate;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.brinotia.imui.R;
import com.solrato.base.utils.CollectionUtils;
import com.brimevex.mall.business.goods.entity.ShoppingCartResp;
import com.brimevex.mall.business.goods.view.GoodsDetailsCouponView;
import com.brimevex.mall.business.shoppingcar.ShoppingCarFragment;
import com.brimevex.mall.business.shoppingcar.model.CartItem;
import com.brimevex.mall.scheme.PageRouter;
import com.brimevex.mall.utils.ImageLoader;
import com.zhy.adapter.recyclerview.base.ViewHolder;

/**
 * 店铺标题
 **/
public class TitleMallDelegate extends BaseCartDelegate<ShoppingCartResp.CartMall> implements View.OnClickListener {
    public TitleMallDelegate(ShoppingCarFragment fragment) {
        super(fragment);
    }

    /**
     * Binds one store row. Ids come from two different R classes, so each id must be looked up in
     * the class it is imported or qualified from.
     */
    @Override
    void cartConvert(ViewHolder holder, CartItem item, ShoppingCartResp.CartMall data, int position) {

        ImageView mallIcon = holder.getView(R.id.mall_icon);
        ImageLoader.getInstance().load(data.mall_logo, mallIcon);

        holder.setText(R.id.mall_name, data.mall_name);

        // 优惠券点击
        holder.setVisible(com.shoppingcat.awsl.R.id.coupon, !CollectionUtils.isEmpty(data.coupons));
        // The tags must be set on every bind, because onClick recovers the CartMall only from the
        // tapped view's tag and returns early when it is null.
        holder.setTag(com.shoppingcat.awsl.R.id.coupon, data);
        holder.setTag(R.id.mall_name, data);
        holder.setOnClickListener(com.shoppingcat.awsl.R.id.coupon, this);
        holder.setOnClickListener(R.id.mall_name, this);

        CheckBox checkBox = holder.getView(com.shoppingcat.awsl.R.id.mall_check);
        View spaceClick = holder.getView(com.shoppingcat.awsl.R.id.space_click);
        setCheckedChangeListener(checkBox, item);
        // The checkbox and the wider space_click area share item.checkEnable, so a disabled row
        // ignores taps on either of them.
        checkBox.setEnabled(item.checkEnable);
        spaceClick.setEnabled(item.checkEnable);
        spaceClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling by hand and then calling the inherited checkedClickListener makes a tap
                // on the spare area behave like a tap on the checkbox itself.
                checkBox.toggle();
                checkedClickListener.onClick(checkBox);
            }
        });

    }

    public void showCoupon(ShoppingCartResp.CartMall data) {
        // A store with no coupons opens no dialog, which matches the coupon view being hidden for
        // it in cartConvert.
        if (CollectionUtils.isEmpty(data.coupons)) {
            return;
        }
        GoodsDetailsCouponView couponView = new GoodsDetailsCouponView(fragment.getActivity(), data, page);
        couponView.show();
    }

    public void gotoMall(ShoppingCartResp.CartMall data) {
        // The mall id is passed as a string, together with isFromWebShop set to "true" and this
        // delegate's page.
        PageRouter.route("malls")
                .withId(data.getMall_id() + "")
                .withParam("isFromWebShop", "true")
                .withPage(page)
                .go(fragment.getContext());
    }

    @Override
    public void onClick(View v) {
        ShoppingCartResp.CartMall data = (ShoppingCartResp.CartMall) v.getTag();
        // A view without a tag, or a delegate without a fragment, makes the click do nothing.
        if (data == null || fragment == null) {
            return;
        }
        switch (v.getId()) {
            case com.shoppingcat.awsl.R.id.coupon:
                showCoupon(data);
                break;

            case R.id.mall_name:
                gotoMall(data);
                break;
        }
    }

    /**
     * Returns 1001, which differs from the 1002 and 3001 returned by the other delegates.
     */
    @Override
    int getCartItemType() {
        return 1001;
    }
}
