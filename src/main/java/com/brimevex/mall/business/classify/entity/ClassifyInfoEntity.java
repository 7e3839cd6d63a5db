/*
 * Holds the banner and title-row data the right-pane items wrap.
 */
package com.brimevex.mall.business.classify.entity;

/**
 * A category's content: its banner and link, and the title row of a group of cells.
 */
public class ClassifyInfoEntity {
    /**
     * The banner row reads these two fields through ClassifyBannerEntity.
     */
    public String banner_image_path;
    public String banner_link;

    /** A group title with its "more" link. */
    public static class ClassifyItem {
        public String name;
        public String link_name;
        public String link_img_path;
        public String link_addr;
    }
}
