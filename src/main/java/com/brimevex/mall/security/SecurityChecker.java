/*
 * isRooted() returns on the first hit: test-keys in Build.TAGS first, then each su path in order,
 * checked with File.exists().
 */
package com.brimevex.mall.security;

import android.os.Build;

import java.io.File;

/**
 * 运行环境检查: 测试签名的系统或装有 su 的设备视为已 root
 */
public class SecurityChecker {

    private static final String[] SU_PATHS = {
            "/system/app/Superuser.apk", "/system/bin/su", "/system/xbin/su", "/system/sbin/su",
            "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/system/bin/failsafe/su"
    };

    public static boolean isRooted() {
        // A null TAGS skips straight to the file checks.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        // False only when no check matched.
        return false;
    }
}
