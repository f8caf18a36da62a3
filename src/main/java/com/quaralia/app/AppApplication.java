/*
 * Sets up the app process at start. It registers two JsBridge APIs, initializes the image loader,
 * the crash handler and JYManager, and in a release build ends the process if the APK signing MD5
 * differs from the one stored in resources. A lifecycle callback counts started activities and
 * clears the shared SofHolder state once none are visible. When the app comes back to the
 * foreground, a logged-in user may be sent to a fingerprint or gesture unlock screen. quitLogin
 * tears down the session, the plugin connections and the WebView session cookies.
 */
package com.quaralia.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieSyncManager;

import com.quaralia.app.crash.CrashHandler;
import com.quaralia.app.mobileshield.restapi.BztEjsApi;
import com.quaralia.app.mobileshield.view.BztLoginActivity;
import com.quaralia.app.plugin.MobileshieldNewApi;
import com.quaralia.app.util.SofHolder;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.common.AppUtil;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.ejs.jsbridge.JsBridge;
import com.quaralia.plugin.application.PluginApplication;
import com.quaralia.plugin.router.PluginRouter;
import com.quaralia.sso.core.SsoManager;
import com.quaralia.ui.component.lockfinger.activity.FingerLoginActivity;
import com.quaralia.ui.component.lockfinger.util.FingerLockUtil;
import com.quaralia.ui.component.lockpattern.activity.GestureLoginActivity;
import com.quaralia.ui.component.lockpattern.util.GestureLockUtil;
import com.jyface.so.JYManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;

public class AppApplication extends PluginApplication {

    Uri uri;

    public Uri getUri() {
        return uri;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // H5页面可调用的原生API
        JsBridge.register("bzt", BztEjsApi.class);
        JsBridge.register("mobileshield", MobileshieldNewApi.class);
        // 图片加载（清空缓存时用到其内存、磁盘缓存）
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        CrashHandler.getInstance().init();
        // Only the "release" build type checks the signature; any other build instead turns on
        // request logging.
        if ("release".equals(BuildConfig.BUILD_TYPE)) {
            //APK验签
            String mdf5 = getString(R.string.jks_md5);
            String mdf5Apk = AppUtil.getSignatureMd5(this);
            // Both digests are lowercased so that a difference in hex letter case is not a
            // mismatch. A mismatch ends the process through System.exit(0) before the activity
            // callbacks are registered.
            if (!TextUtils.equals(mdf5.toLowerCase(), mdf5Apk.toLowerCase())) {
                System.exit(0);
            }
        } else {
            SimpleRequest.NEED_LOG = true;
        }
        // Runs in onCreate, before any activity starts, so the first onActivityStarted is counted
        // and activityCount matches the visible activities.
        registerActivityCallbacks();

        JYManager.initialize(this, "YOUR_JY_APP_KEY");
    }


    @Override
    public void reload() {
        super.reload();
    }

    @Override
    public void onAppForeground(Activity activity, boolean isAPPforCheck) {
        super.onAppForeground(activity, isAPPforCheck);
        AppUtil.refreshState(activity);
        // When isAPPforCheck is true, no lock check runs. Otherwise the unlock screen is
        // considered only for a logged-in session, with getBackgroundTime() passed as the
        // reference time for the 30 second grace period.
        if (!isAPPforCheck) {
            if (UserSession.getInstance().isLogin()) {
                showLoginIfLocked(activity, getBackgroundTime());
            }
        }
    }

