// Stand-in for the maker's tujin base library (com.tujin.base.recyclerview): ties a row's view to its holder, so code
// that has only the view (click and exposure helpers) finds the row.
package com.tujin.base.recyclerview;

import android.support.v7.widget.RecyclerView;

public class RecyclerViewHolderHelper {

    public static void bind(RecyclerView.ViewHolder holder) {
        holder.itemView.setTag(holder);
    }
}
