/*
 * Shows the order tip using OrderViewHolder's binding and its own layout with a send button. The
 * tap goes through TipGoodsViewHolder.sendCard with type 6, which copies the tip into a new order
 * card.
 */
package com.brinotia.imui.viewholder;

import android.support.annotation.NonNull;
import android.view.View;

import com.brinotia.imui.R;
import com.brinotia.innotechchat.data.Msg;

/**
 * The order the chat was opened from, offered to send (type 1005, the app's own): "发送订单" sends
 * it as an order card and the tip goes.
 */
public class TipOrderViewHolder extends OrderViewHolder {

    public TipOrderViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public int getContentView() {
        return R.layout.msg_tip_order;
    }

    @Override
    public void convert(Msg msg, int position) {
        super.convert(msg, position);
        // The listener is reset on each bind, so a recycled holder always sends the message it
        // currently shows.
        findViewFromContentViewById(R.id.btnSend).setOnClickListener(v -> TipGoodsViewHolder.sendCard(msg, 6, getAdapterPosition()));
    }

    @Override
    public boolean hideHeaders() {
        return true;
    }
}
