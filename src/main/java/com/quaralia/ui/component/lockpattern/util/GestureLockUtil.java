/*
 * Reads the gesture-lock switch and the stored pattern from ConfigStore under fixed keys; the
 * switch counts as on only when its value is exactly "1".
 */
package com.quaralia.ui.component.lockpattern.util;

import com.quaralia.core.config.ConfigStore;

/**
 * 手势锁设置，存于 ConfigStore：开关（"1" 为开启）和手势密码（按顺序点选的格子编号 1-9，如 "14789"）
 */
public class GestureLockUtil {
    private static final String KEY_ENABLED = "frm_gesture_lock";
    private static final String KEY_PASSWORD = "frm_gesture_password";

    /**
     * 手势锁开关在 ConfigStore 中的键
     */
    public static String getGestureKey() {
        return KEY_ENABLED;
    }

    public static boolean isGestureLockEnabled() {
        return "1".equals(ConfigStore.get(getGestureKey()));
    }

    /**
     * 已设置的手势密码，未设置时为 ""
     */
    public static String getGesturePassword() {
        return ConfigStore.get(KEY_PASSWORD);
    }
}
