/*
 * Turns skin ranges into background items by measuring every adapter row off screen, then hands
 * the items to the ScrollableBgLayout. A range's top margin is the sum of row heights before its
 * start index. Its height is either the sum of its own rows or, for a repeating skin without a
 * valid range, the width divided by the skin's ratio. setRecyclerView, setAdapter and setBgLayout
 * are expected before updateSkinBgItems. Without the list or the adapter every row height counts
 * as zero, and without the layout the result is discarded.
 */
package com.brimevex.mall.view.skin;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.solrato.base.utils.CollectionUtils;
import com.brimevex.mall.app.MainApp;
import com.brimevex.mall.utils.DensityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 承担皮肤背景的控制，按列表项高度计算各背景的位置和大小
 */

public class SkinBgController {
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private ScrollableBgLayout bgLayout;
    /**
     * Starts at the device screen width and is replaced by the list's measured width once the
     * RecyclerView has been laid out.
     */
    private int screenWidth = DensityUtils.getScreenWidth(MainApp.getContext());
    /**
     * Maps adapter position to measured row height and is rebuilt on each update.
     */
    private Map<Integer, Integer> itemHeights = new HashMap<>();

    public void updateSkinBgItems(List<SkinRange> skinRanges) {
        if (CollectionUtils.isEmpty(skinRanges)) {
            if (bgLayout != null) {
                bgLayout.setSkinBgItems(null);
            }
            return;
        }
        // Sorts the caller's list in place by start index, and views are later added in that
        // order, so later ranges draw on top of earlier ones.
        Collections.sort(skinRanges);
        if (skinRanges.size() <= 0) {
            if (bgLayout != null) {
                bgLayout.setSkinBgItems(null);
            }
            return;
        }
        // Rows are measured once per update, so the cost grows with the adapter's item count, not
        // with the number of ranges.
        cacheItemHeights();
        List<SkinBgItem> skinBgItems = new ArrayList<>();
        for (SkinRange skinRange : skinRanges) {
            if (!skinRange.isDisplayable()) {
                continue;
            }
            int topMargin = 0;
            // Rows of height 100, 200 and 150 with startIndex 2 give topMargin 300; a position
            // missing from the map adds nothing.
            for (int i = 0; i < skinRange.startIndex; i++) {
                Integer height = itemHeights.get(i);
                topMargin += height == null ? 0 : height;
            }
            int imgHeight = 0;
            if (skinRange.isIndexRangeValid()) {
                // endIndex is inclusive, so range 1..2 over the same rows gives 350.
                for (int i = skinRange.startIndex; i <= skinRange.endIndex; i++) {
                    Integer height = itemHeights.get(i);
                    imgHeight += height == null ? 0 : height;
                }
            } else if (skinRange.isRepeat()) {
                // A ratio that is null or fails to parse leaves 1, making the block as tall as it
                // is wide; a ratio of 2 with width 1080 gives 540.
                float ratio = 1;
                try {
                    ratio = Float.parseFloat(skinRange.skinInfo.ratio);
                } catch (Exception e) {
                }
                imgHeight = (int) (screenWidth / ratio);
            }

            SkinBgItem bgItem = new SkinBgItem();
            bgItem.topMargin = topMargin;
            bgItem.imgHeight = imgHeight;
            // Every item spans the full current width.
            bgItem.width = screenWidth;
            bgItem.type = skinRange.skinInfo.type;
            bgItem.imageUrl = skinRange.skinInfo.img;
            bgItem.color = skinRange.skinInfo.color;
            skinBgItems.add(bgItem);
        }
        if (bgLayout != null) {
            bgLayout.setSkinBgItems(skinBgItems);
        }
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        if (recyclerView != null) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    // Runs after the current layout pass, so updates made before then still use
                    // the screen width.
                    screenWidth = recyclerView.getMeasuredWidth();
                }
            });
        }
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    public void setBgLayout(ScrollableBgLayout bgLayout) {
        this.bgLayout = bgLayout;
    }

    private void cacheItemHeights() {
        itemHeights.clear();
        // Leaves the map empty when either is missing, so every lookup yields zero.
        if (recyclerView == null || adapter == null) {
            return;
        }
        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            itemHeights.put(i, measureItemHeight(i));
        }
    }

    private int measureItemHeight(int adapterPos) {
        if (adapter == null || recyclerView == null) {
            return 0;
        }
        // Creates and binds a throwaway holder for each position, so the adapter's create and bind
        // code runs once per row on every update, outside any recycling.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(recyclerView,
                adapter.getItemViewType(adapterPos));
        adapter.onBindViewHolder(holder, adapterPos, Collections.emptyList());
        View itemView = holder.itemView;
        final ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        int height;
        // A fixed positive height is taken as is; MATCH_PARENT, WRAP_CONTENT or absent params fall
        // through to a measure pass.
        if (layoutParams != null &&
                layoutParams.height > 0) {
            height = layoutParams.height;
        } else {
            // Measures at the device screen width rather than the screenWidth field, with
            // unbounded height so the row reports its natural height.
            int width = getScreenWidth();
            int wms = View.MeasureSpec.makeMeasureSpec(
                    width, View.MeasureSpec.EXACTLY
            );
            int hms = View.MeasureSpec.makeMeasureSpec(
                    100000, View.MeasureSpec.UNSPECIFIED
            );
            itemView.measure(wms,hms);
            height = itemView.getMeasuredHeight();
        }
        return height;
    }

    private int getScreenWidth(){
        return DensityUtils.getScreenWidth(MainApp.getContext());
    }
}
