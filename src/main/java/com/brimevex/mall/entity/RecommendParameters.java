/*
 * Adds clue and a nullable Integer referer to the paging fields it inherits.
 */
package com.brimevex.mall.entity;

/**
 * Parameters of a recommendation list request: the paging ones and the clue.
 */
public class RecommendParameters extends BaseParameters {
    private String clue;
    private Integer referer;

    public String getClue() {
        return clue;
    }

    public Integer getReferer() {
        return referer;
    }
}
