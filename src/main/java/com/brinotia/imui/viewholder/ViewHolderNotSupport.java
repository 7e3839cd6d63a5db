/*
 * Ignores the incoming message and binds a fresh Msg holding a fixed upgrade notice, so every
 * unsupported type shows the same text through TextViewHolder.
 */
package com.brinotia.imui.viewholder;

import android.support.annotation.NonNull;
import android.view.View;

import com.brinotia.innotechchat.data.Msg;

/**
 * A message of a type this version cannot show.
 */
public class ViewHolderNotSupport extends TextViewHolder {

    public ViewHolderNotSupport(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public void convert(Msg msg, int position) {
        Msg shown = new Msg();
        shown.setContent("当前版本暂不支持查看此消息，请升级到最新版本");
        super.convert(shown, position);
    }
}
