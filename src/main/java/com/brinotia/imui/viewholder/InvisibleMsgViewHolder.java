/*
 * Holds messages that must stay in the list but never show: the row is collapsed when it is
 * created, and binding does nothing.
 */
package com.brinotia.imui.viewholder;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brinotia.imui.R;
import com.brinotia.innotechchat.data.Msg;

/**
 * A message that takes no room in the chat (a complaint card, type 105, and type 10000).
 */
public class InvisibleMsgViewHolder extends BaseViewHolder {

    public InvisibleMsgViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public void initContentView() {
        // Zero-by-zero layout params together with GONE keep the row from taking space; this is
        // set once, since convert never changes it.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
        itemView.setVisibility(View.GONE);
    }

    @Override
    public int getContentView() {
        return R.layout.msg_invisible;
    }

    @Override
    public void convert(Msg msg, int position) {
    }

    @Override
    public boolean hideHeaders() {
        return true;
    }
}
