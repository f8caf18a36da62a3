package com.quaralia.app.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

/**
 * 屏幕相关
 */
public class ScreenUtil {

    /**
     * 是否刘海屏（Android 9起由系统给出的DisplayCutout判断；窗口未附着时按非刘海屏处理）
     */
    public static boolean isBangsScreen(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        View decorView = activity.getWindow().getDecorView();
        WindowInsets insets = decorView.getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
