/*
 * Holds one background block, an image when type is "1" and a color when type is "2", which
 * SkinBgController fills in and ScrollableBgLayout turns into a view.
 */
package com.brimevex.mall.view.skin;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

/**
 * 内部使用的类，表示一段背景图或者背景色
 */
public class SkinBgItem {
    /**
     * 距离顶部的距离
     */
    int topMargin;
    /**
     * width and imgHeight are pixel sizes used directly as the view's layout params.
     */
    int width;
    int imgHeight;
    String type;
    String imageUrl;
    String color;

    /**
     * An item is valid only when its type's matching field is non-empty; any other type is
     * invalid.
     */
    boolean isValid() {
        if (TextUtils.equals("1", type)
                && !TextUtils.isEmpty(imageUrl)) {
            return true;
        } else if (TextUtils.equals("2", type)
                && !TextUtils.isEmpty(color)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * All six fields are compared, so the layout rebuilds its views only when position, size or
     * content changes.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (!(obj instanceof SkinBgItem))
            return false;
        SkinBgItem compareWhat = (SkinBgItem) obj;
        return topMargin == compareWhat.topMargin
                && width == compareWhat.width
                && imgHeight == compareWhat.imgHeight
                && TextUtils.equals(type, compareWhat.type)
                && TextUtils.equals(imageUrl, compareWhat.imageUrl)
                && TextUtils.equals(color, compareWhat.color);
    }

    @NonNull
    @Override
    public String toString() {
        return "topMargin=" + topMargin + " imgHeight=" + imgHeight;
    }
}
