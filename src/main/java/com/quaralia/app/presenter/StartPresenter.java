/*
 * Decides where the start page goes after launch: the guide splash image, a redirect page, the
 * main page or the login page. start() fires the config request and, unless an update URL is
 * known, a timer on timeoutHandler. Config success sets configLoaded, may start an apk download
 * and verifies the apk hash; config failure retries every 2 seconds. Navigation happens in
 * checkLaunchTarget, called from the timer or from cancel(). The timer shows an init error if no
 * target is found about 23 seconds after start.
 */
package com.quaralia.app.presenter;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.quaralia.app.R;
import com.quaralia.app.contract.StartContract;
import com.quaralia.app.model.StartModel;
import com.quaralia.app.util.LaunchHelper;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.util.common.AppUtil;
import com.quaralia.core.util.common.CacheUtil;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.quaralia.ui.baseactivity.control.ThemeBean;
import com.quaralia.ui.baseactivity.control.ThemeManager;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StartPresenter implements StartContract.Presenter {
    private PageControl control;
    private StartContract.View view;
    private StartContract.Model model;

    public StartPresenter(PageControl control, StartContract.View view) {
        this.control = control;
        this.view = view;
        model = new StartModel();
    }

    @Override
    public void start() {
        // A failed version check has already shown its error, so start stops here.
        if (!checkBaseVersion()) {
            return;
        }
        if (control == null) {
            return;
        }
        model.init(control.getContext());
        updateUrl = LaunchHelper.getInstance().getUpdateUrl();
        // Any update URL other than "0" leads straight to login and suppresses the 3-second timer.
        // Both branches act the same; the http test only separates them.
        if (!"0".equals(updateUrl) && updateUrl.startsWith("http")) {
            hasUpdateUrl = true;
            if (view != null) {
                view.navigateToLogin();
            }
        } else if (!"0".equals(updateUrl)) {
            hasUpdateUrl = true;
            if (view != null) {
                view.navigateToLogin();
            }
        }
        requestConfig();
        if (!hasUpdateUrl) {//如果没有检测到是有下载链接的话就开启init时间轴
            // Message 0 after 3 seconds starts the timeout chain in handleMessage.
            timeoutHandler.sendEmptyMessageDelayed(0, 3000);
        }
        // Registers an extra theme, theme_default_black, whose top bar back image is the black
        // back icon.
        List<ThemeBean> themes = new ArrayList<>();
        ThemeBean blackTheme = new ThemeBean();
        blackTheme.themeId = "theme_default_black";
        blackTheme.topbarBackImage = R.mipmap.img_back_nav_btn_black;
        themes.add(blackTheme);
        ThemeManager.getInstance().addThemes(themes);
    }

    public boolean checkBaseVersion() {
        String errorMsg = null;
        String coreVersion = "7.3.9.q";
        // compareTo is lexicographic. The fourth characters are '9' and '0', so the result is
        // positive and no error is set.
        if (coreVersion.compareTo("7.3.0") < 0) {
            errorMsg = "请升级basecore组件版本至7.3.0或以上";
        }
        if (errorMsg != null) {
            view.showInitError(errorMsg);
            return false;
        }
        return true;
    }

    @Override
    public void cancel() {
        // The result is ignored: cancel only tries to navigate now, and a pending timer stays when
        // no target is ready.
        checkLaunchTarget();
    }


    /**
     * 检查跳转目标
     */
    private boolean checkLaunchTarget() {
        // Returns false after navigating and clearing every pending timer message, and true when
        // no target is ready yet. Checks run in order: guide, redirect, then login state.
        if (model.shouldShowGuide() && view != null) {
            view.showSplashImage(ConfigStore.get(LaunchHelper.launchImageKey));
            timeoutHandler.removeCallbacksAndMessages(null);
            return false;
        }
        if (!TextUtils.isEmpty(model.getRedirectPage()) && view != null) {
            view.openEjsPage(model.getRedirectPage());
            timeoutHandler.removeCallbacksAndMessages(null);
            return false;
        }
        // Users with a token go to main at once. Users without one go to login only after the
        // config request has succeeded.
        if (view != null && (configLoaded || !TextUtils.isEmpty(UserSession.getInstance().getToken()))) {
            //已登录进主页；未登录在应用配置取到后进登录页
            if (!TextUtils.isEmpty(UserSession.getInstance().getToken())) view.navigateToMain(); else view.navigateToLogin();
            timeoutHandler.removeCallbacksAndMessages(null);
            return false;
        }
        return true;
    }

    /**
     * 请求config接口
     */
    private void requestConfig() {
        model.requestConfig(control.getContext(), new ResponseCallback() {
            @Override
            public void onResponse(Object data) {
                // Success does not navigate. The next timer tick or cancel() does, now that
                // configLoaded lets checkLaunchTarget choose login.
                configLoaded = true;
                updateUrl = LaunchHelper.getInstance().getUpdateUrl();
                if (updateUrl.startsWith("http")) {
                    downloadUpdate();
                }
                // On a hash mismatch, timeoutReached stops further retries and clearing the
                // handler stops the timer. The error shown carries the message set by
                // checkAppHash.
                if (!checkAppHash()) {
                    timeoutReached = true;
                    if (view != null && control != null) {
                        timeoutHandler.removeCallbacksAndMessages(null);
                        view.showInitError(errorMessage);
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject error) {
                // Stored so the final timeout can show the server's message instead of the default
                // text.
                StartPresenter.this.errorMessage = errorMessage;
                if (control == null || control.getActivity().isFinishing()) {
                    return;
                }
                // Each retry is posted as message 2 after 2 seconds and continues until a timeout
                // has been reached.
                if (!timeoutReached)
                    timeoutHandler.sendEmptyMessageDelayed(2, 2000);
            }
        });


    }

    /**
     * configLoaded lets checkLaunchTarget send users without a token to login; timeoutReached
     * stops config retries once an error is shown.
     */
    private boolean hasUpdateUrl = false;
    private boolean configLoaded = false;
    private String errorMessage;
    private boolean timeoutReached = false;
    //待用的事件队列，倒计时3秒之后将会进入这里。
    private Handler timeoutHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // Tick 0 comes at 3 seconds. A bad hash, or no target yet, schedules tick 1 twenty
                // seconds later. A navigation makes checkLaunchTarget return false and ends the
                // chain.
                if (!checkAppHash() || checkLaunchTarget()) {
                    timeoutHandler.sendEmptyMessageDelayed(1, 20000);
                }
            } else if (msg.what == 1) {
                // At tick 1, a bad hash or a still-missing target ends start-up with errorMessage
                // or the init_exit text.
                if (!checkAppHash() || checkLaunchTarget()) {
                    timeoutReached = true;
                    if (view != null && control != null) {
                        view.showInitError(TextUtils.isEmpty(errorMessage) ? control.getContext().getString(R.string.init_exit) : errorMessage);

                    }
                }
            } else if (msg.what == 2) {//config请求失败后重试
                requestConfig();
            }
        }
    };

    /**
     * 下载跟新apk
     */

    private String updateUrl = "";

    /**
     * 下载文件
     */
    private void downloadUpdate() {
        // The file name is the part after the last slash, so a/b/app.apk is saved as app.apk in
        // the cache path. With no slash, lastIndexOf gives -1, the start index is 0, and the whole
        // URL is used.
        String fileName = updateUrl.substring(updateUrl.lastIndexOf("/") + 1);
        // okdownload limits progress callbacks to one every 150 ms and passes at once when the
        // same file is already complete.
        com.liulishuo.okdownload.DownloadTask task = new com.liulishuo.okdownload.DownloadTask.Builder(updateUrl, CacheUtil.getCachePath(), fileName).setMinIntervalMillisCallbackProcess(150).setPassIfAlreadyCompleted(true).build();
        task.enqueue(new com.liulishuo.okdownload.core.listener.DownloadListener4() {
            @Override
            public void infoReady(@NonNull com.liulishuo.okdownload.DownloadTask task, @NonNull com.liulishuo.okdownload.core.breakpoint.BreakpointInfo info, boolean fromBreakpoint, @NonNull com.liulishuo.okdownload.core.listener.assist.Listener4Assist.Listener4Model model) {

            }

            @Override
            public void taskStart(@NonNull com.liulishuo.okdownload.DownloadTask task) {

            }

            @Override
            public void taskEnd(com.liulishuo.okdownload.DownloadTask task, com.liulishuo.okdownload.core.cause.EndCause cause, @Nullable Exception realCause, @NonNull com.liulishuo.okdownload.core.listener.assist.Listener4Assist.Listener4Model model) {
                // Only taskEnd acts, by logging; the end cause is not inspected.
                Log.e("taskEnd", "taskEnd: ");
            }

            @Override
            public void connectStart(@NonNull com.liulishuo.okdownload.DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {

            }

            @Override
            public void blockEnd(com.liulishuo.okdownload.DownloadTask task, int blockIndex, com.liulishuo.okdownload.core.breakpoint.BlockInfo info) {

            }

            @Override
            public void connectEnd(@NonNull com.liulishuo.okdownload.DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {

            }

            @Override
            public void progress(com.liulishuo.okdownload.DownloadTask task, long totalLength) {

            }

            @Override
            public void progressBlock(com.liulishuo.okdownload.DownloadTask task, int blockIndex, long currentOffset) {
            }
        });
    }

    /**
     * 校验安装包hash
     */
    private boolean checkAppHash() {
        // The hash check runs only when the app_checkhash_enable resource string is "1". buildType
        // is fixed to release, so the next guard never skips it.
        boolean appHashEnable = "1".equals(control.getActivity().getString(R.string.app_checkhash_enable));
        if (!appHashEnable) {//如果不启用hash直接返回true
            return true;
        }

        String buildType = "release";
        if (!"release".equals(buildType)) {//非release包不校验hash
            return true;
        }

        String s = AppUtil.getApkHash(control.getActivity());//获取当前安装包的hash
        // The allowed hashes live in one config string, and matching is a substring test. On a
        // mismatch, errorMessage is set for the caller to show.
        if (!ConfigStore.get("app-apk-hash").contains(s)) {//检测hash是否包含在可用hash中
            errorMessage = control.getActivity().getString(R.string.warn_hash_wrong);
            return false;
        } else {
            return true;
        }
    }
}
