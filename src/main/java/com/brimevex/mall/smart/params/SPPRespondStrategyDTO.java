/*
 * Response to a strategy hit, filled from JSON: an expiry time, optional banner content, a display
 * type, tracking data and a report flag.
 */
package com.brimevex.mall.smart.params;

import com.github.sola.libs.basic.net.base.IBaseDTO;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class SPPRespondStrategyDTO implements IBaseDTO{
    /**
     * Boxed, so an absent "expire_at" stays null rather than reading as zero.
     */
    @SerializedName("expire_at")
    private Long timeOut;
    @SerializedName("push_info")
    private SPPRespondPushStrategyDTO pushInfo;
    @SerializedName("show_type")
    private String showType;
    private String tdata;
    private boolean report;

    public SPPRespondPushStrategyDTO getPushInfo() {
        return pushInfo;
    }

    public String getShowType(){
        return showType;
    }

    public String getTData() {
        return tdata;
    }

    public Long getTimeOut() {
        return timeOut;
    }

    public boolean isReport() {
        return report;
    }

    /**
     * True exactly when "push_info" was present, which is the case where getPushInfo returns
     * content the banner can bind.
     */
    public boolean isNeedPushShow(){
        return pushInfo != null;
    }

    @NotNull
    @Override
    public String toString() {
        return "SPPRespondStrategyDTO{" +
                "timeOut=" + timeOut +
                ", pushInfo=" + pushInfo +
                ", showType='" + showType + '\'' +
                ", tdata='" + tdata + '\'' +
                ", report=" + report +
                '}';
    }
}
