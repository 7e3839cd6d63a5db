/*
 * Shows the answer to a suggestion as a LinkCardViewHolder card; a link in the content makes it
 * tappable.
 */
package com.brinotia.imui.viewholder;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * The official service's answer to a suggestion (type 108).
 */
public class SuggestionHolder extends LinkCardViewHolder {

    public SuggestionHolder(@NonNull View itemView) {
        super(itemView);
    }
}
