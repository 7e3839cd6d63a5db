/*
 * Carries the notice rows as a single page; getOffset returns the same constant every time and
 * never derives anything from the rows.
 */
package com.brimevex.mall.business.msgcenter.model;

import com.brimevex.mall.entity.ChatListBean;
import com.solrato.base.expand.IOffset;

import java.util.List;

/**
 * The notice entries, ads and official customer service of the message centre: one page, no offset.
 */
public class NoticeListResp implements IOffset {
    private List<ChatListBean> chatListBeans;

    @Override
    public String getOffset() {
        return "";
    }

    public List<ChatListBean> getChatListBeans() {
        return chatListBeans;
    }

    public void setChatListBeans(List<ChatListBean> chatListBeans) {
        this.chatListBeans = chatListBeans;
    }
}
