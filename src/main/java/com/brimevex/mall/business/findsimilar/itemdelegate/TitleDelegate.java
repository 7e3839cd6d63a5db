/*
 * Binds a TitleEntity row, view type 2, to its title text view.
 */
package com.brimevex.mall.business.findsimilar.itemdelegate;

import com.brimevex.mall.business.common.itementity.TitleEntity;
import com.zhy.adapter.recyclerview.base.ViewHolder;

/**
 * The title above the goods like the one looked from.
 */
public class TitleDelegate extends BaseSimilarDelegate<TitleEntity> {

    @Override
    public int getItemViewType() {
        return 2;
    }

    @Override
    public void bind(ViewHolder holder, TitleEntity item, int position) {
        // A null title is shown as an empty string, so a reused row does not keep its old text.
        holder.setText(com.payPt.R.id.title, item.title == null ? "" : item.title);
    }
}
