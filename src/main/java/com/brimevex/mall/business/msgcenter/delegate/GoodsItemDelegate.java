/*
 * Draws message centre rows that hold recommended goods as one-column cards in the waterfall,
 * using the shared goods layout and the page set through setPage.
 */
package com.brimevex.mall.business.msgcenter.delegate;

import com.brimevex.mall.business.common.view.StaggeredGridItemView;
import com.brimevex.mall.business.msgcenter.model.ChatItem;
import com.brimevex.mall.entity.goodsentity.GeneralGoodsEntity;
import com.report.ReportPage;
import com.tujin.base.expand.adapter.ReportItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

/**
 * A recommended goods card (chat item type 2), one column of the waterfall.
 */
public class GoodsItemDelegate extends ReportItemViewDelegate<ChatItem> {

    @Override
    public int getItemViewLayoutId() {
        return StaggeredGridItemView.getStaggerGoodsLayoutId();
    }

    @Override
    public boolean isForViewType(ChatItem item, int position) {
        // Needs both type 2 and goods data, so a type-2 row holding anything else does not match
        // this delegate.
        return item != null && item.getType() == 2 && item.getData() instanceof GeneralGoodsEntity;
    }

    /**
     * Unlike BaseChatDelegate, this sets no full span, so the card stays one column wide; the root
     * view of the goods layout must be a StaggeredGridItemView for the cast to succeed.
     */
    @Override
    public void convert(ViewHolder holder, ChatItem item, int position) {
        ((StaggeredGridItemView) holder.getConvertView()).setData((GeneralGoodsEntity) item.getData(), page);
    }

    @Override
    public GoodsItemDelegate setPage(ReportPage page) {
        super.setPage(page);
        return this;
    }
}
