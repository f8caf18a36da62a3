/*
 * Serves as the launch screen, first deciding whether the app's task already existed (a warm
 * start) or is new (a cold start). A logged-in launch carrying a URI opens the main screen on a
 * cold start, parses the URI query and closes. A cold start without one lays out the splash, asks
 * for storage permission, then creates a StartPresenter that calls back through the
 * StartContract.View methods to show the splash image, open the main, login or EJS page, or report
 * an error. A warm start only forwards the "mobile" extras as a MobileEvent on EventBus and
 * closes. A single-thread scheduled executor drives the skip-button countdown, sharing
 * countdownSeconds and countdownExecutor with the skip click and onDestroy.
 */
package com.quaralia.app.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.quaralia.app.R;
import com.quaralia.app.contract.StartContract;
import com.quaralia.app.event.MobileEvent;
import com.quaralia.app.presenter.StartPresenter;
import com.quaralia.app.mobileshield.view.BztLoginActivity;
import com.quaralia.app.util.LaunchHelper;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.application.AppManager;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.core.util.device.PermissionHelper;
import com.quaralia.core.util.device.WindowUtil;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.plugin.router.PluginRouter;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.component.lockfinger.activity.FingerLoginActivity;
import com.quaralia.ui.component.lockfinger.util.FingerLockUtil;
import com.quaralia.ui.component.lockpattern.activity.GestureLoginActivity;
import com.quaralia.ui.component.lockpattern.util.GestureLockUtil;
import com.quaralia.ui.widget.dialog.AlertDialogUtil;
import com.quaralia.ui.widget.toast.ToastHelper;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class InitActivity extends FrmBaseActivity implements StartContract.View {
    @BindView(R.id.iv_init)
    ImageView ivInit;
    @BindView(R.id.image_view)
    ImageView imageView;
    @BindView(R.id.btnJump)
    Button btnJump;
    /**
     * Created only once storage permission is settled, so it can still be null when the countdown
     * or skip button fires, hence the null checks there.
     */
    private StartContract.Presenter initPresenter;
    //倒计时
    int countdownSeconds = 0;
    //判断标准高度
    int statusBarHeight;
    //虚拟导航栏高
    int navigationBarHeight;
    //actionbar高
    int actionBarHeight;
    //真实屏幕高
    int screenHeight;
    //状态栏和actionbar和虚拟导航栏总高度
    int totalBarHeight;
    /**
     * Tag for the log lines written by handleSchemeUri.
     */
    String logTag = "Scheme";
    /**
     * Non-null only while the countdown runs; every stop path shuts it down and sets it to null,
     * so stopping twice does nothing.
     */
    private ScheduledExecutorService countdownExecutor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The app's task already existed when FLAG_ACTIVITY_BROUGHT_TO_FRONT is set, or when a
        // launcher MAIN intent arrives while this activity is not the task root.
        boolean isWarmStart = false;
        //判断冷启动or热启动
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0 ||
                (!isTaskRoot()
                        && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                        && Intent.ACTION_MAIN.equals(getIntent().getAction()))) {
            //热启动
            isWarmStart = true;
        }
        if (isWarmStart && AppManager.getInstance().isDebugToolsOpen()) {
            //调试工具打开时按冷启动处理
            isWarmStart = false;//覆盖上方逻辑
        }
        super.onCreate(savedInstanceState);
        //已登录且由url唤起时处理url
        if (UserSession.getInstance().isLogin() && getIntent().getData() != null) {
            // On a cold start the main screen is opened first so the URI is handled on top of it;
            // on a warm start the main screen already exists and only the URI is handled.
            if (!isWarmStart) {
                navigateToMain();
            }
            //url唤起应用处理逻辑
            handleSchemeUri();
            finish();
        }
        else if (!isWarmStart) {
            // Cold start without a login plus URI: the splash is laid out, and the presenter
            // starts now or after the permission result.
            initViews();
            if (!PermissionHelper.hasPermission(getContext(), PermissionHelper.STORAGE_PERMISSION)) {
                //去获取权限
                PermissionHelper.requestPermission(getContext(), PermissionHelper.STORAGE_PERMISSION, PermissionHelper.REQUEST_CODE);
            } else {
                initPresenter = new StartPresenter(pageControl, this);
                initPresenter.start();
            }
        }
        else {
            //应用已启动时，转发mobile参数
            Log.i("getScheme","getScheme");
            // The existing task already shows the app, so this instance only forwards the mobile
            // extras and closes.
            handleMobileIntent();
            finish();
        }
    }

    @Override
    protected boolean enableSlidClose() {
        // Swipe-to-close is turned off for the launch screen.
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posts the mobile event again on every resume while logged in and the intent still
        // carries a "mobile" extra.
        handleMobileIntent();
    }

    @Override
    protected void onDestroy() {
        // 页面销毁时停止倒计时
        if (countdownExecutor != null) {
            countdownExecutor.shutdown();
            countdownExecutor = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is not stored with setIntent, so later getIntent() calls still return the
        // intent that launched this activity.
        super.onNewIntent(intent);
    }

    //view
    public void initViews() {
        setLayout(R.layout.init_activity);

        WindowUtil.setStatusBarLightMode(this,false);
        pageControl.setToolbarEnabled(false);
        //不显示title
        pageControl.showTitle(false);
        //不显示分割线
        pageControl.getNbBar().hideBottomLine();
        //取消全屏
        pageControl.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        statusBarHeight = WindowUtil.getStatusBarHeight(pageControl.getContext());
        navigationBarHeight = LaunchHelper.getNavigationBarHeight(pageControl.getActivity());
        actionBarHeight = LaunchHelper.getStatusBarHeight(pageControl.getContext());
        screenHeight = LaunchHelper.getRealScreenHeight(getWindowManager());
        // Fallback height, used only when the real screen height comes back as 0 on Android
        // versions above P.
        totalBarHeight = statusBarHeight + actionBarHeight + navigationBarHeight;
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) ivInit.getLayoutParams();
        // Uses the real screen height when known, otherwise the bar total above Android P (API
        // 28), else the status bar height; e.g. screenHeight 2340 gives a 2340 px image.
        if (screenHeight != 0) {
            linearParams.height = screenHeight;
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            linearParams.height = totalBarHeight;
        } else {
            linearParams.height = statusBarHeight;
        }
    }

    //页面跳转
    @Override
    public void navigateToMain() {
        // Fingerprint lock takes precedence over gesture lock; both lock screens get
        // MainActivity.class, and only the direct path forwards the mobile extras.
        if (FingerLockUtil.isFingerLockEnabled()) {
            FingerLoginActivity.go(this, MainActivity.class);
        } else if (GestureLockUtil.isGestureLockEnabled()) {
            GestureLoginActivity.go(this, MainActivity.class);
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("fromLogin", 0);
            //跳转移动端应用
            if (getIntent().hasExtra("mobile")) {
                // A missing pageno, params, packagename or app_name extra is passed on as "".
                intent.putExtra("mobile", getIntent().getExtras().get("mobile").toString());
                intent.putExtra("pageno", Objects.toString(getIntent().getExtras().get("pageno"), ""));
                intent.putExtra("params", Objects.toString(getIntent().getExtras().get("params"), ""));
                // Stored in ConfigStore rather than the intent, so other screens can read the
                // calling package and app name later.
                ConfigStore.put("backpackagename", Objects.toString(getIntent().getExtras().get("packagename"), ""));
                ConfigStore.put("formAppName", Objects.toString(getIntent().getExtras().get("app_name"), ""));
            }
            startActivity(intent);
        }
        // Reached by all three branches, so the launch screen closes whichever screen was opened.
        finish();
    }

    @Override
    public void navigateToLogin() {
        Intent intent = new Intent(this, BztLoginActivity.class);
        // All launch extras are copied over, so the login screen receives the same mobile
        // parameters.
        intent.putExtra("needCheckUpdate", true);
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }

    @Override
    public void openEjsPage(String url) {
        Map<String, String> map = new HashMap<>();
        map.put("pageUrl", url);
        // Asks the "ejs" plugin to open pageUrl; a failure shows errorDesc as a toast, and the
        // activity finishes right after dispatching without waiting for either callback.
        PluginRouter.getInstance().dispatchWithParams(this, "ejs", "page", "openPage", map, new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((JsonObject) response);
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorDesc, @Nullable JsonObject errorData) {
                toast(errorDesc);
            }

            public void handleResponse(JsonObject response) {

            }
        });
        finish();
    }

    @Override
    public void showSplashImage(String launchImagePath) {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;
        String isFullScreen = ConfigStore.get(LaunchHelper.launchFullscreenKey);
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        // Any value other than "1" means not full screen: 120 dp is taken off the height, e.g.
        // density 3 and screenHeight 2340 give 2340 - 360 = 1980 px.
        if (!TextUtils.equals(isFullScreen, "1")) {
            if (screenHeight != 0) {
                linearParams.height = (int)(screenHeight - (density *120));
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                linearParams.height = (int)(totalBarHeight - (density *120));
                } else {
                linearParams.height = (int)(statusBarHeight - (density*120));
            }
        } else {
            if (screenHeight != 0) {
                linearParams.height = screenHeight;
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                linearParams.height = totalBarHeight;
            } else {
                linearParams.height = statusBarHeight;
            }
        }
        // The path is taken as a local file; a ".gif" suffix selects Glide's animated loading,
        // anything else goes to setImageURI.
        Uri uri = Uri.fromFile(new File(launchImagePath));

        if (launchImagePath.endsWith(".gif")) {
            Glide.with(pageControl.getActivity()).asGif().load(uri).into(imageView);
        } else {
            imageView.setImageURI(uri);
        }
        //显示跳过按钮
        String delaySeconds = ConfigStore.get(LaunchHelper.launchDurationKey);
        // Duration in seconds comes from ConfigStore; an empty or missing value falls back to 4.
        if (!TextUtils.isEmpty(delaySeconds)) {
            countdownSeconds = Integer.parseInt(delaySeconds);
        } else {
            countdownSeconds = 4;
        }
        // Zero or a negative duration shows no button and starts no timer, so the presenter is
        // never cancelled from here.
        if (countdownSeconds > 0) {
            btnJump.setText("跳过\n" + countdownSeconds + "s");
            btnJump.setVisibility(View.VISIBLE);
            countdownExecutor = new ScheduledThreadPoolExecutor(1);
            // First tick one second after showing, then one every second.
            countdownExecutor.scheduleWithFixedDelay(new CountdownTask(), 1, 1, TimeUnit.SECONDS);
        }
    }

    /**
     * Runs on the executor thread but posts each step to the UI thread, so countdownSeconds and
     * the button change only on the main thread; starting at 4 the label shows 4s, 3s, 2s, 1s, 0s
     * and the sixth tick (value -1) stops everything, about five seconds in all.
     */
    class CountdownTask extends TimerTask {
        @Override
        public void run() {
            InitActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    countdownSeconds--;
                    if (countdownSeconds < 0) {
                        if (countdownExecutor != null) {
                            countdownExecutor.shutdown();
                            countdownExecutor = null;
                        }
                        //隐藏跳过按钮
                        btnJump.setVisibility(View.GONE);
                        if (initPresenter != null) {
                            // Ends the wait the same way the skip button does.
                            initPresenter.cancel();
                        }
                    } else {
                        btnJump.setText("跳过\n" + countdownSeconds + "s");
                    }
                }
            });
        }
    }

    @OnClick(R.id.btnJump)
    public void onBtnJumpClick() {
        //隐藏跳过按钮
        btnJump.setVisibility(View.GONE);
        // Same stop sequence as the countdown end, run at once on a click.
        if (countdownExecutor != null) {
            countdownExecutor.shutdown();
            countdownExecutor = null;
        }
        if (initPresenter != null) {
            initPresenter.cancel();
        }
    }

    @Override
    public void showInitError(String error) {
        // The dialog cannot be dismissed by touching outside (false); OK starts the presenter
        // again, cancel closes the activity.
        AlertDialogUtil.showConfirmDialog(this, getString(R.string.warn), error + "点击确定重试，点击取消APP将自动关闭，请检查网络状态稍后再试！", false,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The presenter that reported the error is the one restarted, so it is
                        // non-null here.
                        initPresenter.start();
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //处理权限申请的回调
        if (requestCode == PermissionHelper.REQUEST_CODE) {
            // Re-checks the permission itself instead of reading grantResults.
            try {
                if (PermissionHelper.hasPermission(getContext(), PermissionHelper.STORAGE_PERMISSION)) {
                    initPresenter = new StartPresenter(pageControl, this);
                    initPresenter.start();
                } else {
                    AlertDialogUtil.showConfirmDialog(getContext(), getString(R.string.permission_storage), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Denial leads to the system settings screen and this activity
                                    // closes, so initialisation does not run on this path.
                                    PermissionHelper.openSettings(InitActivity.this.getActivity());
                                    finish();
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 未授权时同样创建并启动初始化，随后关闭本页
                                    initPresenter = new StartPresenter(pageControl, InitActivity.this);
                                    initPresenter.start();
                                    finish();
                                }
                            });
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public void handleMobileIntent() {
        // Posts nothing unless logged in and a "mobile" extra exists; missing pageno, params,
        // packagename or app_name extras become "".
        if (UserSession.getInstance().isLogin() && getIntent() != null) {
            MobileEvent event = new MobileEvent();
            if (getIntent().hasExtra("mobile")) {
                //不跳转H5页面
                event.mobile = getIntent().getExtras().get("mobile").toString();
                event.pageNo = Objects.toString(getIntent().getExtras().get("pageno"), "");
                event.params = Objects.toString(getIntent().getExtras().get("params"), "");
                ConfigStore.put("backpackagename", Objects.toString(getIntent().getExtras().get("packagename"), ""));
                ConfigStore.put("formAppName", Objects.toString(getIntent().getExtras().get("app_name"), ""));
                EventBus.getDefault().post(event);
            }
        }
    }

    /**
     * Logs the URI parts, then passes its decoded query parameters to handleUrlScheme; absent
     * parameters arrive as null.
     */
    public void handleSchemeUri() {
        if (UserSession.getInstance().isLogin()) {
            Uri uri = getIntent().getData();
            if (uri!=null) {
                String url = uri.toString();
                Log.e(logTag, "url: " + url);
                String scheme = uri.getScheme();
                Log.e(logTag, "scheme: " + scheme);
                String host = uri.getHost();
                Log.e(logTag, "host: " + host);
                int port = uri.getPort();
                Log.e(logTag, "host: " + port);
                String path = uri.getPath();
                Log.e(logTag, "path: " + path);
                uri.getPathSegments();
                String query = uri.getQuery();
                Log.e(logTag, "query: " + query);
                String qmobile = uri.getQueryParameter("mobile");
                String pageno = uri.getQueryParameter("pageno");
                String params = uri.getQueryParameter("params");
                String packagename = uri.getQueryParameter("packagename");
                String sourceTitle = uri.getQueryParameter("sourceTitle");
                handleUrlScheme(pageno, qmobile, params, packagename, sourceTitle);
            }
        }
    }

    public void handleUrlScheme(String pageno, String qmobile, String params, String packagename, String sourceTitle) {
        // Acts only when pageno is "2"; any other value or null does nothing.
        if (!"100".equals(pageno) && "2".equals(pageno)) {
            //H5到移动端展示条码
            //移动端退出
            if (packagename != null && !packagename.equals("")) {
                ConfigStore.put("backpackagename", packagename);
            }

            if (qmobile != null) {
                // Invalid or null params JSON leaves paramsJson null, which is reported as a missing
                // qrcodeId.
                JSONObject paramsJson = null;
                try {
                    paramsJson = params == null ? null : new JSONObject(params);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // optString gives "" when the key is absent, so an empty qrcodeid and a missing
                // one both lead to the same toast.
                String qrcodeid = paramsJson != null ? paramsJson.optString("qrcodeid") : null;
                if (qrcodeid == null || "".equals(qrcodeid)) {
                    ToastHelper.show(this, "qrcodeId is null");
                } else {
                    // The configured transition URL gets the encoded id appended, e.g. qrcodeid "a
                    // b" becomes "?qrcodeId=a%20b".
                    EJSWebLoader.go(getActivity(), ConfigStore.get("urlscheme_transition_url")+"?qrcodeId="+Uri.encode(qrcodeid));
                }
            } else {
                ToastHelper.show(this, "mobile is null");
            }

        }
    }
}
