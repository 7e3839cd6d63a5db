// Stand-in for the maker's middleware dialog library (com.solrato.middleware.dialog): explains why permissions are asked for.
package com.solrato.middleware.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import io.reactivex.functions.Action;

public class RationaleDialog {
    private static final String DEFAULT_POSITIVE = "确定";
    private static final String DEFAULT_NEGATIVE = "取消";

    /**
     * Shows the message with two buttons; null texts give the default ones. The positive button
     * runs onPositive, the negative one (or cancelling) onNegative when there is one.
     */
    public static void show(Context context, String message, String positiveText, String negativeText,
                            final Action onPositive, final Action onNegative) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(positiveText == null ? DEFAULT_POSITIVE : positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        run(onPositive);
                    }
                })
                .setNegativeButton(negativeText == null ? DEFAULT_NEGATIVE : negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        run(onNegative);
                    }
                })
                .show();
    }

    private static void run(Action action) {
        if (action == null) {
            return;
        }
        try {
            action.run();
        } catch (Exception e) {
            Log.e("RationaleDialog", "action failed", e);
        }
    }
}
