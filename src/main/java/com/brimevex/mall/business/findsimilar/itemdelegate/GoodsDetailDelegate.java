/*
 * Binds a cart line to the header card of the find-similar list as view type 1, the same number
 * SimilarDataTransform gives that row.
 */
package com.brimevex.mall.business.findsimilar.itemdelegate;

import android.widget.ImageView;

import com.brimevex.mall.business.goods.entity.ShoppingCartResp;
import com.brimevex.mall.utils.ImageLoader;
import com.brimevex.mall.utils.ResourceUtils;
import com.shoppingcat.awsl.R;
import com.zhy.adapter.recyclerview.base.ViewHolder;

/**
 * The card of the goods the page looks from: picture, name, sku and price.
 */
public class GoodsDetailDelegate extends BaseSimilarDelegate<ShoppingCartResp.GoodsBean> {

    @Override
    public int getItemViewType() {
        return 1;
    }

    @Override
    public void bind(ViewHolder holder, ShoppingCartResp.GoodsBean goods, int position) {
        ImageLoader.getInstance().loadImage(goods.sku_thumb_url, (ImageView) holder.getView(R.id.similar_goods_img));
        holder.setText(R.id.similar_goods_name, ResourceUtils.formatText(goods.goods_name))
                .setText(R.id.similar_goods_sku, ResourceUtils.formatText(goods.sku_desc))
                .setText(R.id.similar_goods_price, "¥" + ResourceUtils.formatPrice(goods.getShowPrice()));
    }
}
