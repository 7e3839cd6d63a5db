/*
 * Binds a normal purchasable cart row (type 2001): the image, a quantity counter capped by buy
 * limit or stock, the promotion section, the tagged title, the SKU selector, the checkbox, the
 * price, the savings badge and the impression reports. User actions go back to the fragment: count
 * changes, SKU change, promotion choice, and check toggles through the base listener.
 * handlePromotion runs early because the later skuLayout decision reads the visibility of
 * selectPromotionLayout, which it sets. The savings badge and the hint are decided last, since
 * both depend on the checked state and the savings price.
 */
package com.brimevex.mall.business.shoppingcar.delegate;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solrato.base.utils.CollectionUtils;
import com.solrato.base.view.GoodsImageView;
import com.solrato.libs.TextViewPlus;
import com.brimevex.mall.business.common.utils.PriceHelper;
import com.brimevex.mall.business.common.widget.OnMultiClickListener;
import com.brimevex.mall.business.goods.entity.Promotion;
import com.brimevex.mall.business.goods.entity.ShoppingCartResp;
import com.brimevex.mall.business.shoppingcar.ShoppingCarFragment;
import com.brimevex.mall.business.shoppingcar.model.CartItem;
import com.brimevex.mall.business.shoppingcar.view.CountView;
import com.brimevex.mall.scheme.PageRouter;
import com.brimevex.mall.utils.ReportDataUtils;
import com.brimevex.mall.utils.ResourceUtils;
import com.brimevex.mall.utils.ImageLoader;
import com.brimevex.mall.utils.LogUtils;
import com.report.ResImp;
import com.report.LinkReportUtils;
import com.report.ReportViewHelper;
import com.shoppingcat.awsl.R;
import com.zhy.adapter.recyclerview.base.ViewHolder;

/**
 * sale 正常 type
 */
public class GoodsNormalDelegate extends BaseCartDelegate<ShoppingCartResp.GoodsBean> {


    public GoodsNormalDelegate(ShoppingCarFragment fragment) {
        super(fragment);
    }


    @Override
    public void cartConvert(ViewHolder holder, final CartItem cartItem, ShoppingCartResp.GoodsBean data, int position) {
        //商品图片
        GoodsImageView goodsImageView = (GoodsImageView) holder.getView(R.id.goods_img);
        ImageLoader.getInstance().loadImage(data.sku_thumb_url, goodsImageView);

        //计数器
        final CountView countView = (CountView) holder.getView(R.id.goods_count);
        // Seeds the counter from the model's quantity on every bind, before the max count and
        // listener are set below.
        countView.changeCount(data.quantity, false);
        //活动信息
        handlePromotion(holder, cartItem, data);

        // FIXME: goods_buy_limit==0修改最大值
        if (data.goods_buy_limit == 0) {
            // A limit of 0 is treated as unlimited by writing Integer.MAX_VALUE into the model
            // itself, so later binds see the new value. Unless stock is also MAX_VALUE, the stock
            // cap below then wins.
            data.goods_buy_limit = Integer.MAX_VALUE;
        }


        TextView skuShortView = (TextView)holder.getView(R.id.id_txt_sku_short);
        // Stock of 10 or less shows the low-stock label and reports an impression keyed by the SKU
        // id; stock 10 shows it, stock 11 hides it.
        if(data.stock<=10){
            skuShortView.setVisibility(View.VISIBLE);
            ResImp goodsSkuImp = new ResImp("tight.stock." + data.sku_id, data.goods_id, "");
            reportResImp(goodsSkuImp);
        }else{
            skuShortView.setVisibility(View.GONE);
        }

        // The tighter cap wins, with a matching toast. Limit 5 with stock 3 gives max 3 and the
        // out-of-stock message. Limit 5 with stock 8 gives max 5 and the purchase-limit message.
        // Equal values keep the limit message.
        int maxCount = data.goods_buy_limit;
        String toastStr = "该商品已达到最大限购件数";
        if (data.goods_buy_limit > data.stock) {
            maxCount = data.stock;
            toastStr = "该商品没有更多库存了";
        }
        countView.setMaxCount(maxCount);
        countView.setNoMoreToast(toastStr);
        // Writes the new count into the bound model before notifying the fragment, so the CartItem
        // passed on already carries the new quantity.
        countView.setCountChangeListener(new CountView.CountChangeListener() {
            @Override
            public void onCountChange(int count) {
                //FIXME 这里是否可以直接改model
                data.quantity = count;
                fragment.changeCount(cartItem);
            }
        });


        // 标题
        TextViewPlus goodsTitle = (TextViewPlus) holder.getView(com.brinotia.imui.R.id.goods_title);
        goodsTitle.setImgHeightInPx(data.getBackTagHeight());
        goodsTitle.setImgHeightInPx(data.getFrontTagHeight());
        goodsTitle.setTextWithTags(data.goods_name, data.getImgConfigs());

        TextViewPlus goodsTagBack = (TextViewPlus) holder.getView(R.id.marks_back_tag);
        // The trailing tag row is hidden when there are no back marks; otherwise it shows only tag
        // images, with null text.
        if (CollectionUtils.isEmpty(data.getImgConfigs_marks_back())) {
            goodsTagBack.setVisibility(View.GONE);
        } else {
            goodsTagBack.setVisibility(View.VISIBLE);
            goodsTagBack.setImgHeightInPx(data.getBackTagHeight());
            goodsTagBack.setTextWithTags(null, data.getImgConfigs_marks_back());
        }

        holder.setText(R.id.goods_reward, data.reward_mark) //荣誉属性，购物金榜属性
                .setText(R.id.goods_hint, data.goods_hint) //库存提醒 or 限制条件 or 不支持配送或自提(有货)
                .setVisible(R.id.goods_hint, !TextUtils.isEmpty(data.goods_hint))
                .setVisible(R.id.goods_reward, !TextUtils.isEmpty(data.reward_mark))
                .setText(R.id.goods_sku, data.sku_desc); //规格描述
        //处理换货SKU

        if (!TextUtils.isEmpty(data.sku_desc)) {
            // INVISIBLE rather than GONE keeps the SKU slot's space when there is no description;
            // the skuLayout check below counts it as hidden either way.
            holder.getView(R.id.goods_sku).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.goods_sku).setVisibility(View.INVISIBLE);
        }

