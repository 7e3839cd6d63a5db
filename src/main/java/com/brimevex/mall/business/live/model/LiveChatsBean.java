/*
 * Carries a batch of chat messages as a list of MessageBean, with a plain getter and setter for
 * that list.
 */
package com.brimevex.mall.business.live.model;

import java.io.Serializable;
import java.util.List;

public class LiveChatsBean implements Serializable {
  public List<MessageBean> chats;

  public List<MessageBean> getChats() {
    return chats;
  }

  public void setChats(List<MessageBean> chats) {
    this.chats = chats;
  }
}
