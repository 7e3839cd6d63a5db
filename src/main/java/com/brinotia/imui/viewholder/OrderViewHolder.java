/*
 * Binds an order card from the message's JSON content, reusing GoodsViewHolder's parser and price
 * text so that orders and goods show prices the same way; the status string is shown as it was
 * sent.
 */
package com.brinotia.imui.viewholder;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.brinotia.imui.R;
import com.brinotia.innotechchat.data.Msg;

import org.json.JSONObject;

/**
 * An order card (type 6; content {id, name, price, money_type, status}). A tap opens the order.
 */
public class OrderViewHolder extends BaseViewHolder {
    protected TextView txtOrderName, txtOrderPrice, txtOrderStatus;

    public OrderViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public void initContentView() {
        txtOrderName = (TextView) findViewFromContentViewById(R.id.txtOrderName);
        txtOrderPrice = (TextView) findViewFromContentViewById(R.id.txtOrderPrice);
        txtOrderStatus = (TextView) findViewFromContentViewById(R.id.txtOrderStatus);
    }

    @Override
    public int getContentView() {
        return R.layout.msg_order;
    }

    @Override
    public void convert(Msg msg, int position) {
        // Unparsable content gives an empty object, which leaves all three fields blank.
        JSONObject card = GoodsViewHolder.content(msg);
        txtOrderName.setText(card.optString("name"));
        // A missing or non-numeric price yields an empty price text, not zero.
        txtOrderPrice.setText(GoodsViewHolder.priceText(card.optString("price"), card.optString("money_type")));
        txtOrderStatus.setText(card.optString("status"));
    }
}
