/*
 * Carries a single grid cell of the category's right pane, with its position id.
 */
package com.brimevex.mall.business.classify.entity;

import com.brimevex.mall.business.classify.ClassifyMultiAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * Right pane of the category list: an image and text cell of the grid.
 */
public class ClassifyGoodsInfoEntity implements MultiItemEntity {
    public ClassifyGoodsInfo classifyGoodsInfo;
    public String posId;

    @Override
    public int getItemType() {
        // The type ClassifyMultiAdapter uses for a content cell.
        return ClassifyMultiAdapter.CLASSIFY_ITEM_CONTENT;
    }

    /**
     * The cell's name, image path and link, as the server sends them.
     */
    public static class ClassifyGoodsInfo {
        public String name;
        public String img_path;
        public String link;
    }
}
