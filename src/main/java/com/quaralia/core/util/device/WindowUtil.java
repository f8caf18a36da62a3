/*
 * Sets the status bar icon color and reports the status bar height.
 */
package com.quaralia.core.util.device;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

/**
 * 窗口（状态栏）相关
 */
public class WindowUtil {

    /**
     * 状态栏浅色模式：true 时状态栏文字和图标为深色（6.0 及以上）
     */
    public static void setStatusBarLightMode(Activity activity, boolean light) {
        // The light status bar flag exists from API 23, so older versions are left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        // Reads the current flags so that only the light bar bit changes and the others stay.
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /**
     * 状态栏高度（px），取不到时为 0
     */
    public static int getStatusBarHeight(Context context) {
        // Looks up the platform dimen by name; id 0 means it does not exist.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
