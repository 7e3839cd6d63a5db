/*
 * Renders a static divider row for chat item type 4: it only inflates item_chat_divider and runs
 * the shared holder binding, ignoring the item and position.
 */
package com.brimevex.mall.business.msgcenter.delegate;

import com.shoppingcat.awsl.R;
import com.tujin.base.recyclerview.RecyclerViewHolderHelper;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class DividerDelegate extends BaseChatDelegate<String> {

    @Override
    public int getItemViewLayoutId() {
        return R.layout.item_chat_divider;
    }

    @Override
    void chatConvert(ViewHolder holder, String chatThreadGroupData, int position) {
        RecyclerViewHolderHelper.bind(holder);
    }

    @Override
    int getChatItemType() {
        return 4;
    }
}
