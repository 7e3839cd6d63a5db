/*
 * Shows the order auto-reply through LinkCardViewHolder's binding: title, text and an optional
 * tappable link.
 */
package com.brinotia.imui.viewholder;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * The shop's automatic answer about an order (type 8).
 */
public class OrderAutoReplyViewHolder extends LinkCardViewHolder {

    public OrderAutoReplyViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
