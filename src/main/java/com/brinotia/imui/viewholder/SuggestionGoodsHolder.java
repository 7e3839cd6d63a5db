/*
 * Shows the suggested goods as a LinkCardViewHolder card; a link in the content makes it tappable.
 */
package com.brinotia.imui.viewholder;

import android.support.annotation.NonNull;
import android.view.View;

/**
 * Goods the official service suggests (type 106).
 */
public class SuggestionGoodsHolder extends LinkCardViewHolder {

    public SuggestionGoodsHolder(@NonNull View itemView) {
        super(itemView);
    }
}
