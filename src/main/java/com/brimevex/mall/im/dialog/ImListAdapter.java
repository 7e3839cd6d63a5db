/*
 * Shows each row as a two-string array, with index 0 in txtName and index 1 in txtDesc. setRows
 * replaces the whole list and the click listener together and redraws everything, and orderRows
 * turns order items into such arrays. A tap reports the holder's current adapter position, which
 * the caller maps back to its own item list.
 */
package com.brimevex.mall.im.dialog;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimevex.mall.app.R;
import com.brimevex.mall.im.response.OrderListResponse;
import com.brimevex.mall.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the chat's order and goods dialogs: a name and a line below it; a tap hands on the
 * row's position.
 */
public class ImListAdapter extends RecyclerView.Adapter<ImListAdapter.Holder> {
    /**
     * Each entry needs at least two strings, because onBindViewHolder reads [0] and [1].
     */
    private final List<String[]> mRows = new ArrayList<>();
    private OnRowClickListener mListener;

    public interface OnRowClickListener {
        void onRowClick(int position);
    }

    /** An order's rows: the goods, and the paid price with the order's state. */
    public static List<String[]> orderRows(List<OrderListResponse.Item> items) {
        List<String[]> rows = new ArrayList<>();
        for (OrderListResponse.Item item : items) {
            // If formatPrice returns "12.50" and status_text is "Paid", the line reads "¥12.50
            // Paid".
            rows.add(new String[]{item.goods_name, "¥" + ResourceUtils.formatPrice(item.payment_total) + "  " + item.status_text});
        }
        return rows;
    }

    public void setRows(List<String[]> rows, OnRowClickListener listener) {
        mRows.clear();
        // The rows are copied into the adapter's own list, so later changes to the passed list
        // don't show.
        mRows.addAll(rows);
        mListener = listener;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_im_dialog, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        holder.name.setText(mRows.get(position)[0]);
        holder.desc.setText(mRows.get(position)[1]);
        // The position is read when the row is clicked, not when it is bound, so it follows rows
        // that have moved.
        holder.itemView.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onRowClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mRows.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView desc;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.txtName);
            desc = itemView.findViewById(R.id.txtDesc);
        }
    }
}
