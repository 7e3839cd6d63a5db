/*
 * Renders the empty-cart view, whose only action is a button that sends the user to the main page
 * through the fragment.
 */
package com.brimevex.mall.business.shoppingcar.delegate;

import android.view.View;

import com.brimevex.mall.business.goods.entity.ShoppingCartResp;
import com.brimevex.mall.business.shoppingcar.ShoppingCarFragment;
import com.shoppingcat.awsl.R;
import com.zhy.adapter.recyclerview.base.ViewHolder;

/**
 * 空购物车界面
 **/
public class ViewEmptyDelegate extends BaseCartDelegate<ShoppingCartResp.CartMall> implements View.OnClickListener {
    public ViewEmptyDelegate(ShoppingCarFragment fragment) {
        super(fragment);
    }

    /**
     * Overrides the three-argument cartConvert. data is not read; the method only wires the
     * goto_main_page button.
     */
    @Override
    void cartConvert(ViewHolder holder, ShoppingCartResp.CartMall data, int position) {
        holder.setOnClickListener(R.id.goto_main_page, this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored when the delegate holds no fragment.
        if (fragment != null) {
            fragment.gotoMainPage();
        }
    }

    @Override
    int getCartItemType() {
        return 3001;
    }
}
