/*
 * Keeps at most one ProgressDialog in a static field: show dismisses the previous one before
 * creating a new non-cancelable dialog, and dismiss clears the field. inflate builds views from
 * the application context with no parent.
 */
package com.brimevex.mall.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.brimevex.mall.app.MainApp;

/**
 * One loading dialog at a time, and layout inflation without a parent.
 */
public class LoadingUtils {

    private static ProgressDialog sDialog;

    public static void show(Activity activity, String msg) {
        // Runs even when the new activity is finishing, so an old dialog never outlives a later
        // show call.
        dismiss();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        sDialog = new ProgressDialog(activity);
        sDialog.setMessage(msg);
        sDialog.setCancelable(false);
        sDialog.show();
    }

    public static void dismiss() {
        if (sDialog != null) {
            if (sDialog.isShowing()) {
                sDialog.dismiss();
            }
            sDialog = null;
        }
    }

    public static void hideLoading() {
        dismiss();
    }

    public static View inflate(int layoutId) {
        // With a null parent, the root's layout params from the XML are not applied until the view
        // is added to a parent.
        return LayoutInflater.from(MainApp.getContext()).inflate(layoutId, null);
    }

    public static View inflateLayout(int layoutId) {
        return inflate(layoutId);
    }
}
