/*
 * Static helpers that check which runtime permissions are still missing and then either run the
 * caller's granted action directly or show a rationale dialog. The three public entry points
 * differ only in whether they pass a custom explanation map and a fallback to
 * requestPermissionsInternal. That method collects the denied permissions, builds a message from
 * per-permission labels and reasons, and passes the message with both callbacks to
 * RationaleDialog.show. The class does not ask the platform for permissions itself; what happens
 * after the dialog is up to RationaleDialog.
 */
package com.brimevex.mall.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;

import com.solrato.middleware.dialog.RationaleDialog;

import io.reactivex.functions.Action;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PermissionRequester {

    /**
     * 申请权限, 不带请求理由说明
     *
     * @param context      上下文
     * @param granted      成功回调
     * @param permissions  权限列表
     */
    public static void requestPermissions(@NonNull Context context,
                                          @NonNull Action granted,
                                          @NonNull String... permissions) {
        // Passes no explanation map and no fallback, so default reasons are used and the dialog
        // receives a null fallback.
        requestPermissionsInternal(context, permissions, null, granted, null);
    }

    /**
     * 申请权限, 自定义请求理由说明,
     *
     * @param context      上下文
     * @param granted      成功回调
     * @param explainMap   权限请求理由说明 (permission to explain)
     * @param permissions  权限列表
     */
    public static void requestPermissionsWithMessage(@NonNull Context context,
                                                     @NonNull Action granted,
                                                     @NonNull Map<String,String> explainMap,
                                                     @NonNull String... permissions) {
        // Custom reasons in explainMap are keyed by the full permission string; they are read only
        // when at least two distinct labelled permissions are denied.
        requestPermissionsInternal(context, permissions, explainMap, granted, null);
    }

    /**
     * 申请权限, 带回调
     * {@link Activity} 中执行
     *
     * @param context      上下文
     * @param granted      成功回调
     * @param fallBack     回退回调
     * @param permissions  权限列表
     */
    public static void requestPermissionsWithFallback(@NonNull Context context,
                                                      @NonNull Action granted,
                                                      @NonNull Action fallBack,
                                                      @NonNull String... permissions) {
        // The fallback is passed only to the dialog; on the direct paths below, only granted runs.
        requestPermissionsInternal(context, permissions, null, granted, fallBack);
    }

    /**
     * 申请权限入口
     */
    public static void requestPermissionsInternal(@NonNull Context context,
                                                  @NonNull String[] permissions,
                                                  @Nullable Map<String, String> explainMap,
                                                  @NonNull Action granted,
                                                  @Nullable Action fallBack) {
        // An empty or null list returns at once, and neither callback runs.
        if (permissions == null || permissions.length == 0) {
            return;
        }

        ArrayList<String> deniedPermissions = findDeniedPermissions(context, permissions);

        // The granted action runs directly when nothing is denied, and also when the context is
        // not an Activity, even if permissions are missing, because the dialog needs an Activity.
        // Exceptions from the action are caught and printed so they do not reach the caller.
        if (deniedPermissions.isEmpty() || !(context instanceof Activity)) {
            try {
                granted.run();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return;
        }

        // 检查是否可选弹窗解释权限原因
        String message = buildRationaleMessage(deniedPermissions, explainMap);

        // If no message can be built, for example when the single denied permission has no label,
        // the action runs directly instead of showing an empty dialog.
        if (TextUtils.isEmpty(message)) {
            try {
                granted.run();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return;
        }

        // The two null arguments are passed as is; the message and both callbacks come from this
        // call.
        RationaleDialog.show(context, message, null, null, granted, fallBack);
    }

    /**
     * 根据输入的权限列表找出还未取得的权限
     *
     * @param context  上下文
     * @param permissions 权限列表数组
     */
    private static ArrayList<String> findDeniedPermissions(@NonNull Context context, @NonNull String[] permissions) {
        // Keeps the input order and any duplicates; each permission is checked on its own.
        ArrayList<String> deniedList = new ArrayList<>();

        for (String permission : permissions) {
            int result = PermissionChecker.checkSelfPermission(context, permission);

            // Every result other than PERMISSION_GRANTED is treated as denied, including denial
            // through app ops.
            if (result != PermissionChecker.PERMISSION_GRANTED) {
                deniedList.add(permission);
            }
        }

        return deniedList;
    }

    /**
     * 根据未得到的权限列表构建权限请求说明
     *
     * @param deniedPermissions 未取得的权限列表 (denied permissions)
     * @param explainMap        自定义权限说明(permission to its explain)
     */
    private static String buildRationaleMessage(@NonNull ArrayList<String> deniedPermissions,
                                                @Nullable Map<String,String> explainMap) {
        // Guards the case where the parameter is null despite the annotation; an empty result
        // makes the caller run granted directly.
        if (deniedPermissions == null || deniedPermissions.isEmpty()) {
            return "";
        }

        // 只有一个权限
        if (deniedPermissions.size() == 1) {
            // An empty label means the permission is not described, so the empty result leads the
            // caller to skip the dialog.
            if (TextUtils.isEmpty(getPermissionLabel(deniedPermissions.get(0)))) {
                return "";
            }

            return String.format("\"购物猫猫\"需要获取你的%s权限，以便用于%s",
                    getPermissionLabel(deniedPermissions.get(0)),
                    getPermissionReason(deniedPermissions.get(0)));
        }

        StringBuilder permissionMsg = new StringBuilder();
        StringBuilder reasonMsg = new StringBuilder();
        // permissionSet deduplicates by label, not by permission. When two denied permissions
        // share a label, only the first one adds its label and its reason.
        Set<String> permissionSet = new HashSet<>();

        for (String permission : deniedPermissions) {
            String permissionLabel = getPermissionLabel(permission);

            // Permissions without a label, or whose label has already been added, add neither a
            // label nor a reason.
            if (TextUtils.isEmpty(permissionLabel) || permissionSet.contains(permissionLabel)) {
                continue;
            }

            if (permissionMsg.length() > 0) {
                permissionMsg.append("");
            }

            // 权限显示名
            permissionMsg.append(permissionLabel);

            // 去重存储
            permissionSet.add(permissionLabel);

            // 如果有自定义描述
            if (explainMap != null && explainMap.containsKey(permission)) {
                String reason = explainMap.get(permission);

                if (!TextUtils.isEmpty(reason)) {
                    if (reasonMsg.length() > 0) {
                        reasonMsg.append("");
                    }

                    reasonMsg.append(reason);
                }
            } else {
                if (reasonMsg.length() > 0) {
                    reasonMsg.append("");
                }

                // 获取权限描述
                reasonMsg.append(getPermissionReason(permission));
            }

        }

        // The template always holds text, so with two or more denied permissions this result is
        // never empty and the dialog is shown, even if every label was skipped.
        return String.format("\"购物猫猫\"需要获取你的%s权限，以便用于%s", permissionMsg.toString(), reasonMsg.toString());
    }

    /**
     * 权限显示名称
     */
    private static String getPermissionLabel(String permission) {
        // Paired read and write permissions share a branch and so share a label, which lets the
        // label deduplication merge them. Any permission not listed falls to the final branch.
        if (Manifest.permission.CAMERA.equalsIgnoreCase(permission)) {
            return "";
        } else if (Manifest.permission.RECORD_AUDIO.equalsIgnoreCase(permission)) {
            return "";
        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equalsIgnoreCase(permission) ||
                Manifest.permission.READ_EXTERNAL_STORAGE.equalsIgnoreCase(permission)) {
            return "";
        } else if (Manifest.permission.ACCESS_COARSE_LOCATION.equalsIgnoreCase(permission) ||
                Manifest.permission.ACCESS_FINE_LOCATION.equalsIgnoreCase(permission)) {
            return "";
        } else if (Manifest.permission.READ_CONTACTS.equalsIgnoreCase(permission) ||
                Manifest.permission.WRITE_CONTACTS.equalsIgnoreCase(permission)) {
            return "";
        } else if (Manifest.permission.READ_CALENDAR.equalsIgnoreCase(permission) ||
                Manifest.permission.WRITE_CALENDAR.equalsIgnoreCase(permission)) {
            return "";
        } else if (Manifest.permission.REQUEST_INSTALL_PACKAGES.equalsIgnoreCase(permission)) {
            return "";
        } else if (Manifest.permission.WAKE_LOCK.equalsIgnoreCase(permission)) {
            return "";
        } else {
            return "";
        }
    }

    /**
     * 权限用途说明
     */
    private static String getPermissionReason(String permission) {
        // Uses the same branch layout as getPermissionLabel, so each label lines up with its
        // reason. Location, for example, gives the address-filling reason for both the coarse and
        // the fine permission.
        if (Manifest.permission.CAMERA.equalsIgnoreCase(permission)) {
            return "";
        } else if (Manifest.permission.RECORD_AUDIO.equalsIgnoreCase(permission)) {
            return "发送语音功能";
        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equalsIgnoreCase(permission) ||
                Manifest.permission.READ_EXTERNAL_STORAGE.equalsIgnoreCase(permission)) {
            return "文件读取和存储功能";
        } else if (Manifest.permission.ACCESS_COARSE_LOCATION.equalsIgnoreCase(permission) ||
                Manifest.permission.ACCESS_FINE_LOCATION.equalsIgnoreCase(permission)) {
            return "填写详细地址";
        } else if (Manifest.permission.READ_CONTACTS.equalsIgnoreCase(permission) ||
                Manifest.permission.WRITE_CONTACTS.equalsIgnoreCase(permission)) {
            return "填写联系人或手机充值";
        } else if (Manifest.permission.READ_CALENDAR.equalsIgnoreCase(permission) ||
                Manifest.permission.WRITE_CALENDAR.equalsIgnoreCase(permission)) {
            return "设置活动提醒";
        } else if (Manifest.permission.REQUEST_INSTALL_PACKAGES.equalsIgnoreCase(permission)) {
            return "";
        } else if (Manifest.permission.WAKE_LOCK.equalsIgnoreCase(permission)) {
            return "";
        } else {
            return "";
        }
    }

}
