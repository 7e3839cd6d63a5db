/*
 * One entry of the local order search history: a keyword with a time stored as a long, both set
 * through plain setters.
 */
package com.brimevex.mall.entity.dbEntity;

/**
 * One order search keyword of the local search history, with the time it was last searched.
 */
public class SearchOrderRecord {
    private String keyWord;
    private long time;

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
