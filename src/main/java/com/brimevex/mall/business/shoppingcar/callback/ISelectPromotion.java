/*
 * A single-method callback that hands the picked Promotion back to whoever registered it.
 */
package com.brimevex.mall.business.shoppingcar.callback;

import com.brimevex.mall.business.goods.entity.Promotion;

/**
 * A promotion was chosen (null: none).
 */
public interface ISelectPromotion {
    void onSelectPromotion(Promotion promotion);
}
