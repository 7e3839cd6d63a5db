/*
 * A mutable row of the cart list: its type code picks the delegate that draws it, data holds the
 * bean for that type, and titles and lines point at each other. The check state and the last price
 * request time live on the row, not on the bean, so they survive a data swap by replaceGoods.
 */
package com.brimevex.mall.business.shoppingcar.model;

import com.brimevex.mall.business.goods.entity.ShoppingCartResp;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the cart list. Types: 1001 shop title, 1002 title of the lines that can no longer be
 * bought, 1003 title of the recommended goods, 2001 line on sale, 2002 sold out, 2003 sku gone,
 * 2004 off the shelf, 3001 the empty cart, 4001 a recommended goods, 0 anything else.
 * A title knows its lines (correlative items) and a line its shop title (correlative item).
 */
public class CartItem {
    public int type;
    public Object data;
    /** Whether a shop title's check box works (the shop has lines on sale). */
    public boolean checkEnable = true;

    private boolean checked;
    private CartItem correlativeItem;
    /**
     * Filled by CartDataTransform and trimmed by NotifyDataHelper.remove; final, so callers change
     * this list and never replace it.
     */
    private final List<CartItem> correlativeItems = new ArrayList<>();
    /** When the line was last sent for a price calculation. */
    private long actionTime;

    public CartItem(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public boolean isCartGoodsType() {
        return type == 2001 || type == 2002 || type == 2003 || type == 2004;
    }

    public boolean isChecked() {
        return checked;
    }

    public void changeChecked(boolean checked) {
        this.checked = checked;
    }

    /** Notes that the line's price is asked for at time. */
    public void buildSkuActionKey(long skuId, long time) {
        // skuId is not kept; only the latest time counts, and a later call overwrites an earlier
        // one.
        actionTime = time;
    }

    /** Whether an answer to a request of actionTime is older than the last request for this line. */
    public boolean isTimeOut(long actionTime) {
        // Strictly greater, so an answer with the same time as the last request is current:
        // requests at 100 then 200 make an answer for 100 time out.
        return this.actionTime > actionTime;
    }

    /** The same goods and sku in the same shop. */
    public boolean isSameGoods(CartItem other) {
        ShoppingCartResp.GoodsBean goods = getGoodsBean(this);
        ShoppingCartResp.GoodsBean otherGoods = getGoodsBean(other);
        // False when either row is not a goods line, so titles never match.
        return goods != null && otherGoods != null && goods.mall_id == otherGoods.mall_id
                && goods.generateGoodsKey().equals(otherGoods.generateGoodsKey());
    }

    public CartItem getCorrelativeItem() {
        return correlativeItem;
    }

    public void setCorrelativeItem(CartItem item) {
        correlativeItem = item;
    }

    public List<CartItem> getCorrelativeItems() {
        return correlativeItems;
    }

    public static ShoppingCartResp.GoodsBean getGoodsBean(CartItem item) {
        // Null for a null item and for titles, recommendation rows and the empty row, so callers
        // can pass any row.
        return item != null && item.data instanceof ShoppingCartResp.GoodsBean ? (ShoppingCartResp.GoodsBean) item.data : null;
    }

    /** The line as the sku dialog names it: shop_goods_sku. */
    public static String getSelectSkuInfo(CartItem item) {
        ShoppingCartResp.GoodsBean goods = getGoodsBean(item);
        // E.g. shop 12, goods 5, sku 7 gives 12_5_7.
        return goods == null ? "" : goods.mall_id + "_" + goods.goods_id + "_" + goods.sku_id;
    }
}
