/*
 * Reads the fingerprint-lock switch from ConfigStore; only the exact string "1" counts as on, and
 * any other value counts as off.
 */
package com.quaralia.ui.component.lockfinger.util;

import com.quaralia.core.config.ConfigStore;

/**
 * 指纹锁设置，开关存于 ConfigStore（"1" 为开启）
 */
public class FingerLockUtil {
    private static final String KEY_ENABLED = "frm_finger_lock";

    public static boolean isFingerLockEnabled() {
        return "1".equals(ConfigStore.get(KEY_ENABLED));
    }
}
