/*
 * Shows the rating request through LinkCardViewHolder's layout and binding unchanged: title, text
 * and an optional tappable link.
 */
package com.brinotia.imui.viewholder;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * The service asks to be rated (type 104); the session has ended.
 */
public class EvaluateCardViewHolder extends LinkCardViewHolder {

    public EvaluateCardViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
