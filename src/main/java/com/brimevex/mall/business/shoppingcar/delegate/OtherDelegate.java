/*
 * Fallback for rows whose type is 0: inflates item_car_other, stretches it across the full span
 * and binds no data. It implements ItemViewDelegate directly, bypassing BaseCartDelegate's layout
 * switch.
 */
package com.brimevex.mall.business.shoppingcar.delegate;

import com.brimevex.mall.business.shoppingcar.model.CartItem;
import com.shoppingcat.awsl.R;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.utils.WrapperUtils;

/**
 * 默认处理Delegate
 */
public class OtherDelegate implements ItemViewDelegate<CartItem> {

    @Override
    public boolean isForViewType(CartItem cartItem, int i) {
        return cartItem.type == 0;
    }

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_car_other;
    }

    @Override
    public void convert(ViewHolder viewHolder, CartItem cartItem, int i) {
        WrapperUtils.setFullSpan(viewHolder);
    }
}
