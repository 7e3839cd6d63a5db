/*
 * Shows the order confirmation request with LinkCardViewHolder's card layout, text and link
 * handling unchanged.
 */
package com.brinotia.imui.viewholder;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * The shop asks the user to confirm an order (type 102).
 */
public class OrderConfirmViewHolder extends LinkCardViewHolder {

    public OrderConfirmViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
