// Stand-in for the maker's push SDK (com.brinotia.innotechpush, a host service): one push message.
package com.brinotia.innotechpush.bean;

import android.content.Intent;

/**
 * A push message as the notification carried it: custom is the app's own data (which page to open).
 */
public class BrinotiaMessage {
    public static final String EXTRA_MESSAGE_ID = "push_message_id";
    public static final String EXTRA_TITLE = "push_title";
    public static final String EXTRA_CONTENT = "push_content";
    public static final String EXTRA_CUSTOM = "push_custom";
    public static final String EXTRA_DATA = "push_data";

    private String messageId;
    private String title;
    private String content;
    private String custom;
    private String data;

    /** The message that a tapped notification's intent carries. */
    public static BrinotiaMessage from(Intent intent) {
        BrinotiaMessage message = new BrinotiaMessage();
        message.messageId = intent.getStringExtra(EXTRA_MESSAGE_ID);
        message.title = intent.getStringExtra(EXTRA_TITLE);
        message.content = intent.getStringExtra(EXTRA_CONTENT);
        message.custom = intent.getStringExtra(EXTRA_CUSTOM);
        message.data = intent.getStringExtra(EXTRA_DATA);
        return message;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCustom() {
        return custom;
    }

    public String getData() {
        return data;
    }
}
