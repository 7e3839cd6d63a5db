package com.brimevex.mall.business.live;

import com.brimevex.mall.business.live.model.LiveGoodsEntity;

/**
 * What the goods cards and the shopping bag of a live room tell the room.
 */
public interface OnCardListener {
    /** The bag's goods count. */
    void onTakeCount(int count);

    /** A goods was opened (its detail page). */
    void onClick(LiveGoodsEntity goodsEntity, String posId);

    /** The explain clip (or, in a replay, the intro time) of a goods was asked for. */
    void onChildLookReplay(int position, LiveGoodsEntity goodsEntity);

    /** Buy was tapped on a goods. */
    void onChildBuy(LiveGoodsEntity goodsEntity, String posId);

    /** A goods card being explained has gone: the room shows it as a middle card. */
    void onHideCard(LiveGoodsEntity goodsEntity);
}
