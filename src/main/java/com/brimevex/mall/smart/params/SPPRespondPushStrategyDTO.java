/*
 * Display content for one in-app push banner, read from JSON by the keys on each field.
 * SmartPushNotifier binds it to its layout and loads imgUrl when present. On a tap it routes to
 * linkUrl, or shows hint as a toast when there is no link.
 */
package com.brimevex.mall.smart.params;

import com.github.sola.libs.basic.net.base.IBaseDTO;
import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;

public class SPPRespondPushStrategyDTO implements IBaseDTO {
    @SerializedName("btn_text")
    private String btnText;
    @SerializedName("img_url")
    private String imgUrl;
    @SerializedName("link_url")
    private String linkUrl;
    @SerializedName("sub_title")
    private String subTitle;
    private String title;
    @SerializedName("toast_msg")
    private String hint;

    public String getBtnText() {
        return btnText;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }

    public String getHint() {
        return hint;
    }

    @NotNull
    @Override
    public String toString() {
        return "SPPRespondPushStrategyDTO{" +
                "btnText='" + btnText + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", linkUrl='" + linkUrl + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", title='" + title + '\'' +
                ", hint='" + hint + '\'' +
                '}';
    }

    /**
     * Returns the same fixed label for every instance, whatever the fields hold.
     */
    public String getTimeStr() {
        return "现在";
    }

}
