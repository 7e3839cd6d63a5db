/*
 * Read-only paging values kept as strings; ctx alone is public and can be set directly.
 */
package com.brimevex.mall.entity;

/**
 * Paging parameters of a list request.
 */
public class BaseParameters {
    private String offset;
    private String size;
    private String sort;
    public String ctx;

    public String getOffset() {
        return offset;
    }

    public String getSize() {
        return size;
    }

    public String getSort() {
        return sort;
    }
}
