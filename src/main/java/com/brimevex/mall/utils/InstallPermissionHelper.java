package com.brimevex.mall.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

/**
 * 应用安装权限能力
 */
public class InstallPermissionHelper {

    /**
     * 请求安装应用权限
     */
    public static void requestInstallPermission(Context context, String path) {
        // A null context or an empty path does nothing, without a callback or toast.
        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }

        File targetFile = new File(path);
        // A path that does not exist also returns silently.
        if (!targetFile.exists()) {
            return;
        }

        // Without the permission, the reason below is shown as a toast before the settings page
        // opens; with it, the APK is installed.
        PermissionUtils.request().with(context).file(targetFile).install()
            .rationale(new PermissionUtils.PermissionRationaleProvider() {
                @Override
                public String reasonForPermission() {
                    return "请授予\"优选商城\"安装应用程序的权限，以便用于应用更新";
                }
            })
            .start();
    }

}
