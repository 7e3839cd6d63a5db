/*
 * Binds a sold-out cart row (type 2002): the image, the tagged title, the hint, the SKU text, two
 * price displays and an impression report. No checkbox or counter is bound. A shared find-same
 * listener reads the row's CartItem from the button tag and asks the fragment for similar goods.
 */
package com.brimevex.mall.business.shoppingcar.delegate;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solrato.base.view.GoodsImageView;
import com.solrato.libs.TextViewPlus;
import com.brimevex.mall.business.goods.entity.ShoppingCartResp;
import com.brimevex.mall.business.shoppingcar.ShoppingCarFragment;
import com.brimevex.mall.business.shoppingcar.model.CartItem;
import com.brimevex.mall.utils.ResourceUtils;
import com.brimevex.mall.utils.ImageLoader;
import com.report.ResImp;
import com.report.LinkReportUtils;
import com.report.ReportViewHelper;
import com.shoppingcat.awsl.R;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class GoodsSaleOutDelegate extends BaseCartDelegate<ShoppingCartResp.GoodsBean> {

    public GoodsSaleOutDelegate(ShoppingCarFragment fragment) {
        super(fragment);
    }


    @Override
    void cartConvert(ViewHolder holder, CartItem cartItem, ShoppingCartResp.GoodsBean data, int position) {
        GoodsImageView goodsImageView = (GoodsImageView) holder.getView(R.id.goods_img);
        ImageLoader.getInstance().loadImage(data.sku_thumb_url, goodsImageView);

        TextViewPlus goodsTitle = (TextViewPlus) holder.getView(com.brinotia.imui.R.id.goods_title);
        goodsTitle.setImgHeightInPx(data.getFrontTagHeight());
        goodsTitle.setTextWithTags(data.goods_name, data.getImgConfigs()); //设置商品名称

        // goods_price shows the ¥ sign, a space and the formatted show price; txtNormalPrice below
        // shows the same price through formatPriceWithSize.
        holder.setText(R.id.goods_hint, data.goods_hint)
                .setVisible(R.id.goods_hint, !TextUtils.isEmpty(data.goods_hint)) //有货 无货状态
                .setText(R.id.goods_sku, data.sku_desc)
                .setVisible(R.id.goods_sku, !TextUtils.isEmpty(data.sku_desc))
                .setText(R.id.goods_price, "\u00A5 " + ResourceUtils.formatPrice(data.getShowPrice())); //卖价

        // One listener instance serves every row; the row's CartItem rides in the button tag,
        // which must be set for each bind as the next line does.
        holder.setOnClickListener(R.id.goods_find_same, findSameClick);
        holder.setTag(R.id.goods_find_same, cartItem);

        TextView normalPrice = (TextView)holder.getView(R.id.txtNormalPrice);
        normalPrice.setText(ResourceUtils.formatPriceWithSize(11, data.getShowPrice()));
        // Each bind reports the row impression and attaches it to the row view through
        // ReportViewHelper.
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

    /**
     * Code 2002 selects item_car_goods_saleout in the base layout switch.
     */
    @Override
    int getCartItemType() {
        return 2002;
    }
}
