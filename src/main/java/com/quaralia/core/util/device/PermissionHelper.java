/*
 * Checks and requests Android runtime permissions in groups. hasPermission tests a whole group,
 * and requestPermission asks the system for it through an Activity. openSettings sends the user to
 * this app's settings page to grant permissions by hand.
 */
package com.quaralia.core.util.device;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 运行时权限申请
 */
public class PermissionHelper {
    /**
     * 所有权限申请共用的请求码
     */
    public static final int REQUEST_CODE = 0x1001;

    /**
     * 存储权限（启动页）
     */
    public static final String[] STORAGE_PERMISSION = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * 主界面所需权限（证书SDK读取设备信息、存储）
     */
    public static final String[] PERMISSION = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * 是否已拥有全部权限
     */
    public static boolean hasPermission(Context context, String[] permissions) {
        // An empty array returns true; the first permission not granted ends the check with false.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 申请权限，结果回到 Activity 的 onRequestPermissionsResult
     */
    public static void requestPermission(Context context, String[] permissions, int requestCode) {
        // A context that is not an Activity makes this a silent no-op, so no result callback
        // arrives.
        if (context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
        }
    }

    /**
     * 打开本应用的系统设置页，由用户手动授权
     */
    public static void openSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI selects this app's details page.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