        // Multi-SKU goods get a down arrow and a click that asks the fragment to change SKU and
        // reports click.replace.sku. Other rows clear the arrow and clickability, because the same
        // row view can be rebound to a different item.
        if (data.isMultiSku()) {
            ((TextView) holder.getView(R.id.goods_sku)).setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(holder.itemView.getContext(), R.mipmap.arrow_down), null);
            holder.getView(R.id.goods_sku).setClickable(true);
            holder.setOnClickListener(R.id.goods_sku, new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    LogUtils.debug("CART_LOG", "in sku goods selected[" + v + "]");
                    if (null != fragment) {
                        fragment.changeSkuInfo(cartItem);
                    }
                    ReportDataUtils.getInstance().setPosId("click.replace.sku").setGoodsId(data.goods_id).setSkuId(data.sku_id + "").report();
                }
            });

        } else {
            ((TextView) holder.getView(R.id.goods_sku)).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            holder.getView(R.id.goods_sku).setClickable(false);
        }

        final CheckBox checkBox = (CheckBox) holder.getView(R.id.goods_check);
        // The box uses the base class's shared listener, which reads its CartItem from the tag.
        setCheckedChangeListener(checkBox, cartItem);
        // The wider space_click area toggles the box first and then calls the shared listener
        // directly, because toggle() does not fire click listeners; the listener then reads the
        // toggled state.
        holder.setOnClickListener(R.id.space_click, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBox.toggle();
                checkedClickListener.onClick(checkBox);
            }
        });

        //FIXME  这个方法太烂了
        TextView normalPriceView = holder.getView(R.id.goods_price);

        // Combines the show price with the coin and diamond minimums; the remaining arguments go
        // to PriceHelper unchanged.
        CharSequence skuPriceStrBuilder = PriceHelper.getInstance().getSpannableString(holder.itemView.getContext(), null, data.getShowPrice(),
                data.min_normal_coin, data.min_normal_diamond, 0, 11, "", 14);
        LogUtils.debug("CART_LOG", "sku item refresh [" + skuPriceStrBuilder + "," + data.getShowPrice() + ","
                + data.min_normal_coin + "," + data.min_normal_diamond + "]");

        normalPriceView.setText(skuPriceStrBuilder);

        // skuLayout shows when either the SKU description or the promotion selector is visible, so
        // it must run after both are set above; an INVISIBLE SKU counts as hidden.
        if ((holder.getView(R.id.goods_sku).getVisibility() == View.VISIBLE) ||
                (holder.getView(R.id.selectPromotionLayout).getVisibility() == View.VISIBLE)) { //有sku或活动
            holder.setVisible(R.id.skuLayout, true);
        } else {
            holder.setVisible(R.id.skuLayout, false);
        }

        // Runs before the hint logic, which uses the same rule: a checked item with a non-null
        // savings price shows the badge, and the hint below is then hidden.
        showDiscountPrice(holder, cartItem, data);
        // When the hint is shown, it also reports an impression keyed by goods_hint plus the SKU
        // id; an empty hint is always hidden.
        if (!TextUtils.isEmpty(data.goods_hint)) {
            if (cartItem.isChecked() && data.getAdvantagePrice() != null) { //会员用户和实惠优先级一样，实惠显示正常优先于其他提示
                holder.setVisible(R.id.goods_hint, false);
            } else {
                holder.setText(R.id.goods_hint, data.goods_hint).setVisible(R.id.goods_hint, true);
                ResImp goodsSkuImp = new ResImp("goods_hint." + data.sku_id, data.goods_id, "");
                reportResImp(goodsSkuImp);
            }
        } else {
            holder.setVisible(R.id.goods_hint, false);
        }

        // Every bind reports the row impression and attaches it to the row view through
        // ReportViewHelper.
        ResImp goodsImp = new ResImp(data.posId, LinkReportUtils.formatGoodsId(data.goods_id), null);
        reportResImp(goodsImp);
        ReportViewHelper.bindResImp(goodsImp, holder.getConvertView());
    }


    /**
     * The badge and triangle show only for checked items with a non-null savings price. The price
     * goes through intValue(), so any fractional part is dropped before ResourceUtils formats it.
     */
    private void showDiscountPrice(ViewHolder holder, CartItem item, ShoppingCartResp.GoodsBean data) {
        boolean isItemChecked = item.isChecked();
        LogUtils.debug("CART_LOG", "购物车卡项显示,item项选中状态[" + isItemChecked + "," + data.goods_id + "]");

        if (!isItemChecked) { //没有选中的不展示实惠标识
            holder.setVisible(R.id.id_tv_sale_price, false);
            holder.setVisible(R.id.id_top_triangle, false);
        } else if (data.getAdvantagePrice() != null) {
            holder.setVisible(R.id.id_tv_sale_price, true);
            holder.setVisible(R.id.id_top_triangle, true);
            ((TextView) holder.getView(R.id.id_tv_sale_price)).setText(ResourceUtils.formatDiscountText(data.getAdvantagePrice().intValue()));
        } else {
            holder.setVisible(R.id.id_top_triangle, false);
            holder.setVisible(R.id.id_tv_sale_price, false);
        }
    }

    /**
     * Sets up the promotion pieces in order. The divider follows its flag. The selector shows only
     * when the promotions list is non-empty and asks the fragment to choose. The discount banner
     * shows the promotion whose id matches data.promotion_id.
     */
    private void handlePromotion(ViewHolder holder, CartItem item, ShoppingCartResp.GoodsBean data) {
        View dividerView = holder.getView(R.id.noPromotionDivider);
        if (data.showNoPromotionDivider) {
            dividerView.setVisibility(View.VISIBLE);
        } else {
            dividerView.setVisibility(View.GONE);
        }
        View selectView = holder.getView(R.id.selectPromotionLayout);
        if (CollectionUtils.isEmpty(data.promotions)) {
            selectView.setVisibility(View.GONE);
        } else {
            selectView.setVisibility(View.VISIBLE);
            selectView.setOnClickListener(view -> {
                if (fragment != null) {
                    fragment.selectPromotion(item);
                }
            });
        }
        View discountLayout = holder.getView(R.id.id_promotion_click_layout);
        TextView txtCouDan = (TextView)holder.getView(R.id.txtCouDan);
        // Layouts without the banner stop here, after the divider and selector have already been
        // set.
        if (discountLayout == null) {
            return;
        }
        TextView promotionType = (TextView) holder.getView(R.id.txtDiscountType);
        TextView promotionDes = (TextView) holder.getView(R.id.txtDiscountDetail);

        // The banner needs showPromotionTitle and a promotion whose promotion_id equals the goods'
        // promotion_id; the first match wins, and if none matches all four banner views are
        // hidden.
        if (data.showPromotionTitle) {
            Promotion selectPromotion = null;
            for (Promotion p : data.promotions) {
                if (TextUtils.equals(data.promotion_id, p.promotion_id)) {
                    selectPromotion = p;
                    break;
                }
            }

            if (selectPromotion == null) {
                discountLayout.setVisibility(View.GONE);
                txtCouDan.setVisibility(View.GONE);
                promotionType.setVisibility(View.GONE);
                promotionDes.setVisibility(View.GONE);
                return;
            }
            discountLayout.setVisibility(View.VISIBLE);
            txtCouDan.setVisibility(View.VISIBLE);
            promotionType.setVisibility(View.VISIBLE);
            promotionDes.setVisibility(View.VISIBLE);
            promotionType.setText(selectPromotion.label);
            promotionDes.setText(selectPromotion.desc);
            txtCouDan.setText(selectPromotion.link_text);
            // The link is copied to a local for the lambda; tapping the banner routes to it with
            // the inherited page set.
            String finalLink = selectPromotion.link;
            discountLayout.setOnClickListener(view -> PageRouter.build(finalLink).setPage(page).navigate());

        } else {
            discountLayout.setVisibility(View.GONE);
            discountLayout.setVisibility(View.GONE);
            txtCouDan.setVisibility(View.GONE);
            promotionType.setVisibility(View.GONE);
            promotionDes.setVisibility(View.GONE);
        }
    }


    /**
     * Code 2001 selects item_car_v1_goods_normal in the base layout switch.
     */
    @Override
    int getCartItemType() {
        return 2001;
    }
}
