/*
 * Shows the message content unchanged in the tip layout, with headers hidden. Nothing is parsed,
 * so any string, JSON included, is displayed exactly as stored.
 */
package com.brinotia.imui.viewholder;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.brinotia.imui.R;
import com.brinotia.innotechchat.data.Msg;

/**
 * A grey tip of the app in the middle of the chat (type 1007).
 */
public class TextTipViewHolder extends BaseViewHolder {
    private TextView txtTip;

    public TextTipViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public void initContentView() {
        txtTip = (TextView) findViewFromContentViewById(R.id.txtTip);
    }

    @Override
    public int getContentView() {
        return R.layout.msg_text_tip;
    }

    @Override
    public void convert(Msg msg, int position) {
        // Content is set on every bind, which replaces the previous message's text in a recycled
        // holder.
        txtTip.setText(msg.getContent());
    }

    @Override
    public boolean hideHeaders() {
        return true;
    }
}
