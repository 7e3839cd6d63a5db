/*
 * Base for the similar-page row delegates: a subclass's getItemViewType number both picks its
 * layout and selects rows whose SimilarItem.type equals it, and convert hands the row's data to
 * the subclass's bind as T.
 */
package com.brimevex.mall.business.findsimilar.itemdelegate;

import com.brimevex.mall.business.common.view.StaggeredGridItemView;
import com.brimevex.mall.business.findsimilar.model.SimilarItem;
import com.brimevex.mall.utils.LogUtils;
import com.shoppingcat.awsl.R;
import com.tujin.base.expand.delegate.ItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

/**
 * 相似商品页条目的基类
 */

public abstract class BaseSimilarDelegate<T> extends ItemViewDelegate<SimilarItem> {

    public abstract int getItemViewType();

    @Override
    public int getItemViewLayoutId() {
        // Types 1 to 3 map to the findsimilar goods item, recommend title and staggered goods
        // layouts; any other type leaves 0.
        int layoutId = 0;
        switch (getItemViewType()) {
            case 1:
                layoutId = R.layout.findsimilar_goods_item_view;
                break;
            case 2:
                layoutId = R.layout.item_car_recommend_title;
                break;
            case 3:
                layoutId = StaggeredGridItemView.getStaggerGoodsLayoutId();
                break;
        }
        return layoutId;
    }


    @Override
    public boolean isForViewType(SimilarItem item, int position) {
        return item.type == getItemViewType();
    }

    @Override
    public void convert(ViewHolder holder, SimilarItem similarItem, int position) {
        if (getItemViewType() != 3) com.zhy.adapter.recyclerview.a.a_2.a(holder);
        // A null row is skipped. Any exception from bind is only logged, so one bad row does not
        // crash the list; this includes a ClassCastException when data is not really a T, since
        // the cast is unchecked.
        try {
            if (similarItem != null) {
                T data = (T) similarItem.data;
                bind(holder, data, position);
            }
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
    }

    public abstract void bind(ViewHolder holder, T item, int position);
}
