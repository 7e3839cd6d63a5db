/*
 * Shows the return-goods card through LinkCardViewHolder: title, text, and a link opened on tap.
 */
package com.brinotia.imui.viewholder;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * The shop's return-goods card (type 103).
 */
public class ReturnGoodsViewHolder extends LinkCardViewHolder {

    public ReturnGoodsViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
