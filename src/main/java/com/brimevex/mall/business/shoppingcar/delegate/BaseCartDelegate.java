/*
 * Renders shopping-cart rows: each subclass returns one integer item type, which picks the row
 * layout in getItemViewLayoutId and also decides in isForViewType which CartItem rows the delegate
 * handles. convert makes every row except type 4001 span the full width. It then casts
 * CartItem.data to the subclass's T and passes it to the cartConvert hooks, logging any exception
 * instead of letting it escape. Checkbox clicks reach the shared fragment through one listener,
 * which finds the row's CartItem in the CheckBox tag.
 */
package com.brimevex.mall.business.shoppingcar.delegate;

import android.view.View;
import android.widget.CheckBox;

import com.manager.LoginManager;
import com.brimevex.mall.business.common.view.StaggeredGridItemView;
import com.brimevex.mall.business.shoppingcar.ShoppingCarFragment;
import com.brimevex.mall.business.shoppingcar.model.CartItem;
import com.brimevex.mall.utils.LogUtils;
import com.shoppingcat.awsl.R;
import com.tujin.base.expand.adapter.ReportItemViewDelegate;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.adapter.recyclerview.utils.WrapperUtils;

/**
 * T is the type expected in CartItem.data; the cast in convert is unchecked, so a mismatch
 * surfaces as a ClassCastException once a subclass override is reached, inside convert's try
 * block.
 */
public abstract class BaseCartDelegate<T> extends ReportItemViewDelegate<CartItem> {

    /**
     * Receives the check, count, SKU, promotion and find-same callbacks; callers test it for null
     * before use.
     */
    ShoppingCarFragment fragment;

    public BaseCartDelegate(ShoppingCarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getItemViewLayoutId() {
        // Stays 0 when the type matches no case below.
        int layout = 0;
        switch (getCartItemType()) {
            //FIXME 常量定义
            case 1001:
                layout = R.layout.item_car_mall_title;
                break;
            case 1002:
                layout = R.layout.item_car_unable_title;
                break;
            case 1003:
                layout = R.layout.item_car_recommend_title;
                break;
            case 2001:
                layout = R.layout.item_car_v1_goods_normal;
                break;
            case 2002:
                layout = R.layout.item_car_goods_saleout;
                break;
            case 2003:
                layout = R.layout.item_car_goods_sku_out;
                break;
            case 2004:
                layout = R.layout.item_car_goods_unable;
                break;
            case 3001:
                layout = R.layout.item_car_empty_header;
                break;
            case 4001:
                // recommended goods use the staggered grid item layout
                layout = StaggeredGridItemView.getStaggerGoodsLayoutId();
                break;

        }

        return layout;
    }

    /**
     * Single source of the row's type: it drives layout choice, view-type matching and the span
     * decision in convert.
     */
    abstract int getCartItemType();

    @Override
    public boolean isForViewType(CartItem cartItem, int i) {
        // A row is claimed purely by integer code; for example, a CartItem with type 2002 goes to
        // the delegate whose getCartItemType returns 2002.
        return cartItem.type == getCartItemType();
    }

    @Override
    public void convert(ViewHolder viewHolder, CartItem cartItem, int i) {
        // Type 4001 rows keep their default span so they sit as cells of the staggered grid; every
        // other type is stretched across the full width.
        if (getCartItemType() != 4001) {
            WrapperUtils.setFullSpan(viewHolder);
        }
        if (cartItem != null) {
            // Any exception from the cast or the subclass binding is caught and logged, so one bad
            // row does not stop the rest of the list from binding.
            try {
                T t = (T) cartItem.data;
                cartConvert(viewHolder, cartItem, t, i);
            } catch (Exception e) {
                LogUtils.error("BaseCartDelegate", "", e);
            }
        }

    }

    /**
     * The default four-argument form drops the CartItem and forwards to the three-argument hook;
     * subclasses override whichever form they need.
     */
    void cartConvert(ViewHolder viewHolder, CartItem item, T data, int position) {
        cartConvert(viewHolder, data, position);
    }

    /**
     * Empty by default, so a subclass that overrides neither form binds nothing.
     */
    void cartConvert(ViewHolder viewHolder, T data, int position) {

    }

    /**
     * 选中按钮单击事件
     */
    View.OnClickListener checkedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (!(v instanceof CheckBox)) {
                return;
            }

            // By the time onClick runs the CheckBox has already flipped, so this is the state the
            // user just chose; it is logged next to the item's stored state.
            boolean isChecke = ((CheckBox) v).isChecked();
            if (v != null) {
                Object data = v.getTag();
                if (data != null && data instanceof CartItem) {
                    CartItem item = (CartItem) data;
                    LogUtils.debug("CART_LOG", "==> item卡项选中变更[" + item.isChecked() + "," + isChecke + "]");
                    if (fragment != null) {
                        fragment.cartItemCheckChanged(item, isChecke, false);
                    }

                }
            }

        }
    };

    /**
     * Shows the stored checked state and tags the box with its item for the shared listener.
     * Because a click listener is used rather than a checked-change listener, the programmatic
     * setChecked here never fires the fragment callback.
     */
    public void setCheckedChangeListener(CheckBox checkBox, CartItem item) {
        if (checkBox != null) {
            checkBox.setChecked(item.isChecked());
            checkBox.setTag(item);
            checkBox.setOnClickListener(checkedClickListener);
        }
    }

    /**
     * Reads the VIP state from LoginManager on every call rather than caching it.
     */
    boolean isMtVipMode() {
        return LoginManager.getInstance().isVip();
    }
}
