/*
 * Holds the ConfigStore keys for the launch screen and updates, and a lazily created singleton
 * whose one instance method reads the update URL. Static helpers measure the system bars and the
 * full display height. Bar heights come from the platform's own dimension resources looked up by
 * name, so they are 0 on devices that don't define them.
 */
package com.quaralia.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.WindowManager;

import com.quaralia.core.config.ConfigStore;

/**
 * 启动页相关：配置键、更新地址、屏幕尺寸
 */
public class LaunchHelper {
    /** 主题色（"red" 为节日版） */
    public static String customerImageColorKey = "app-image-color";
    /** 启动图停留秒数 */
    public static String launchDurationKey = "app-launch-duration";
    /** 启动图是否全屏（"1"） */
    public static String launchFullscreenKey = "app-launch-fullscreen";
    /** 启动图地址（服务端配置） */
    public static String launchImageUrlKey = "app-launch-image-url";
    /** 已下载的启动图本地路径 */
    public static String launchImageKey = "app-launch-image";
    /** 新版本安装包地址 */
    public static String updateUrlKey = "app-update-url";

    private static LaunchHelper instance;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized LaunchHelper getInstance() {
        if (instance == null) {
            instance = new LaunchHelper();
        }
        return instance;
    }

    /**
     * @return 新版本地址，没有更新时为 "0"
     */
    public String getUpdateUrl() {
        // An absent or empty value yields the sentinel "0", so callers test for "0" rather than
        // null.
        String url = ConfigStore.get(updateUrlKey);
        return TextUtils.isEmpty(url) ? "0" : url;
    }

    public static int getNavigationBarHeight(Activity activity) {
        return getDimen(activity.getResources(), "navigation_bar_height");
    }

    public static int getStatusBarHeight(Context context) {
        return getDimen(context.getResources(), "status_bar_height");
    }

    /**
     * @return 屏幕真实高度，取不到时为0
     */
    public static int getRealScreenHeight(WindowManager windowManager) {
        Point point = new Point();
        // getRealSize includes the areas behind the status and navigation bars, unlike getSize.
        windowManager.getDefaultDisplay().getRealSize(point);
        return point.y;
    }

    private static int getDimen(Resources resources, String name) {
        // Looks the name up among the dimen resources of the "android" package; getIdentifier
        // returns 0 when it is not found, and that is turned into a height of 0.
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
