/*
 * Handles list entries of view type 2 by inflating item_new_goods_empty. convert binds nothing, so
 * every such row looks the same.
 */
package com.brimevex.mall.business.channel.newgoods.itemdelegate;

import com.brimevex.mall.entity.goodsentity.NewGradientPriceGoodsEntity;
import com.shoppingcat.awsl.R;
import com.zhy.adapter.recyclerview.base.ItemDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class NewGoodsEmptyDelegate implements ItemDelegate<NewGradientPriceGoodsEntity> {

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_new_goods_empty;
    }

    @Override
    public boolean isForViewType(NewGradientPriceGoodsEntity item, int position) {
        // Matches only type 2; types 0 and 1 go to the goods and loading delegates.
        return item.viewType == 2;
    }

    @Override
    public void convert(ViewHolder holder, NewGradientPriceGoodsEntity item, int position) {

    }
}
