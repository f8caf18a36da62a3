/*
 * Decides whether the screen has a display cutout and picks the source by Android version: before
 * 9 it is always false, from 10 it reads the display's cutout, and on 9 it reads the window's root
 * insets.
 */
package com.quaralia.app.util;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

/**
 * 屏幕相关
 */
public class ScreenUtil {

    /**
     * 是否刘海屏（Android 10起取屏幕的DisplayCutout；Android 9取窗口的，窗口未附着时按非刘海屏处理）
     */
    public static boolean isBangsScreen(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // 屏幕本身的缺口：窗口未附着（onCreate建首页时）也能取到
            DisplayCutout cutout = activity.getWindowManager().getDefaultDisplay().getCutout();
            // A cutout with an empty list of bounding rectangles counts as no cutout.
            return cutout != null && !cutout.getBoundingRects().isEmpty();
        }
        View decorView = activity.getWindow().getDecorView();
        WindowInsets insets = decorView.getRootWindowInsets();
        // On 9 any non-null cutout counts. Null insets, before the window is attached, count as no
        // cutout.
        return insets != null && insets.getDisplayCutout() != null;
    }
}
