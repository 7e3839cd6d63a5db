/*
 * Ties a skin's server data to an inclusive range of list positions; SkinBgController sorts ranges
 * by start index and uses the checks here to decide which ones get a background and how tall it
 * is.
 */
package com.brimevex.mall.view.skin;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.brimevex.mall.business.common.response.HomeSkin;

/**
 * 表示一个皮肤类型起始位置的类
 */

public class SkinRange implements Comparable {
    //皮肤数据
    public HomeSkin skinInfo;
    //在RecyclerView里的起始位置
    public int startIndex = -1;
    //在RecyclerView里的结束位置
    public int endIndex = -1;

    @Override
    public int compareTo(@NonNull Object o) {
        return compareStart((SkinRange) o);
    }

    public int compareStart(@NonNull SkinRange compareWhat){
        // Orders by startIndex alone; endIndex and the skin data play no part.
        return startIndex >= compareWhat.startIndex ? 1 : -1;
    }

    boolean isIndexRangeValid(){
        // Both ends must be set and in order; a single-row range such as 3..3 passes.
        return startIndex >= 0 && endIndex >= 0 && startIndex <= endIndex;
    }

    boolean isDisplayable(){
        // Requires skin data with an image or a color and a non-negative start; the end is checked
        // only for non-repeating skins, so a repeating skin with endIndex -1 still shows.
        boolean isDisplayable = skinInfo != null && (!TextUtils.isEmpty(skinInfo.img) || !TextUtils.isEmpty(skinInfo.color)) && startIndex >= 0;
        if (!isRepeat()) {
            return isDisplayable && startIndex <= endIndex;
        } else {
            return isDisplayable;
        }
    }

    //是否不断填充显示
    boolean isRepeat() {
        return skinInfo != null && skinInfo.repeat;
    }

    public SkinRange(int start, int end) {
        startIndex = start;
        endIndex = end;
    }

    @NonNull
    @Override
    public String toString() {
        return " startIndex=" + startIndex + " endIndex=" + endIndex;
    }
}