    @Override
    public void quitLogin(Context context) {
        //移除后台token
        if (UserSession.getInstance().isPluginEnabled("sso")) {
            HashMap<String, String> map = new HashMap<>();
            map.put("method", "cancelToken");
            PluginRouter.getInstance().dispatchByName(context, "sso.provider.serverOperation", map, null);
        }
        // Logging out and finishing every tracked activity that isn't already finishing happen
        // only for a non-null context.
        if (context != null) {
            UserSession.getInstance().logout();
            for (Activity activity : getActivities()) {
                if (activity != null && !activity.isFinishing()) {
                    Log.i("TAGjustafter", "quitLogin: " + activity.getLocalClassName());
                    activity.finish();
                }
            }
        }
        // Clears the same shared session value that the lifecycle callback clears when the last
        // activity stops.
        SofHolder.sessionValue = "";
        //退出单点
        SsoManager.getInstance().setToken(null);
        AppUtil.refreshState(context);
        // The login screen is opened only after the existing activities were asked to finish
        // above.
        BztLoginActivity.go(context,false);

        //下线即时通讯账号
        String imPlugin = null;
        // qim takes precedence, so when both IM plugins are enabled only qim receives the logout.
        if (UserSession.getInstance().isPluginEnabled("qim")) {
            imPlugin = "qim";
        } else if (UserSession.getInstance().isPluginEnabled("fastmsg")) {
            imPlugin = "fastmsg";
        }
        if (imPlugin != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("method", "logout");
            PluginRouter.getInstance().dispatchWithParams(context, imPlugin, "provider", "serverOperation", map, null);
        }
        //下线消息服务
        if (UserSession.getInstance().isPluginEnabled("message")) {
            HashMap<String, String> map = new HashMap<>();
            map.put("method", "unRegisterMqttPush");
            PluginRouter.getInstance().dispatchByName(context, "message.provider.serverOperation", map, null);
        }

        //同步WebView的Cookie, 类似于Session退出
        if (android.os.Build.VERSION.SDK_INT < 21) {
            CookieSyncManager.createInstance(context);
            com.tencent.smtt.sdk.CookieSyncManager.createInstance(context);
        }
        android.webkit.CookieManager.getInstance().removeSessionCookie();
        com.tencent.smtt.sdk.CookieManager.getInstance().removeSessionCookie();
    }

    /**
     * Fingerprint lock is checked first; the gesture lock counts only when the ConfigStore value
     * under the gesture key is exactly "1". Either screen opens only when more than 30000 ms have
     * passed since resumeTime: 45 s ago opens it, 20 s ago does not.
     */
    public static void showLoginIfLocked(Context context, long resumeTime) {
        if (FingerLockUtil.isFingerLockEnabled()) {
            //30秒以内不弹出进行验证
            if (System.currentTimeMillis() - resumeTime > 1000 * 30) {
                FingerLoginActivity.go(context);
            }
        } else if ("1".equals(ConfigStore.get(GestureLockUtil.getGestureKey()))) {
            //30秒以内不弹出进行验证
            if (System.currentTimeMillis() - resumeTime > 1000 * 30) {
                GestureLoginActivity.go(context);
            }
        }
    }


    /**
     * Started but not yet stopped activities; only onActivityStarted and onActivityStopped change
     * it.
     */
    private int activityCount = 0;

    //注册activity回调
    private void registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Each start marks SofHolder ready again, so returning from the background
                // restores the flag cleared in onActivityStopped.
                SofHolder.isReady = true;
                activityCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityCount--;
                // Moving from activity A to B starts B before A stops, so the count goes 1, 2, 1
                // and never hits zero. Only the last visible activity stopping brings it to zero.
                if (activityCount == 0) {
                    // App完全进入后台
                    SofHolder.isReady = false;
                    SofHolder.sessionValue = "";
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    //关闭除MainActivity和EJSWebLoader以外的所有activity
    public void finishNonMainActivities() {
        // Compares fully qualified class names, so every other activity is finished, including any
        // subclass of these two, since a subclass has its own class name.
        for (Activity activity : getActivities()) {
            if (activity != null && !activity.isFinishing()) {
                if (!activity.getComponentName().getClassName().equals("com.quaralia.app.view.MainActivity") && !activity.getComponentName().getClassName().equals("com.quaralia.ejs.view.EJSWebLoader")) {
                    activity.finish();
                }
            }
        }
    }

}
