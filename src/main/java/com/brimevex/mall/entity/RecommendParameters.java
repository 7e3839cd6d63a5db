package com.brimevex.mall.entity;

/**
 * Parameters of a recommendation list request.
 */
public class RecommendParameters {
    private String clue;
    private Integer referer;
    private String size;
    private String offset;
    public String ctx;

    public String getClue() {
        return clue;
    }

    public Integer getReferer() {
        return referer;
    }

    public String getSize() {
        return size;
    }

    public String getOffset() {
        return offset;
    }
}
