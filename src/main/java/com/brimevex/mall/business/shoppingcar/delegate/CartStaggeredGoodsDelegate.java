/*
 * Binds a recommended goods row of the cart list to its waterfall card view and reports an
 * impression of that goods. It claims rows of type 4001 through the shared cart delegate base.
 */
package com.brimevex.mall.business.shoppingcar.delegate;

import com.brimevex.mall.business.common.view.StaggeredGridItemView;
import com.brimevex.mall.business.shoppingcar.ShoppingCarFragment;
import com.brimevex.mall.business.shoppingcar.model.CartItem;
import com.brimevex.mall.entity.goodsentity.GeneralGoodsEntity;
import com.report.ResImp;
import com.zhy.adapter.recyclerview.base.ViewHolder;

/**
 * A recommended goods below the cart: a card of the waterfall.
 */
public class CartStaggeredGoodsDelegate extends BaseCartDelegate<GeneralGoodsEntity> {

    public CartStaggeredGoodsDelegate(ShoppingCarFragment fragment) {
        super(fragment);
    }

    @Override
    void cartConvert(ViewHolder holder, CartItem item, GeneralGoodsEntity goods, int position) {
        ((StaggeredGridItemView) holder.getConvertView()).setData(goods, page);
        // Reports with the posid set when the row was built, e.g. recommend.3 for the third goods
        // of the first page.
        reportResImp(new ResImp(goods.posid, goods.goods_id, null));
    }

    @Override
    int getCartItemType() {
        // Must match the type CartDataTransform gives recommended goods rows.
        return 4001;
    }
}
