/*
 * A mutable row model for the message centre list, tagged by TYPE so one list can hold notices,
 * ads, service and IM threads. Thread rows carry the IM Thread and the peer id; the single time
 * field feeds both the text getDate shows and the raw value getMsgTime returns, and getOffset
 * reads the thread's read position.
 */
package com.brimevex.mall.entity;

import android.text.format.DateUtils;

import com.brimevex.mall.app.MainApp;
import com.brinotia.innotechchat.data.Thread;

import java.util.Calendar;

/**
 * A row of the message centre: a notice entry, an ad, the official customer service or an IM thread.
 */
public class ChatListBean {

    /**
     * A new bean holds DEFAULT until setType is called.
     */
    public enum TYPE {
        DEFAULT, HUODONG, ADVERTISEMENT, GUANFANG, WU_LIU, CU_XIAO, THREAD_GROUP, FAMOUS_BRAND, GOOD_PRODUCT
    }

    public String mark;
    public String posId;

    private TYPE type = TYPE.DEFAULT;
    private String link;
    private String icon;
    private String title;
    private String message;
    private int messageCount;
    // Of the last notice or message, in milliseconds.
    private long time;
    private Thread thread;
    // The peer's IM id for a thread.
    private String userId;

    public ChatListBean() {
    }

    /**
     * Type stays DEFAULT and time 0, so getDate gives an empty string until a time is set.
     */
    public ChatListBean(String link, String icon, String title, String message, int messageCount) {
        this.link = link;
        this.icon = icon;
        this.title = title;
        this.message = message;
        this.messageCount = messageCount;
    }

    public TYPE getType() {
        return type;
    }

    public void setType(TYPE type) {
        this.type = type;
    }

    public String getLink() {
        return link;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getMessageCount() {
        return messageCount;
    }

    public void setMessageCount(int messageCount) {
        this.messageCount = messageCount;
    }

    public void setDate(long millis) {
        // Writes the same field as setMsgTime, so the later of the two calls wins.
        time = millis;
    }

    /** The time shown on the row: the hour today, else the date; "" when there is none. */
    public String getDate() {
        // Zero or a negative value means the row has no time.
        if (time <= 0) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        // Today means the same year and day of year in the device's default time zone, so 23:59
        // yesterday shows as a date even minutes later.
        boolean today = now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
        // Today shows only the time, e.g. 14:05; other days a numeric date, both formatted for the
        // user's locale.
        int flags = today ? DateUtils.FORMAT_SHOW_TIME : DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE;
        // Uses the app context, so formatting works without an activity.
        return DateUtils.formatDateTime(MainApp.getContext(), time, flags);
    }

    public long getMsgTime() {
        return time;
    }

    public void setMsgTime(long millis) {
        time = millis;
    }

    public Thread getThread() {
        return thread;
    }

    public void setThread(Thread thread) {
        this.thread = thread;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** The id of the last message read in the thread. */
    public long getOffset() {
        // 0 for rows with no thread, such as notice and ad rows.
        return thread == null ? 0 : thread.getOffset();
    }
}
