/*
 * Gson model of a page's floating banner. Public fields map to JSON keys of the same name; private
 * ones are read through getters, with @SerializedName mapping the snake_case keys.
 */
package com.brimevex.mall.model.bean;

import com.google.gson.annotations.SerializedName;

/**
 * A page's floating banner from the billboard API: its image and countdown background, its texts,
 * the deadline (s) its countdown runs to, where it sits and what a tap does (click_type 0 opens
 * link, 1 shows toast).
 */
public class BillBoardFloat {
    /**
     * A key missing from the answer leaves the field at its default: false, 0 or null.
     */
    public boolean on;
    public int scale;
    public int click_type;
    public String link;
    public String toast;
    public int position;
    public String tdata;
    public int ticktock;
    private String subtitle;
    /**
     * image_ratio is read as a float and stays 0 when the answer omits it.
     */
    @SerializedName("image_ratio")
    private float imageRatio;
    @SerializedName("bg_url")
    private String bgUrl;
    @SerializedName("ticktock_bg_url")
    private String ticktockBgUrl;
    private long deadline;
    @SerializedName("prefix_str")
    private String prefixStr;

    public String getSubtitle() {
        return subtitle;
    }

    public float getImageRatio() {
        return imageRatio;
    }

    public String getBgUrl() {
        return bgUrl;
    }

    public String getTicktockBgUrl() {
        return ticktockBgUrl;
    }

    public long getDeadline() {
        return deadline;
    }

    public String getPrefixStr() {
        return prefixStr;
    }
}
