/*
 * Checks one Android permission for an activity. When the permission is missing, it shows a toast
 * built from DzResource strings, and on API 23 or later it may start the runtime request. It
 * returns true only when the permission is already granted, so false can mean the request dialog
 * was just launched, with the outcome arriving later in the activity's permission-result callback.
 * The resource-ID and no-name overloads feed into the String version.
 */
package com.syrovia.common;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.syrovia.view.DzResource;

public abstract class DzPermission {
    /**
     * 检查权限和提示权限用途（或请求用户授权）
     *
     * @param activity   父活动，不能为null
     * @param permission 需要的权限（如Manifest.permission.XXX）
     * @param permName   权限名称便于提示用户。null或空字符串时不提示
     * @return true说明已有权限；false说明没有权限
     */
    public static boolean checkPermission(final android.app.Activity activity, final String permission, final String permName) {
        // Before API 23 permissions are granted at install time and cannot be requested at
        // runtime, so a missing one only produces the rationale toast.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            if (activity.checkCallingOrSelfPermission(permission) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                if (!TextUtils.isEmpty(permName)) {
                    DzToast.show(DzResource.getString(R.string.DzCommon_shouldShowRequestPermissionRationale, permName));
                }
                return false;
            }
        } else if (activity.checkSelfPermission(permission) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            // When shouldShowRequestPermissionRationale is true the user has denied before, so no
            // new request is made. Otherwise requestPermissions is called with a code taken from
            // the permission name's hashCode and masked to 16 bits, which keeps it between 0 and
            // 65535.
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                if (!TextUtils.isEmpty(permName)) {
                    DzToast.show(DzResource.getString(R.string.DzCommon_shouldShowRequestPermissionRationale, permName));
                }
                return false;
            }

            // 请求用户授权，并提示权限用途
            activity.requestPermissions(new String[]{permission}, permission.hashCode() & 0xFFFF);
            if (!TextUtils.isEmpty(permName)) {
                DzToast.show(DzResource.getString(R.string.DzCommon_requestPermissions, permName));
            }
            return false;
        }
        return true;
    }

    /**
     * 检查权限和提示权限用途（或请求用户授权）
     *
     * @param activity   父活动，不能为null
     * @param permission 需要的权限（如Manifest.permission.XXX）
     * @param permNameID 权限名称资源ID以便于提示用户。0时不提示
     * @return true说明已有权限；false说明没有权限
     */
    public static boolean checkPermission(final android.app.Activity activity, final String permission, final int permNameID) {
        // An ID of 0 maps to null, which suppresses every toast.
        return checkPermission(activity, permission, permNameID == 0 ? null : DzResource.getString(permNameID));
    }

    /**
     * 检查权限和提示权限用途（或请求用户授权）
     *
     * @param activity   父活动，不能为null
     * @param permission 需要的权限（如Manifest.permission.XXX）
     * @return true说明已有权限；false说明没有权限
     */
    public static boolean checkPermission(final android.app.Activity activity, final String permission) {
        return checkPermission(activity, permission, (String) null);
    }
}
