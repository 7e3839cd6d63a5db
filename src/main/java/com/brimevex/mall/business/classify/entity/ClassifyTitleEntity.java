/*
 * Wraps a group's title row and its position id for the right pane.
 */
package com.brimevex.mall.business.classify.entity;

import com.brimevex.mall.business.classify.ClassifyMultiAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Right pane of the category list: a group title with its "more" link.
 */
public class ClassifyTitleEntity implements MultiItemEntity {
    public ClassifyInfoEntity.ClassifyItem classifyItem;
    public String posId;

    @Override
    public int getItemType() {
        // The type ClassifyMultiAdapter uses to pick the title layout.
        return ClassifyMultiAdapter.CLASSIFY_ITEM_TITLE;
    }
}
