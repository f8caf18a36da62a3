/*
 * Converts dp to pixels.
 */
package com.quaralia.core.util.device;

import android.content.Context;

/**
 * 屏幕尺寸换算
 */
public class ScreenUtil {

    /**
     * dp 转 px
     */
    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 rounds the result: density 2.75 and 10 dp give 27.5 + 0.5 = 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
