/*
 * Groups the data of one left-list tab under this name.
 */
package com.brimevex.mall.business.classify.entity;

/**
 * The category tabs of the left list; one tab is a ClassifyTabItem.
 */
public class ClassifyTabEntity {
    public static class ClassifyTabItem {
        public String name;
        public String posId;
        public String resId;
    }
}
