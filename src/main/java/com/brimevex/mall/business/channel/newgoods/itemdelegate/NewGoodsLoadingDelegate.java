/*
 * Handles list entries of view type 1 by inflating item_new_goods_loading. convert binds nothing,
 * so every such row shows the bare layout.
 */
package com.brimevex.mall.business.channel.newgoods.itemdelegate;

import com.brimevex.mall.entity.goodsentity.NewGradientPriceGoodsEntity;
import com.shoppingcat.awsl.R;
import com.zhy.adapter.recyclerview.base.ItemDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class NewGoodsLoadingDelegate implements ItemDelegate<NewGradientPriceGoodsEntity> {

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_new_goods_loading;
    }

    @Override
    public boolean isForViewType(NewGradientPriceGoodsEntity item, int position) {
        // Matches only type 1; types 0 and 2 go to the goods and empty delegates.
        return item.viewType ==  1;
    }

    @Override
    public void convert(ViewHolder holder, NewGradientPriceGoodsEntity item, int position) {

    }
}
