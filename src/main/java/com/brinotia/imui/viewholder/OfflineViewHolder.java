/*
 * Binds a fixed offline notice whose text ignores the message and position. Only the middle
 * contact phrase of the tip is colored. It uses the same layout and view id as the busy holder.
 */
package com.brinotia.imui.viewholder;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.brinotia.imui.R;
import com.brinotia.innotechchat.data.Msg;

public class OfflineViewHolder extends BaseViewHolder {

    private TextView txtOfflineTip;

    public OfflineViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public void initContentView() {
        txtOfflineTip = (TextView) findViewFromContentViewById(R.id.txtOfflineTip);
    }

    @Override
    public int getContentView() {
        return R.layout.msg_offline;
    }

    @Override
    public void convert(Msg msg, int position) {
        String tip = "当前客服不在线，你可以留言或者";
        tip += "联系星光商城官方客服";
        tip += "哦";
        SpannableString spannableString = new SpannableString(tip);
        // The range starts where the phrase begins and adds the phrase's length, so the final
        // character stays uncolored. For example, the 15-character prefix gives 15 to 25 out of 26
        // characters.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF3969")), tip.indexOf("联系星光商城官方客服"), tip.indexOf
                ("联系星光商城官方客服") + "联系星光商城官方客服".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        txtOfflineTip.setText(spannableString);
        txtOfflineTip.setMovementMethod(LinkMovementMethod.getInstance());
        // With a transparent highlight, pressed text shows no background.
        txtOfflineTip.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
    }

    @Override
    public boolean hideHeaders() {
        return true;
    }
}
