/*
 * Binds an unavailable cart row (type 2004): the image, the tagged title and the hint, plus a
 * find-same button. The shared listener reads the row's CartItem from the button tag and asks the
 * fragment for similar goods. Each bind also reports an impression.
 */
package com.brimevex.mall.business.shoppingcar.delegate;

import android.text.TextUtils;
import android.view.View;

import com.solrato.base.view.GoodsImageView;
import com.solrato.libs.TextViewPlus;
import com.brimevex.mall.business.goods.entity.ShoppingCartResp;
import com.brimevex.mall.business.shoppingcar.ShoppingCarFragment;
import com.brimevex.mall.business.shoppingcar.model.CartItem;
import com.brimevex.mall.utils.ImageLoader;
import com.report.ResImp;
import com.report.LinkReportUtils;
import com.report.ReportViewHelper;
import com.shoppingcat.awsl.R;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class GoodsUnableDelegate extends BaseCartDelegate<ShoppingCartResp.GoodsBean> {

    public GoodsUnableDelegate(ShoppingCarFragment fragment) {
        super(fragment);
    }


    @Override
    void cartConvert(ViewHolder holder, CartItem cartItem, ShoppingCartResp.GoodsBean data, int position) {
        GoodsImageView goodsImageView = (GoodsImageView) holder.getView(R.id.goods_img);
        ImageLoader.getInstance().loadImage(data.sku_thumb_url, goodsImageView);
        TextViewPlus goodsTitle = (TextViewPlus) holder.getView(com.brinotia.imui.R.id.goods_title);
        goodsTitle.setImgHeightInPx(data.getFrontTagHeight());
        goodsTitle.setTextWithTags(data.goods_name, data.getImgConfigs());

        holder.setText(R.id.goods_hint, data.goods_hint) //有货 无货状态
                .setVisible(R.id.goods_hint, !TextUtils.isEmpty(data.goods_hint));

        // The shared listener relies on the tag set next; without it the click finds no CartItem
        // and does nothing.
        holder.setOnClickListener(R.id.goods_find_same, findSameClick);
        holder.setTag(R.id.goods_find_same, cartItem);
        ResImp goodsImp = new ResImp(data.posId, LinkReportUtils.formatGoodsId(data.goods_id), null);
        reportResImp(goodsImp);
        ReportViewHelper.bindResImp(goodsImp, holder.getConvertView());
    }


    /**
     * Ignores clicks whose tag is not a CartItem and skips the callback when no fragment is set.
     */
    View.OnClickListener findSameClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            Object data = v.getTag();
            if (data != null && data instanceof CartItem) {
                CartItem item = (CartItem) data;
                if (fragment != null) {
                    fragment.findSameGoods(item);
                }
            }

        }
    };

    @Override
    int getCartItemType() {
        // Code 2004 selects item_car_goods_unable in the base layout switch.
        return 2004;
    }
}
