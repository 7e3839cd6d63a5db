/*
 * Stacks one ImageView per valid background item at that item's top margin, and moves all of them
 * together by scrolling its own content vertically so they can follow a list. SkinBgController
 * supplies the items. Callers drive movement through scrollContentBy or scrollContentTo, which do
 * nothing while no child view exists.
 */
package com.brimevex.mall.view.skin;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solrato.base.utils.CollectionUtils;
import com.brimevex.mall.utils.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于显示皮肤背景的layout。作用是跟随宿主RecyclerView同步移动
 */

public class ScrollableBgLayout extends FrameLayout {
    /**
     * Copy of the last accepted list; a new list is compared against it so an equal one skips
     * rebuilding the child views.
     */
    private List<SkinBgItem> skinBgItems = new ArrayList<>();
    //是否有可显示的背景View
    private boolean hasItems;

    public ScrollableBgLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // An opaque light grey fill shows wherever no background item covers the layout.
        setBackgroundColor(0xfffafafa);
        setupDefaults();
    }

    private void setupDefaults(){

    }

    public void setSkinBgItems(List<SkinBgItem> items) {
        // When CollectionUtils.isEqual reports the new list equal to the stored copy, the existing
        // children and their loaded images are kept.
        if (CollectionUtils.isEqual(skinBgItems, items)) {
            return;
        }
        // Old items and views are dropped before the new ones are added, so a null list clears the
        // background entirely.
        skinBgItems.clear();
        removeAllViews();
        if (items != null) {
            skinBgItems.addAll(items);
        }
        for (int i = 0, size = skinBgItems.size(); i < size; i++) {
            SkinBgItem item = skinBgItems.get(i);
            // Null items, and items whose type lacks its matching URL or color, get no view, so
            // child indices need not match list indices.
            if (item == null || !item.isValid()) {
                continue;
            }
            LayoutParams layoutParams = new LayoutParams(item.width, item.imgHeight);
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            if (TextUtils.equals("1", item.type)) {
                ImageLoader.getInstance().loadImage(getContext(), item.imageUrl, imageView);
            } else if (TextUtils.equals("2", item.type)) {
                imageView.setBackgroundColor(Color.parseColor(item.color));
            }
            layoutParams.topMargin = item.topMargin;
            imageView.setLayoutParams(layoutParams);
            // Passing true for preventRequestLayout skips a layout request per child; the single
            // requestLayout below covers them all.
            addViewInLayout(imageView, getChildCount(), layoutParams, true);
        }
        if (getChildCount() > 0) {
            hasItems = true;
            requestLayout();
        } else {
            hasItems = false;
        }
    }

    public void scrollContentBy(int distance) {
        if (!hasItems) {
            return;
        }
        // Offsets accumulate: three calls with 10, starting from 0, leave getScrollY at 30.
        scrollBy(0, distance);
    }

    public void scrollContentTo(int top){
        if (getScrollY() == top) {
            return;
        }
        if (!hasItems) {
            return;
        }
        scrollTo(0, top);
    }
}
