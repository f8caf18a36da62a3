/*
 * Gives a device identifier kept in ConfigStore, a readable model description and the screen
 * width.
 */
package com.quaralia.core.util.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.quaralia.core.config.ConfigStore;

import java.util.UUID;

/**
 * 设备信息
 */
public class DeviceUtil {
    private static final String KEY_DEVICE_ID = "frm_device_id";

    /**
     * 设备标识：ANDROID_ID，取不到时生成一个 UUID 并保存，之后一直使用它
     */
    public static String getDeviceId(Context context) {
        String id = ConfigStore.get(KEY_DEVICE_ID);
        // A saved id wins, so once stored the value stays fixed even if ANDROID_ID later differs.
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            // The fallback is 32 hex characters: the random UUID without its four dashes.
            id = UUID.randomUUID().toString().replace("-", "");
        }
        ConfigStore.put(KEY_DEVICE_ID, id);
        return id;
    }

    /**
     * 设备描述：厂商 型号 系统版本
     */
    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    /**
     * 屏幕宽度（px）
     */
    public static int getScreenWidth(Context context) {
        // Gives the width in the current orientation, so it changes on rotation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
