/*
 * Holds one page of message-centre chat rows plus the offset string returned through IOffset for
 * requesting the next page; both fields stay null until their setters run.
 */
package com.brimevex.mall.business.msgcenter.model;

import com.solrato.base.expand.IOffset;

import java.util.List;

/**
 * The IM threads of the message centre as rows.
 */
public class ChatListResp implements IOffset {
    private String offset;
    private List<ChatItem> chatItems;

    @Override
    public String getOffset() {
        return offset;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public List<ChatItem> getChatItems() {
        return chatItems;
    }

    public void setChatItems(List<ChatItem> chatItems) {
        this.chatItems = chatItems;
    }
}
