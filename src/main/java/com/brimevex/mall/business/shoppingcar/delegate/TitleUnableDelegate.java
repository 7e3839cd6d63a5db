/*
 * Renders the header of the invalid-goods group. It shows how many related items the row has and,
 * through the clear button's tag, hands that same list to the fragment's clearUnableGoods.
 */
package com.brimevex.mall.business.shoppingcar.delegate;

import android.view.View;

import com.solrato.base.utils.CollectionUtils;
import com.brimevex.mall.business.goods.entity.ShoppingCartResp;
import com.brimevex.mall.business.shoppingcar.ShoppingCarFragment;
import com.brimevex.mall.business.shoppingcar.model.CartItem;
import com.shoppingcat.awsl.R;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.List;

/**
 * 失效商品组的标题
 **/
public class TitleUnableDelegate extends BaseCartDelegate<List<ShoppingCartResp.GoodsBean>> implements View.OnClickListener {
    public TitleUnableDelegate(ShoppingCarFragment fragment) {
        super(fragment);
    }

    /**
     * The count comes from item.getCorrelativeItems() and not from data. For example, three
     * related items give the title "失效商品3件".
     */
    @Override
    public void cartConvert(ViewHolder holder, CartItem item, List<ShoppingCartResp.GoodsBean> data, int position) {

        List<CartItem> unableGoods = item.getCorrelativeItems();
        // When the row has no related items, nothing is bound and no listener is set.
        if (CollectionUtils.isEmpty(unableGoods)) {
            return;
        }
        holder.setText(R.id.title_label, "失效商品" + unableGoods.size() + "件");
        holder.setTag(R.id.clear_all_unable_goods, unableGoods);
        holder.setOnClickListener(R.id.clear_all_unable_goods, this);
    }

    @Override
    public void onClick(View v) {
        List<CartItem> data = (List<CartItem>) v.getTag();
        // The list stored as the tag in cartConvert is what gets cleared.
        fragment.clearUnableGoods(data);
    }

    @Override
    int getCartItemType() {
        return 1002;
    }
}
