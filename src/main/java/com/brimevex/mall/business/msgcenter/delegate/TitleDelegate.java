/*
 * Renders a section title row for chat item type 3 from the item_car_recommend_title layout, using
 * the same visibility rules as RecommendTitleView.setText.
 */
package com.brimevex.mall.business.msgcenter.delegate;

import android.text.TextUtils;

import com.brinotia.imui.R;
import com.tujin.base.recyclerview.RecyclerViewHolderHelper;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class TitleDelegate extends BaseChatDelegate<String> {

    @Override
    public int getItemViewLayoutId() {
        return com.shoppingcat.awsl.R.layout.item_car_recommend_title;
    }

    @Override
    void chatConvert(ViewHolder holder, String title, int position) {
        RecyclerViewHolderHelper.bind(holder);
        // A null or empty title hides the content and the top spacer but keeps the bottom spacer,
        // leaving only a gap. Otherwise all three views are shown and the title text is set.
        if (TextUtils.isEmpty(title)) {
            holder.setVisible(R.id.contentLayout, false);
            holder.setVisible(R.id.title_space, false);
            holder.setVisible(R.id.title_space_bottom, true);
        } else {
            holder.setVisible(R.id.title_space, true);
            holder.setVisible(R.id.contentLayout, true);
            holder.setVisible(R.id.title_space_bottom, true);
            holder.setText(com.payPt.R.id.title, title);
        }
    }

    @Override
    int getChatItemType() {
        return 3;
    }
}
