/*
 * Data of ImRequest.getBrowsedGoods, wrapped in the app's Response.
 */
package com.brimevex.mall.im.response;

import com.brimevex.mall.entity.goodsentity.BaseGoodsEntity;

import java.util.List;

/**
 * A list of goods (the user's browsed goods).
 */
public class GoodsListData {
    public List<BaseGoodsEntity> items;
}
