/*
 * Answer of ImRequest.getImAdverData; ConversationListHelper makes one ADVERTISEMENT row per item
 * and treats a nonzero code as failure.
 */
package com.brimevex.mall.im.response;

import com.brimevex.mall.entity.response.BaseResponse;

import java.util.List;

/**
 * The ads shown among the conversations: title, sub title, icon, the link a tap opens and an unread count.
 */
public class ImAdverRespose extends BaseResponse {
    public Data data;

    public static class Data {
        public List<Item> items;
    }

    public static class Item {
        public String title;
        public String sub_title;
        public String icon;
        public String link;
        /**
         * Passed into the row's ChatListBean with the link, icon and titles.
         */
        public int unread_count;
        // Seconds.
        public long time;
    }
}
