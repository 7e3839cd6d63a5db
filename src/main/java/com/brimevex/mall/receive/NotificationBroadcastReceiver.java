/*
 * Reacts to notification action intents: a click passes the file path extra to
 * InstallPermissionHelper when it names an existing APK, and otherwise opens the app's main page
 * through ARouter; a dismissal does nothing.
 */
package com.brimevex.mall.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.brimevex.mall.utils.InstallPermissionHelper;

import java.io.File;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_CLICK = "notification_clicked";
    public static final String ACTION_CANCEL = "notification_cancelled";
    public static final String KEY_PATH = "file_path";

    //接收notification发送过来的intent信息
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        //判断不同的点击事件执行不同的动作（点击事件和滑动清除事件）
        if (TextUtils.isEmpty(action)) return;
        // Actions other than the two constants are ignored.
        switch (action) {
            case ACTION_CLICK:
                //安装包无效时跳转到APP主页面
                String path = intent.getStringExtra(KEY_PATH);
                // The checks run in this order so an empty or null path never reaches new File;
                // the suffix test ignores case, so a path ending in .APK also counts.
                if (TextUtils.isEmpty(path) ||
                        !new File(path).exists() || !path.toLowerCase().endsWith("apk")) {
                    ARouter.getInstance().build("/main/main").navigation();
                } else {
                    InstallPermissionHelper.requestInstallPermission(context, path);
                }
                break;
            case ACTION_CANCEL:
                break;
        }
    }
}
