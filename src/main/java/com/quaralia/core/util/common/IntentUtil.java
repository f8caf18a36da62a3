/*
 * Builds an intent that opens this app.
 */
package com.quaralia.core.util.common;

import android.content.Context;
import android.content.Intent;

/**
 * Intent工具
 */
public class IntentUtil {

    /**
     * 打开应用的默认Intent（启动页）
     */
    public static Intent getDefaultIntent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // When there is no launcher activity, falls back to a bare intent limited to this package.
        if (intent == null) {
            intent = new Intent();
            intent.setPackage(context.getPackageName());
        }
        return intent;
    }
}
