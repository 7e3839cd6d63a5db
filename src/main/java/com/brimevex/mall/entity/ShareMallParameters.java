/*
 * Request parameters that name the mall to share by its mall_id.
 */
package com.brimevex.mall.entity;

/**
 * Parameters of sharing a mall.
 */
public class ShareMallParameters {
    private String mall_id;

    public String getMall_id() {
        return mall_id;
    }
}
