/*
 * One page of the shopping box: the total count, an offset exposed through IOffset and the list of
 * goods.
 */
package com.brimevex.mall.business.live.model;

import com.solrato.base.expand.IOffset;

import java.io.Serializable;
import java.util.List;

public class LiveShoppingBoxBean implements IOffset, Serializable {

    /** 购物车商品总数 */
    public int total;

    public String offset;

    /**
     * LiveBaseItem.transform turns this list into goods rows in list order.
     */
    public List<LiveGoodsEntity> list;

    @Override
    public String getOffset() {
        return offset;
    }
}
