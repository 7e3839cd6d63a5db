/*
 * Receives the browsed goods the user tapped in IMDialogFragment's history tab.
 */
package com.brimevex.mall.im.dialog;

import com.brimevex.mall.entity.goodsentity.BaseGoodsEntity;

public interface HistoryOnItemClickListener {
    void onItemClick(BaseGoodsEntity goods);
}
