/*
 * Holds one live-room message: pull address, sender nickname, int type, count, text, target url
 * and share flag.
 */
package com.brimevex.mall.business.live.model;

import java.io.Serializable;

public class MessageBean implements Serializable {

    public String pull_address;
    public String nickname;
    public int type;
    public long count;
    public String msg;
    public String url; // 跳转页面
    public boolean share;
}
