/*
 * Maps the ad answer to conversation-list rows.
 */
package com.brimevex.mall.im.utils;

import com.brimevex.mall.entity.ChatListBean;
import com.brimevex.mall.im.response.ImAdverRespose;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the server's answers into rows of the conversation list.
 */
public class ConversationListHelper {

    /** One ADVERTISEMENT row an ad; none when the answer failed. */
    public static List<ChatListBean> imAdverToChatList(ImAdverRespose respose) {
        List<ChatListBean> list = new ArrayList<>();
        // A null answer, a nonzero code or a missing list gives an empty list, never null, so
        // callers can add it to the rows directly.
        if (respose == null || respose.code != 0 || respose.data == null || respose.data.items == null) {
            return list;
        }
        for (ImAdverRespose.Item item : respose.data.items) {
            ChatListBean bean = new ChatListBean(item.link, item.icon, item.title, item.sub_title, item.unread_count);
            // The server sends seconds and the row takes milliseconds: time 90 becomes 90000.
            bean.setDate(item.time * 1000L);
            bean.setType(ChatListBean.TYPE.ADVERTISEMENT);
            list.add(bean);
        }
        return list;
    }
}
