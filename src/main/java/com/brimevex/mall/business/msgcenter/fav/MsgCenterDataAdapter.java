/*
 * Picks the goods out of message centre rows, using the same type-2 and entity check as
 * GoodsItemDelegate.
 */
package com.brimevex.mall.business.msgcenter.fav;

import com.brimevex.mall.business.msgcenter.model.ChatItem;
import com.brimevex.mall.entity.goodsentity.GeneralGoodsEntity;

/**
 * How the icard part of the message centre reads its rows: which of them are recommended goods.
 */
public class MsgCenterDataAdapter {

    /** The goods a row shows, or null for a row that is no goods card. */
    public GeneralGoodsEntity getGoods(Object row) {
        // Anything that is not a ChatItem, that has another type, or that has data other than
        // goods gives null.
        if (row instanceof ChatItem && ((ChatItem) row).getType() == 2
                && ((ChatItem) row).getData() instanceof GeneralGoodsEntity) {
            return (GeneralGoodsEntity) ((ChatItem) row).getData();
        }
        return null;
    }
}
