/*
 * Holds the thread and notice responses loaded together for the first page; paging follows the
 * thread list's offset only.
 */
package com.brimevex.mall.business.msgcenter.model;

import com.solrato.base.expand.IOffset;

/**
 * The first page of the message centre: the notices and the threads, loaded together. Its offset is
 * the threads' (the notices have one page).
 */
public class ChatBeanWrapper implements IOffset {
    public ChatListResp chatListResp;
    public NoticeListResp noticeListResp;

    @Override
    public String getOffset() {
        // With no thread response, the offset is empty.
        return chatListResp == null ? "" : chatListResp.getOffset();
    }
}
