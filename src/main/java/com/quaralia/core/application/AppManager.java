/*
 * Holds app-wide access points: the application context set by FrmApplication at startup, a lazily
 * created singleton, and a weak reference to the most recently resumed activity. getContext
 * returns null until init has run, so callers such as ConfigStore need the application's onCreate
 * to have started. Logout and finishing all activities go through the application.
 */
package com.quaralia.core.application;

import android.app.Activity;
import android.content.Context;

import com.quaralia.core.config.ConfigStore;

import java.lang.ref.WeakReference;

/**
 * 应用全局管理：Context、当前Activity、退出登录
 */
public class AppManager {
    private static AppManager instance;
    private static FrmApplication application;
    /**
     * Weak so that a resumed activity is not kept alive after it is destroyed; reading it may
     * yield null.
     */
    private WeakReference<Activity> currentActivity;

    static void init(FrmApplication app) {
        application = app;
    }

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public static Context getContext() {
        return application;
    }

    void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    public void finishAll(Context context) {
        // Iterates the copy from getActivities, so activities removed from the tracked list during
        // the loop do not disturb it.
        for (Activity activity : application.getActivities()) {
            activity.finish();
        }
    }

    public void logout(Activity activity) {
        application.quitLogin(activity);
    }

    /**
     * 调试模式（登录页连续点击打开）
     */
    public boolean isDebugToolsOpen() {
        // Only a stored "1" turns the debug tools on; an unset key reads back as empty and means
        // off.
        return "1".equals(ConfigStore.get("ejs_autotest"));
    }
}
