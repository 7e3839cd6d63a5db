/*
 * Links an IM id to its mall so that IM threads can show the mall's name and logo. All its fields
 * are read only through getters.
 */
package com.brimevex.mall.entity.dbEntity;

/**
 * A shop as the IM shows it: the mall behind an IM id (thread titles and logos).
 */
public class ItemsBean {
    private String im_id;
    private String mall_id;
    private String mall_name;
    private String mall_logo;

    public String getIm_id() {
        return im_id;
    }

    public String getMall_id() {
        return mall_id;
    }

    public String getMall_name() {
        return mall_name;
    }

    public String getMall_logo() {
        return mall_logo;
    }
}
