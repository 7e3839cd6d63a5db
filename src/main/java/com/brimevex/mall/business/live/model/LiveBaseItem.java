/*
 * Wraps a payload with an int type tag so list rows can be told apart, and turns a shopping-box
 * page into goods rows.
 */
package com.brimevex.mall.business.live.model;

import com.solrato.base.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class LiveBaseItem<T> {

    public static final int TYPE_GOODS = 0x01;
    public static final int TYPE_HOR_GOODS = 0x02;
    public static final int TYPE_VIEW_EMPTY = 0x03;
    public int type;
    public T data;

    /**
     * Returns rows in the order of offset.list, each tagged with type; the result is always a new
     * list, empty when offset is null.
     */
    public static List<LiveBaseItem> transform(LiveShoppingBoxBean offset, int type) {
        List<LiveBaseItem> itemList = new ArrayList<>();
        if (offset == null) return itemList;
        if (!CollectionUtils.isEmpty(offset.list)) {
            for (LiveGoodsEntity bean : offset.list) {
                LiveBaseItem item = new LiveBaseItem();
                item.type = type;
                item.data = bean;
                itemList.add(item);
            }
        }
        return itemList;
    }

    public static List<LiveBaseItem> transform(LiveShoppingBoxBean offset) {
        return transform(offset, TYPE_GOODS);
    }

    /**
     * Returns null unless the item is non-null and wraps a LiveGoodsEntity.
     */
    public static LiveGoodsEntity getGoodsBean(LiveBaseItem item) {
        if (item != null && item.data != null && item.data instanceof LiveGoodsEntity) {
            return (LiveGoodsEntity) item.data;
        }
        return null;
    }
}
