// Stand-in for the maker's tujin base library (com.tujin.base.view): a dialog that lists choices; a tap tells which.
package com.tujin.base.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class ListSelectDialog extends Dialog {
    private OnItemSelectListener listener;

    public ListSelectDialog(Activity activity, List<String> items) {
        super(activity);
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(0xFFFFFFFF);
        int padding = (int) (14 * activity.getResources().getDisplayMetrics().density);
        for (String item : items) {
            TextView row = new TextView(activity);
            row.setText(item);
            row.setTextSize(15);
            row.setTextColor(0xFF202020);
            row.setGravity(Gravity.CENTER);
            row.setPadding(padding * 3, padding, padding * 3, padding);
            row.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemSelected(this, item);
                }
            });
            list.addView(row);
        }
        setContentView(list);
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public interface OnItemSelectListener {
        void onItemSelected(Dialog dialog, String select);
    }
}
