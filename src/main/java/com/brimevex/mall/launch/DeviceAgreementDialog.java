/*
 * Shows a non-cancelable dialog asking the user to grant a device-information permission, with one
 * button that opens the permission settings and one that continues without it. The caller's Action
 * runs when the user continues, or when opening the settings throws. Each click adds the time
 * since show() to a static counter shared by all instances. hasShown, markHandled and the dismiss
 * methods let the caller track and close the one Dialog the instance holds.
 */
package com.brimevex.mall.launch;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brimevex.mall.utils.DialogUtils;
import com.brimevex.mall.utils.PermissionUtils;
import com.shoppingcat.awsl.R;

import io.reactivex.functions.Action;

public class DeviceAgreementDialog {

    private Dialog dialog;
    private boolean handled;
    /**
     * Static, so it totals across all instances; it starts at -1, so after clicks adding 200 and
     * 300 ms getDialogTime returns 499.
     */
    private static long dialogTimeMillis = -1;

    public static void addDialogTime(long time) {
        dialogTimeMillis += time;
    }

    public static long getDialogTime() {
        return dialogTimeMillis;
    }

    /**
     * Each call creates a new Dialog and overwrites the field, so the other methods act only on
     * the latest one.
     */
    public void show(Context context , final Action completeAction){
        final long start = System.currentTimeMillis();
        dialog = DialogUtils.createDialog(context , R.layout.dialog_negative_agreement);
        dialog.setCancelable(false);
        TextView textView1 = (TextView) dialog.findViewById(R.id.agreement_content);
        TextView no = (TextView) dialog.findViewById(R.id.bt_negative);
        TextView yes = (TextView) dialog.findViewById(R.id.bt_positive);
        TextView title = (TextView) dialog.findViewById(com.payPt.R.id.dialog_title);
        title.setText("同意设备信息权限");
        textView1.setText("为了您安全使用示例商城，我们需要您同意示例商城获取您的设备信息\n请点击“去设置”进行开启。\n开启路径为“设置”-“权限”-勾选“电话”权限");
        no.setText("直接使用");
        yes.setText("去设置");
        yes.setOnClickListener(v -> onGoSettingsClick(context , completeAction , start , v));
        no.setOnClickListener(v -> onUseDirectlyClick(completeAction , start , v));
        dialog.show();
    }

    /**
     * The dialog is dismissed and completeAction run only when opening the settings throws; on
     * success the dialog stays up, so the user must still tap a button later.
     */
    private void onGoSettingsClick(Context context , Action completeAction , long start , View v){
        try {
            PermissionUtils.openPermissionSettings(context);
        } catch (Exception e) {
            e.printStackTrace();
            dialog.dismiss();
            try {
                completeAction.run();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        // Measured from show(), so a second click on the same dialog adds the whole span again,
        // overlapping the first.
        dialogTimeMillis += System.currentTimeMillis() - start;
    }

    private void onUseDirectlyClick(Action completeAction , long start , View v){
        dialog.dismiss();
        try {
            completeAction.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialogTimeMillis += System.currentTimeMillis() - start;
    }

    /**
     * Shown at least once and not yet marked handled.
     */
    public boolean hasShown() {
        return dialog != null && !handled;
    }

    public void markHandled() {
        handled = true;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void dismissIfShowing(){
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

}
