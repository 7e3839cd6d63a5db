/*
 * Data of ImRequest.getNoticesUnreadCount, one Data per notice kind.
 */
package com.brimevex.mall.im.response;

/**
 * The notice entries of the message centre; an entry with no notices is left out of the list.
 */
public class NoticeData {
    public Data logistics;
    public Data activity;
    public Data famous;
    public Data boutique;

    public static class Data {
        /**
         * Total notices of the kind; unread_count counts the unread ones among them.
         */
        public int notice_count;
        public String sub_title;
        public int unread_count;
        // Seconds.
        public long last_notice_time;
    }
}
