/*
 * data is an Object, so only type tells which class it holds.
 */
package com.brimevex.mall.business.findsimilar.model;

/**
 * A row of the find-similar page: 1 the goods looked from, 2 a title, 3 a goods like it.
 */
public class SimilarItem {
    public int type;
    public Object data;

    public SimilarItem(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
