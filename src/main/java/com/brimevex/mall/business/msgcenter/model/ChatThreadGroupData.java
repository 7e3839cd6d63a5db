/*
 * Collects the chat rows of the folded group and tracks whether the group is open; toggle flips
 * the flag, append adds rows in arrival order, and size counts them.
 */
package com.brimevex.mall.business.msgcenter.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The folded group of threads older than two weeks; tapping it opens or closes it.
 */
public class ChatThreadGroupData {
    /** The group row's place in the list when it was tapped. */
    public int position = -1;
    private boolean open;
    /**
     * Final and never replaced, so a list obtained from the getter also shows later appends.
     */
    private final List<ChatItem> chatItemsOfTwoWeekAgo = new ArrayList<>();

    public void toggle() {
        open = !open;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public List<ChatItem> getChatItemsOfTwoWeekAgo() {
        return chatItemsOfTwoWeekAgo;
    }

    public void append(ChatItem item) {
        chatItemsOfTwoWeekAgo.add(item);
    }

    public int size() {
        return chatItemsOfTwoWeekAgo.size();
    }
}
