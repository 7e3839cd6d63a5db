/*
 * Shows the goods tip with the goods card binding plus a send button. A tap builds a new type 5
 * message that copies the tip's recipient, content and ext, posts a HideTipCell so the tip can be
 * removed, and then sends the message. TipOrderViewHolder reuses sendCard with type 6.
 */
package com.brinotia.imui.viewholder;

import android.support.annotation.NonNull;
import android.view.View;

import com.brinotia.im.BrinotiaIMManager;
import com.brinotia.imui.R;
import com.brinotia.imui.bean.HideTipCell;
import com.brinotia.innotechchat.data.Msg;

import org.greenrobot.eventbus.EventBus;

/**
 * The goods the chat was opened from, offered to send (type 1004, the app's own): "发送商品" sends
 * it as a goods card and the tip goes.
 */
public class TipGoodsViewHolder extends GoodsViewHolder {

    public TipGoodsViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public int getContentView() {
        return R.layout.msg_tip_goods;
    }

    @Override
    public void convert(Msg msg, int position) {
        super.convert(msg, position);
        // The listener is set on every bind and reads getAdapterPosition at tap time, so the
        // position is the row's current one rather than the one it had when bound.
        findViewFromContentViewById(R.id.btnSend).setOnClickListener(v -> sendCard(msg, 5, getAdapterPosition()));
    }

    /** Sends the tip's card as the type, then hides the tip. */
    static void sendCard(Msg tip, int type, int position) {
        Msg card = BrinotiaIMManager.getInstance().createMsg();
        card.setType(type);
        card.setTo_csid(tip.getTo_csid());
        card.setContent(tip.getContent());
        card.setExt(tip.getExt());
        EventBus.getDefault().post(new HideTipCell(tip, position));
        BrinotiaIMManager.getInstance().sendMsgAndNotify(card);
    }

    @Override
    public boolean hideHeaders() {
        return true;
    }
}
