/*
 * Tells recommended rows apart from other cart rows: only a CartItem whose type is 4001 counts, so
 * null and any other object give false.
 */
package com.brimevex.mall.business.shoppingcar;

import com.brimevex.mall.business.shoppingcar.model.CartItem;

/**
 * How the icard part reads the cart rows: the recommended goods are the rows of type 4001.
 */
public class CartFavDataAdapter {

    public boolean isRecommendGoods(Object row) {
        return row instanceof CartItem && ((CartItem) row).type == 4001;
    }
}
