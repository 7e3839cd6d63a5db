/*
 * Draws type 1001 exactly as a text row, since it adds nothing to TextViewHolder.
 */
package com.brinotia.imui.viewholder;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * The shop's automatic reply (type 1001), a text.
 */
public class AutoReplyViewHolder extends TextViewHolder {

    public AutoReplyViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
