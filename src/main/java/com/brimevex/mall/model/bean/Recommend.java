/*
 * Gson model of one recommend page. getOffset returns the offset field as is, which lets
 * IOffset-based paging read where the next page starts.
 */
package com.brimevex.mall.model.bean;

import com.brimevex.mall.entity.goodsentity.GeneralGoodsEntity;
import com.solrato.base.expand.IOffset;

import java.util.List;

/**
 * A page of recommended goods: offset is where the next page starts (empty at the end), ctx the
 * anchor the server wants back with it.
 */
public class Recommend implements IOffset {
    public String offset;
    public String ctx;
    public String title;
    public List<GeneralGoodsEntity> items;

    @Override
    public String getOffset() {
        return offset;
    }
}
