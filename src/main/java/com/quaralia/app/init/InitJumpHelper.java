/*
 * Opens the page configured under app-init-jump-url once the current main-thread work is done,
 * using the foreground activity when there is one.
 */
package com.quaralia.app.init;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quaralia.core.application.AppManager;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.ejs.view.EJSWebLoader;

/**
 * 启动跳转：应用配置中 app-init-jump-url 不为空时打开该页面
 */
public class InitJumpHelper {
    private static final String KEY_JUMP_URL = "app-init-jump-url";

    /**
     * 调用方在保存配置前调用，故延后到主线程当前消息处理完（配置已写入 ConfigStore）再读取并打开
     */
    public static void jump() {
        // Posting to the main looper runs the body on the main thread even when jump is called
        // from another thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String url = ConfigStore.get(KEY_JUMP_URL);
                // A null or empty url ends the jump without opening anything.
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                Activity activity = AppManager.getInstance().getCurrentActivity();
                // Falls back to AppManager's shared context when no activity is current.
                Context context = activity != null ? activity : AppManager.getContext();
                EJSWebLoader.go(context, url);
            }
        });
    }
}
