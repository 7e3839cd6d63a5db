/*
 * Shows a message's content as plain text. RobotViewHolder and ViewHolderNotSupport extend it; the
 * latter binds a substitute message through this convert.
 */
package com.brinotia.imui.viewholder;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.brinotia.imui.R;
import com.brinotia.innotechchat.data.Msg;

/**
 * A text message (type 0).
 */
public class TextViewHolder extends BaseViewHolder {
    private TextView txtContent;

    public TextViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public void initContentView() {
        txtContent = (TextView) findViewFromContentViewById(R.id.txtContent);
    }

    @Override
    public int getContentView() {
        return R.layout.msg_text;
    }

    @Override
    public void convert(Msg msg, int position) {
        // No parsing is done: whatever the content holds appears verbatim.
        txtContent.setText(msg.getContent());
    }
}
