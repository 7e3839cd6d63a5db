/*
 * Renders a collapsible thread-group header row for chat item type 11, pointing its arrow up while
 * the group is open and down while it is closed.
 */
package com.brimevex.mall.business.msgcenter.delegate;

import com.brinotia.imui.R;
import com.solrato.libs.arrow.Arrow;
import com.brimevex.mall.business.msgcenter.model.ChatThreadGroupData;
import com.tujin.base.recyclerview.RecyclerViewHolderHelper;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class ThreadGroupDelegate extends BaseChatDelegate<ChatThreadGroupData> {

    @Override
    public int getItemViewLayoutId() {
        return com.shoppingcat.awsl.R.layout.item_chat_thread_group;
    }

    @Override
    int getChatItemType() {
        return 11;
    }

    @Override
    void chatConvert(ViewHolder holder, ChatThreadGroupData chatThreadGroupData, int position) {
        RecyclerViewHolderHelper.bind(holder);
        Arrow arrow = holder.getView(R.id.arrow);
        // The direction is set on every bind, so a recycled row matches the current group's open
        // state.
        arrow.setDirection(chatThreadGroupData.isOpen() ? "up" : "down");
    }
}
