/*
 * Binds each similar goods, view type 3, into a StaggeredGridItemView and reports its impression.
 */
package com.brimevex.mall.business.findsimilar.itemdelegate;

import com.brimevex.mall.business.common.view.StaggeredGridItemView;
import com.brimevex.mall.business.findsimilar.FindSimilarActivity;
import com.brimevex.mall.entity.goodsentity.GeneralGoodsEntity;
import com.report.ResImp;
import com.zhy.adapter.recyclerview.base.ViewHolder;

/**
 * A goods like the one looked from: a card of the two-column waterfall.
 */
public class StaggeredGoodsDelegate extends BaseSimilarDelegate<GeneralGoodsEntity> {
    /**
     * The activity is both the page the delegate reports for and the ReportPage a card passes on
     * when it opens a goods.
     */
    private final FindSimilarActivity activity;

    public StaggeredGoodsDelegate(FindSimilarActivity activity) {
        this.activity = activity;
        setPage(activity);
    }

    @Override
    public int getItemViewType() {
        return 3;
    }

    @Override
    public void bind(ViewHolder holder, GeneralGoodsEntity goods, int position) {
        ((StaggeredGridItemView) holder.getConvertView()).setData(goods, activity);
        // reportResImp is called on every bind, including when a recycled card is bound again.
        reportResImp(new ResImp(goods.posid, goods.goods_id, null));
    }
}
