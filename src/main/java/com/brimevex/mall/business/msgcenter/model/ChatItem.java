/*
 * A generic message centre row: an int type that the delegates match on, and its data, whose class
 * depends on the type.
 */
package com.brimevex.mall.business.msgcenter.model;

/**
 * A row of the message centre. Types: 1 thread, 2 recommended goods, 3 recommend title, 4 divider,
 * 5 activity, 7 ad, 8 official customer service, 9 logistics, 10 activity notices, 11 group of
 * threads older than two weeks, 12 brand, 13 good product.
 */
public class ChatItem<T> {
    /**
     * The delegates match on this type number, and some, such as GoodsItemDelegate, also check the
     * class of the data.
     */
    private int type;
    private T data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
