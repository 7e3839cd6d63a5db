/*
 * Carries the banner row of a category's right pane, from the category info and the position id.
 */
package com.brimevex.mall.business.classify.entity;

import com.brimevex.mall.business.classify.ClassifyMultiAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Right pane of the category list: the banner row of the right pane.
 */
public class ClassifyBannerEntity implements MultiItemEntity {
    public ClassifyInfoEntity classifyInfoEntity;
    public String posId;

    @Override
    public int getItemType() {
        // Tells ClassifyMultiAdapter which row type, and so which layout, this item uses.
        return ClassifyMultiAdapter.CLASSIFY_ITEM_BANNER;
    }
}
