/*
 * Shows the heading row placed above the recommended goods, claiming cart rows of type 1003.
 */
package com.brimevex.mall.business.shoppingcar.delegate;

import com.brimevex.mall.business.shoppingcar.ShoppingCarFragment;
import com.brimevex.mall.business.shoppingcar.model.CartItem;
import com.zhy.adapter.recyclerview.base.ViewHolder;

/**
 * The title above the recommended goods.
 */
public class TitleRecommendDelegate extends BaseCartDelegate<String> {

    public TitleRecommendDelegate(ShoppingCarFragment fragment) {
        super(fragment);
    }

    @Override
    void cartConvert(ViewHolder holder, CartItem item, String title, int position) {
        // A null title shows as empty text instead of the word null.
        holder.setText(com.payPt.R.id.title, title == null ? "" : title);
    }

    @Override
    int getCartItemType() {
        // Same type CartDataTransform gives the title row of the first recommendation page.
        return 1003;
    }
}
