/*
 * Builds the flat list of CartItem rows the cart list shows from server answers. Shop titles and
 * their lines are linked both ways through correlative items, which NotifyDataHelper relies on
 * when it removes lines. A cart page is joined to the rows already shown by reusing the last shop
 * title, and replaceGoods swaps new GoodsBean data into existing rows in place.
 */
package com.brimevex.mall.business.shoppingcar.model;

import android.text.TextUtils;

import com.brimevex.mall.business.goods.entity.ShoppingCartResp;
import com.brimevex.mall.entity.goodsentity.GeneralGoodsEntity;
import com.brimevex.mall.model.bean.Recommend;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the cart and recommendation answers into cart rows.
 */
public class CartDataTransform {

    /**
     * A shop title, then its lines, for each shop; then a title of the lines that can no longer be
     * bought and those lines. A page that goes on with the last shop of the list shown (existing)
     * adds its lines to that shop.
     */
    public static List<CartItem> transform(ShoppingCartResp resp, List<CartItem> existing) {
        List<CartItem> items = new ArrayList<>();
        if (resp == null) {
            return items;
        }
        // Only the last shop title among the shown rows can be continued by this page.
        CartItem lastTitle = null;
        if (existing != null) {
            for (CartItem item : existing) {
                if (item.type == 1001) {
                    lastTitle = item;
                }
            }
        }
        if (resp.malls != null) {
            for (ShoppingCartResp.CartMall mall : resp.malls) {
                if (mall == null || mall.goods == null || mall.goods.isEmpty()) {
                    continue;
                }
                CartItem title;
                // Reuse applies only to the first non-empty shop of this page; the reused title is
                // not added again, so its new lines join it with no second heading.
                if (lastTitle != null && items.isEmpty() && ((ShoppingCartResp.CartMall) lastTitle.data).mall_id == mall.mall_id) {
                    title = lastTitle;
                } else {
                    title = new CartItem(1001, mall);
                    items.add(title);
                }
                String lastPromotion = null;
                for (ShoppingCartResp.GoodsBean goods : mall.goods) {
                    goods.mall_id = mall.mall_id;
                    goods.showPromotionTitle = !TextUtils.isEmpty(goods.promotion_id);
                    // A line without a promotion after lines with one is set apart by a divider.
                    goods.showNoPromotionDivider = !goods.showPromotionTitle && lastPromotion != null;
                    // Tracks the previous line's promotion id: lines with ids p1, null, null give
                    // a divider only on the second, since the third follows a null.
                    lastPromotion = goods.promotion_id;
                    // Row type is 2000 plus the status, e.g. status 1 gives 2001 (on sale) and 3
                    // gives 2003 (sku gone).
                    CartItem line = new CartItem(2000 + goods.status, goods);
                    line.setCorrelativeItem(title);
                    title.getCorrelativeItems().add(line);
                    items.add(line);
                }
                // For a reused title this also counts the lines it had from earlier pages.
                title.checkEnable = hasNormalGoods(title);
            }
        }
        // Lines that can no longer be bought go last under one 1002 title per answer, whatever
        // shop they came from.
        if (resp.invalid_goods != null && !resp.invalid_goods.isEmpty()) {
            CartItem title = new CartItem(1002, resp.invalid_goods);
            items.add(title);
            for (ShoppingCartResp.GoodsBean goods : resp.invalid_goods) {
                // Forced to the unable status so the bean agrees with its 2004 row type.
                goods.status = ShoppingCartResp.GoodsBean.STATUS_UNABLE;
                CartItem line = new CartItem(2004, goods);
                line.setCorrelativeItem(title);
                title.getCorrelativeItems().add(line);
                items.add(line);
            }
        }
        return items;
    }

    private static boolean hasNormalGoods(CartItem title) {
        for (CartItem line : title.getCorrelativeItems()) {
            if (line.type == 2001) {
                return true;
            }
        }
        return false;
    }

    /**
     * Recommended goods as rows; the first page (beginIndex 0) starts with their title. Positions
     * go on from beginIndex.
     */
    public static List<CartItem> transform(Recommend recommend, List<CartItem> existing, int beginIndex) {
        List<CartItem> items = new ArrayList<>();
        if (recommend == null || recommend.items == null || recommend.items.isEmpty()) {
            return items;
        }
        // Only the first page (beginIndex 0) gets the title row.
        if (beginIndex == 0) {
            items.add(new CartItem(1003, recommend.title));
        }
        int index = beginIndex;
        for (GeneralGoodsEntity goods : recommend.items) {
            // Pre-increment makes positions one-based: beginIndex 0 with three goods gives
            // recommend.1 to recommend.3, and a next page with beginIndex 3 goes on at
            // recommend.4.
            goods.posid = "recommend." + (++index);
            items.add(new CartItem(4001, goods));
        }
        return items;
    }

    public static CartItem getEmptyCartItem() {
        // Type 3001 with no data; NotifyDataHelper puts it at the top of an emptied cart.
        return new CartItem(3001, null);
    }

    /** Puts a shop's new lines (after a promotion change) in the place of its old ones with the same key. */
    public static void replaceGoods(List<CartItem> items, List<ShoppingCartResp.GoodsBean> mallGoods, long mallId) {
        if (items == null || mallGoods == null) {
            return;
        }
        // Rows are matched by shop and goods key; a row whose key is not in mallGoods keeps its
        // old data, and new goods with no matching row are not added.
        for (CartItem item : items) {
            ShoppingCartResp.GoodsBean old = CartItem.getGoodsBean(item);
            if (old == null || old.mall_id != mallId) {
                continue;
            }
            for (ShoppingCartResp.GoodsBean goods : mallGoods) {
                if (old.generateGoodsKey().equals(goods.generateGoodsKey())) {
                    goods.mall_id = mallId;
                    // posId is carried over from the old bean so the line keeps its reporting
                    // position.
                    goods.posId = old.posId;
                    goods.showPromotionTitle = !TextUtils.isEmpty(goods.promotion_id);
                    // Only data changes, so the row keeps its type, check state, time and title
                    // link.
                    item.data = goods;
                    break;
                }
            }
        }
    }
}
