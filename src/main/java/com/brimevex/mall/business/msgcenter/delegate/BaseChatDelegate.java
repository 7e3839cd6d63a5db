/*
 * Base for message centre row types: it matches rows by a single chat item type, makes every such
 * row span the full width of the waterfall, and passes the row's data to chatConvert cast to T.
 * Subclasses supply the type and the drawing.
 */
package com.brimevex.mall.business.msgcenter.delegate;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;

import com.brimevex.mall.business.msgcenter.model.ChatItem;
import com.report.ReportPage;
import com.tujin.base.expand.adapter.ReportItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

/**
 * A row type of the message centre: it draws the rows of its chat item type with their data. The
 * rows span both columns of the goods waterfall below them.
 */
public abstract class BaseChatDelegate<T> extends ReportItemViewDelegate<ChatItem> {

    /**
     * Receives the item's data already cast to T, with the holder and position from convert.
     */
    abstract void chatConvert(ViewHolder holder, T data, int position);

    /** The chat item type this delegate draws; a delegate for several types overrides isForViewType. */
    int getChatItemType() {
        return -1;
    }

    @Override
    public boolean isForViewType(ChatItem item, int position) {
        return item != null && item.getType() == getChatItemType();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void convert(ViewHolder holder, ChatItem item, int position) {
        // Only staggered grid params can span, so under any other layout manager this step is
        // skipped.
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
        }
        // Unchecked cast: data of the matched type is taken to be a T.
        chatConvert(holder, (T) item.getData(), position);
    }

    @Override
    public BaseChatDelegate<T> setPage(ReportPage page) {
        super.setPage(page);
        return this;
    }
}
