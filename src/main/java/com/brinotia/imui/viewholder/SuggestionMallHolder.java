/*
 * Shows the suggested shop as a LinkCardViewHolder card; a link in the content makes it tappable.
 */
package com.brinotia.imui.viewholder;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * A shop the official service suggests (type 107).
 */
public class SuggestionMallHolder extends LinkCardViewHolder {

    public SuggestionMallHolder(@NonNull View itemView) {
        super(itemView);
    }
}
