/*
 * Base application that tracks every live activity and detects moves between background and
 * foreground through activity lifecycle callbacks. Created activities are added and destroyed ones
 * removed, and each resumed one becomes AppManager's current activity. A counter of started
 * activities marks the app as backgrounded and records the time when it drops to zero.
 * onAppForeground is called when the first activity starts again after that. Subclasses may
 * override the hooks and must implement quitLogin, which AppManager.logout calls.
 */
package com.quaralia.core.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 框架Application：记录打开的Activity，检测前后台切换
 */
public abstract class FrmApplication extends Application {
    private final List<Activity> activities = new ArrayList<>();
    /**
     * Number of activities between onStart and onStop; zero means none is visible.
     */
    private int startedCount = 0;
    /**
     * Starts at creation time, so until the first trip to the background it holds the startup
     * time.
     */
    private long backgroundTime = System.currentTimeMillis();
    /**
     * False at launch, so the very first start is not reported as a return to the foreground.
     */
    private boolean inBackground = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before anything calls AppManager.getContext or ConfigStore.
        AppManager.init(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // 从后台回到前台
                if (startedCount++ == 0 && inBackground) {
                    inBackground = false;
                    onAppForeground(activity, false);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                AppManager.getInstance().setCurrentActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The pre-decrement compares the new value: the last visible activity stopping
                // brings the count to 0 and records the time.
                if (--startedCount == 0) {
                    inBackground = true;
                    backgroundTime = System.currentTimeMillis();
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }

    /**
     * 是否执行初始化（组件加载等）
     */
    public boolean shouldInitialize() {
        return true;
    }

    public void reload() {
    }

    /**
     * 应用从后台回到前台
     *
     * @param activity       回到前台的Activity
     * @param isAPPforCheck 是否为检查触发
     */
    public void onAppForeground(Activity activity, boolean isAPPforCheck) {
    }

    /**
     * 退出登录
     */
    public abstract void quitLogin(Context context);

    public List<Activity> getActivities() {
        // Returns a copy so callers can finish activities while the tracked list changes.
        return new ArrayList<>(activities);
    }

    /**
     * @return 最近一次进入后台的时间（毫秒）
     */
    public long getBackgroundTime() {
        return backgroundTime;
    }
}
