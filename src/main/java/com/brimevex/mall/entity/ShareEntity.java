/*
 * Holds one share: the content (link, title, desc), the page it starts from and where it goes,
 * either a channel or a WeChat mini program. Because it is Serializable, it can be put in an
 * Intent extra or a Bundle.
 */
package com.brimevex.mall.entity;

import java.io.Serializable;

/**
 * What is shared: the link with its title and text, the page it is shared from, and the channel
 * ("0" WeChat friends) or the WeChat mini program it opens.
 */
public class ShareEntity implements Serializable {
    /**
     * Only the first five fields sit behind accessors. The fields from source_page_name down are
     * public and are written directly.
     */
    private String share_page_name;
    private String share_key_param;
    private String link;
    private String title;
    private String desc;
    public String source_page_name;
    public String source_page_id;
    public boolean isNativeShare;
    public String miniprogram_param;
    /**
     * This is a string code, not a number. For example, "0" is WeChat friends.
     */
    public String channel;

    public String getShare_page_name() {
        return share_page_name;
    }

    public void setShare_page_name(String share_page_name) {
        this.share_page_name = share_page_name;
    }

    public String getShare_key_param() {
        return share_key_param;
    }

    public void setShare_key_param(String share_key_param) {
        this.share_key_param = share_key_param;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
