/*
 * Base for live-room list delegates. A subclass declares its view type, which picks the row layout
 * and decides which LiveBaseItem it accepts, and implements bind, which receives the item's data
 * cast to its own type.
 */
package com.brimevex.mall.business.live.delegate;

import com.brimevex.mall.business.live.model.LiveBaseItem;
import com.brimevex.mall.utils.LogUtils;
import com.shoppingcat.awsl.R;
import com.tujin.base.expand.delegate.BaseItemDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public abstract class BaseLiveDelegate <T> extends BaseItemDelegate<LiveBaseItem> {


    @Override
    public int getItemViewLayoutId() {
        // Type 0 and any unlisted type yield layout id 0.
        int itemViewLayoutId = 0;
        switch (getItemViewType()){
            case 0:
                break;
            case 1:
                itemViewLayoutId = R.layout.item_live_goods;
                break;
            case 2:
                itemViewLayoutId = R.layout.item_live_goods_card;
                break;
        }
        return itemViewLayoutId;
    }

    @Override
    public boolean isForViewType(LiveBaseItem item, int position) {
        return item.type == getItemViewType();
    }

    @Override
    public void convert(ViewHolder holder, LiveBaseItem liveBaseItem, int i) {
        if(null == liveBaseItem){
            return;
        }
        // The cast to T is unchecked, so data of the wrong class fails only when bind is entered.
        // That failure, like any other exception from bind, is just logged, and the rest of the
        // bind is skipped.
        try {
            bind(holder, (T) liveBaseItem.data, i);
        } catch (Exception e) {
            LogUtils.logError(e.getMessage());
        }
    }



    public abstract void bind(ViewHolder holder, T data, int position);
    public abstract int getItemViewType();
}
