/*
 * Binds a type 2003 cart row, whose SKU must be chosen again. It shows the image, the tagged
 * title, the hint and a reselect prompt with the spec key. Its goods_find_same button asks the
 * fragment to change the SKU and reports click.replace.sku, rather than searching for similar
 * goods.
 */
package com.brimevex.mall.business.shoppingcar.delegate;

import android.text.TextUtils;
import android.view.View;

import com.solrato.base.view.GoodsImageView;
import com.solrato.libs.TextViewPlus;
import com.brimevex.mall.business.common.widget.OnMultiClickListener;
import com.brimevex.mall.business.goods.entity.ShoppingCartResp;
import com.brimevex.mall.business.shoppingcar.ShoppingCarFragment;
import com.brimevex.mall.business.shoppingcar.model.CartItem;
import com.brimevex.mall.utils.ReportDataUtils;
import com.brimevex.mall.utils.ImageLoader;
import com.report.ResImp;
import com.report.LinkReportUtils;
import com.report.ReportViewHelper;
import com.shoppingcat.awsl.R;
import com.zhy.adapter.recyclerview.base.ViewHolder;

/**
 * 有货，sku 状态
 */
public class GoodsSkuOutDelegate extends BaseCartDelegate<ShoppingCartResp.GoodsBean> {

    public GoodsSkuOutDelegate(ShoppingCarFragment fragment) {
        super(fragment);
    }


    @Override
    void cartConvert(ViewHolder holder, final CartItem cartItem, ShoppingCartResp.GoodsBean data, int position) {

        GoodsImageView goodsImageView = (GoodsImageView) holder.getView(R.id.goods_img);
        ImageLoader.getInstance().loadImage(data.sku_thumb_url, goodsImageView);

        TextViewPlus goodsTitle = (TextViewPlus) holder.getView(com.brinotia.imui.R.id.goods_title);
        goodsTitle.setImgHeightInPx(data.getFrontTagHeight());
        goodsTitle.setTextWithTags(data.goods_name, data.getImgConfigs());

        // A null sku_spec_key is shown as empty, leaving only the prompt text.
        holder.setText(R.id.goods_hint, data.goods_hint) //有货 无货状态
                .setVisible(R.id.goods_hint, !TextUtils.isEmpty(data.goods_hint))
                .setText(R.id.goods_sku, "请重新选择 " + (data.sku_spec_key == null ? "" : data.sku_spec_key));

        // A new listener is made per bind so it captures this row's cartItem and data; unlike the
        // sale-out and unavailable rows, no view tag is involved.
        holder.setOnClickListener(R.id.goods_find_same, new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if (fragment != null) {
                    fragment.changeSkuInfo(cartItem);
                }
                ReportDataUtils.getInstance().setPosId("click.replace.sku").setGoodsId(data.goods_id).setSkuId(data.sku_id + "").report();

            }
        });

        // Reports the row impression and attaches it to the row view for each bind.
        ResImp goodsImp = new ResImp(data.posId, LinkReportUtils.formatGoodsId(data.goods_id), null);
        reportResImp(goodsImp);
        ReportViewHelper.bindResImp(goodsImp, holder.getConvertView());
    }


    @Override
    int getCartItemType() {
        // Code 2003 selects item_car_goods_sku_out in the base layout switch.
        return 2003;
    }
}
