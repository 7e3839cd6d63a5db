/*
 * Search request parameters: the paging fields from BaseParameters plus the query text q and cat,
 * read through getters.
 */
package com.brimevex.mall.entity;

/**
 * Parameters of a goods search: the paging ones and the query.
 */
public class SearchParameters extends BaseParameters {
    private String q;
    private String cat;

    public String getQ() {
        return q;
    }

    public String getCat() {
        return cat;
    }
}
