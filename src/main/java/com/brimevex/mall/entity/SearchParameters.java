package com.brimevex.mall.entity;

/**
 * Parameters of a goods search.
 */
public class SearchParameters {
    private String q;
    private String offset;
    private String size;
    private String sort;
    private String cat;

    public String getQ() {
        return q;
    }

    public String getOffset() {
        return offset;
    }

    public String getSize() {
        return size;
    }

    public String getSort() {
        return sort;
    }

    public String getCat() {
        return cat;
    }
}
