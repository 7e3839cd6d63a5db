/*
 * Wraps the page's data in SimilarItem rows whose type numbers match the view types the delegates
 * return.
 */
package com.brimevex.mall.business.findsimilar.model;

import com.brimevex.mall.business.common.itementity.TitleEntity;
import com.brimevex.mall.business.goods.entity.ShoppingCartResp;
import com.brimevex.mall.entity.goodsentity.GeneralGoodsEntity;
import com.brimevex.mall.model.bean.Recommend;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the page's data into its rows.
 */
public class SimilarDataTransform {

    public static SimilarItem transform(ShoppingCartResp.GoodsBean goods) {
        return new SimilarItem(1, goods);
    }

    public static SimilarItem transform(TitleEntity title) {
        return new SimilarItem(2, title);
    }

    public static List<SimilarItem> transform(Recommend recommend) {
        List<SimilarItem> items = new ArrayList<>();
        // A null answer or a null item list gives an empty list, never null, and goods keep the
        // server's order.
        if (recommend != null && recommend.items != null) {
            for (GeneralGoodsEntity goods : recommend.items) {
                items.add(new SimilarItem(3, goods));
            }
        }
        return items;
    }
}
