/*
 * Shows the refund card through LinkCardViewHolder: title, text, and a link opened on tap.
 */
package com.brinotia.imui.viewholder;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * The shop's refund card (type 101).
 */
public class RefundViewHolder extends LinkCardViewHolder {

    public RefundViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
