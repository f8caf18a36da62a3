/*
 * Hosts the main tabbed screen: it builds up to three pages (home, messages, mine), shows them in
 * a pager that cannot be swiped, and drives that pager from a tab bar. At startup it loads user
 * info, checks permissions before starting the certificate SDK, registers MQTT push, and clears
 * caches when the app version changes. Certificate SDK results arrive through the implemented
 * callback methods and are passed on to a static Callback, so setCertCallback must run before any
 * certificate operation reports back. EventBus links this screen to others: QR-login events wait
 * on the SDK init flags, and push-message events become notifications. A 4097 event with a
 * "changetab" key jumps to the messages tab.
 */
package com.quaralia.app.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.factory.MKeyFactory;
import com.renlelio.mkey.sof.interfaces.ApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.DelayCertCallBack;
import com.renlelio.mkey.sof.interfaces.InitializeCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateCertCallBack;
import com.renlelio.mkey.sof.mkey.MKeyWithPin;
import com.quaralia.app.R;
import com.quaralia.app.R2;
import com.quaralia.app.adapter.MainPagerAdapter;
import com.quaralia.app.adapter.MainTabBar;
import com.quaralia.app.bean.MainPageBean;
import com.quaralia.app.call.MainPresenter;
import com.quaralia.app.contract.MainPageContract;
import com.quaralia.app.event.MobileEvent;
import com.quaralia.app.mobileshield.utils.BztConfigKeys;
import com.quaralia.app.mobileshield.utils.CompressUtil;
import com.quaralia.app.mobileshield.utils.NotificationUtil;
import com.quaralia.app.mobileshield.view.BztSetPasswordActivity;
import com.quaralia.app.mobileshield.view.MobileshieldMainEJSFragment;
import com.quaralia.app.restapi.LoginApiCall;
import com.quaralia.app.util.LaunchHelper;
import com.quaralia.app.util.ScreenUtil;
import com.quaralia.app.util.SignUtil;
import com.quaralia.app.util.SofHolder;
import com.quaralia.core.application.AppManager;
import com.quaralia.core.config.AppContext;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.core.util.common.AppUtil;
import com.quaralia.core.util.common.CacheUtil;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.core.util.device.PermissionHelper;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.message.plugin.MessageServerAction;
import com.quaralia.message.service2.MessageManager;
import com.quaralia.plugin.router.PluginRouter;
import com.quaralia.sm.Sm3Util;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.component.scan.ScanCaptureActivity;
import com.quaralia.ui.widget.dialog.AlertDialogUtil;
import com.quaralia.ui.widget.toast.ToastHelper;
import com.quaralia.app.mobileshield.utils.EpointViewPager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 首页&消息&我的
 */

public class MainActivity
        extends FrmBaseActivity
        implements ApplyEnterpriseCertCallBack,
        ApplyUserCertCallBack,
        DelayCertCallBack,
        InitializeCallBack,
        ReApplyEnterpriseCertCallBack,
        ReApplyUserCertCallBack,
        UpdateCertCallBack,
        MainPageContract.MainPageView {

    /**
     * Static reference to the most recently created instance, assigned in onCreate.
     */
    public static Activity currentActivity;
    /**
     * Created in setupPager, so it stays null until showMainPages receives a non-empty list;
     * onActivityResult checks for that null.
     */
    private MainPagerAdapter pagerAdapter;
    /**
     * Only created when there is more than one page, which is why the pager and unread-count
     * listeners null-check it.
     */
    private MainTabBar tabBar;
    /**
     * Static, so it is shared by every instance. Each certificate result callback calls it
     * directly, so it must be set through setCertCallback before a certificate operation
     * completes.
     */
    static Callback certCallback;
    /**
     * Lowercase hex digit lookup; byteToHex indexes it with values 0 to 15.
     */
    private static final String[] hexDigits = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};
    /*---------------------bztSdk---------------*/
    Boolean certInitialized = false;    // 证书初始化成功标志
    /**
     * Set on any init result, success or failure; it tells the QR-login retry loop to stop polling
     * even when init failed.
     */
    boolean certInitCallbackReceived = false;   // 证书初始化异步回调已收到

    // 主页面Presenter
    private MainPageContract.MainPagePresenter pagePresenter;
    /**
     * Tab container that setupTabBar makes visible and fills.
     */
    @BindView(R2.id.ll_tab_parent)
    LinearLayout llTabParent;
    /**
     * Drawer opened from the left by openDrawer.
     */
    @BindView(R2.id.drawer_layout)
    DrawerLayout mDrawerLayout;

    /**
     * Swiping is turned off in initPageChangeListener, so pages change only through tab clicks or
     * setCurrentItem calls in this class.
     */
    @BindView(R2.id.pager_container)
    EpointViewPager pagerContainer;

    /**
     * The layout is set before the pager listener and page list are built because both use
     * pagerContainer. EventBus registration comes before the presenter starts, so both subscribers
     * are active from this point.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the back button; initPageChangeListener then hides the whole navigation bar.
        pageControl.getNbBar().hideBack();
        currentActivity = this;
        setLayout(R.layout.wpl_main_activity);


        // Asynchronous; buildMainPages below reads ejs_roleType immediately. The home URL is
        // therefore chosen from whatever role is already stored, which may not yet include this
        // response's value.
        loadUserInfo();
        UserSession.getInstance().setLoginRequired(false);

        initPageChangeListener();
        // Needed for both onReceiveMsg subscribers; onDestroy unregisters.
        EventBus.getDefault().register(this);

        // The presenter receives the built pages with start index 0; showMainPages and
        // sendTabMessage are the view methods it works through.
        pagePresenter = new MainPresenter(pageControl, this);
        pagePresenter.initPages(buildMainPages(), 0);
        pagePresenter.start();


        /*---------------MKey集成 申请权限和初始化------------*/
        if (!PermissionHelper.hasPermission(getContext(), PermissionHelper.PERMISSION)) {
            // When the user answers, onRequestPermissionsResult calls initBztSdk if access was
            // granted, so the SDK is started only once the permission is held.
            PermissionHelper.requestPermission(getContext(), PermissionHelper.PERMISSION, PermissionHelper.REQUEST_CODE);
        } else {
            initBztSdk();
        }

        // 注册MQTT推送
        Map<String, String> params = new HashMap<>();
        // The "method" key picks the server operation run by the message provider dispatched
        // below.
        params.put("method", "registerMqttPush");
        if (MessageManager.getInstance().getMqttClient() != null) // 未登录或未下发推送地址时没有客户端
        MessageManager.getInstance().getMqttClient()
                .setPassword("MQTT_PASSWORD_PLACEHOLDER");
        // Dispatched with a null callback, so the outcome is not observed here.
        PluginRouter.getInstance().dispatchByName(getActivity(), "message.provider.serverOperation", params, null);

        // Resets the alert memory when the stored stamp differs from now. Stamps are "yyyy-MM-dd
        // HH:mm", so any later minute, not just a later day, counts as different and clears the
        // flag.
        if ("1".equals(ConfigStore.get(BztConfigKeys.ejs_isShowAlert)) && !ConfigStore.get(BztConfigKeys.rememberdate).equals(getCurrentTimeString())) {
            ConfigStore.put(BztConfigKeys.ejs_isShowAlert, "0");          // 清除弹框记忆
            ConfigStore.put(BztConfigKeys.rememberdate, getCurrentTimeString());
        }

        // 版本号不同，刷新缓存
        try {
            // The new version is stored first, then the WebView databases, the cache directories
            // and the app cache are cleared, all on the first launch after a version change.
            if (!ConfigStore.get("ejs_lastappversion").equals(AppUtil.getAppVersion(pageControl.getContext()))) {   // 版本号变化了
                ConfigStore.put("ejs_lastappversion", AppUtil.getAppVersion(pageControl.getContext())); // 更新最后打开的版本号
                // The same call also runs after each successful certificate operation below.
                CompressUtil.saveDataToExt(AppManager.getContext());
                getApplicationContext().deleteDatabase("webview.db");//删除WebView缓存
                getApplicationContext().deleteDatabase("webviewCache.db");
                File cache = new File(getApplicationContext().getCacheDir().getAbsolutePath());
                File cacheWebview = new File(getApplicationContext().getCacheDir().getAbsolutePath() + "/webviewCache");
                if (cacheWebview.exists()) {
                    cacheWebview.delete();
                }
                if (cache.exists()) {
                    cacheWebview.delete();
                }
                CacheUtil.clearCache(getApplicationContext());   // 清除应用缓存
            }
        } catch (Exception e) {
            // Any exception in the cache-refresh block is only printed; onCreate carries on.
            e.printStackTrace();
        }
    }

    // 扫码
    @OnClick(R2.id.iv_scan_code)
    public void onViewClicked() {
        // Launching from the fragment when one exists makes the scan result go through that host;
        // onActivityResult here handles ScanCaptureActivity.REQUEST_CODE.
        if (pageControl.getFragment() != null) {
            ScanCaptureActivity.go(pageControl.getFragment());
        } else if (pageControl.getActivity() != null) {
            ScanCaptureActivity.go(pageControl.getActivity());
        }
    }

    /*----------------bztSdk相关--------------------*/
    MKeyWithPin mKeyWithPin;

    /**
     * Builds the string "busiNo=<businessno>&businessUserName=<md5 of
     * userguid>&key=<businesskey>", signs it with SignUtil, and passes the same md5 user name and
     * businessno to initialize with that signature. The signed fields and the passed ones must
     * match. initializeCallBack handles the result and copies mKeyWithPin into SofHolder on
     * success.
     */
    private void initBztSdk() {
        /*-----------MKey初始化----------------*/
        mKeyWithPin = MKeyFactory.getMKeyWithPinInstance();
        String username = UserSession.getInstance().getUserInfo().optString("userguid");
        Log.i("BztSdk", "initBztSdk: " + username);
        // The md5 comes from toMd5, which yields 32 lowercase hex characters for a non-null
        // userguid.
        String str = "busiNo=" + ConfigStore.get("businessno") + "&businessUserName=" + toMd5(username) + "&key=" + ConfigStore.get("businesskey");
        String sign = SignUtil.sign(str);
        mKeyWithPin.setContext(getContext()).initialize(toMd5(username), ConfigStore.get("businessno"), sign);
    }

    /**
     * 当前时间
     */
    public String getCurrentTimeString() {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe. The
        // minute-precision result is the stamp compared in onCreate.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(new Date());
    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo() {
        // Failures are ignored (empty onFailure), so on error the session keeps its earlier user
        // info and role.
        Call<ResponseBody> loadResult = LoginApiCall.getUserInfo();
        new SimpleRequest(loadResult, new ResponseCallback() {

            @Override
            public void onResponse(Object response) {
                // Assumes the response body was delivered as a JsonObject.
                JsonObject content = (JsonObject) response;
                handleUserInfo(content);
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorDesc, @Nullable JsonObject errorData) {

            }

            public void handleUserInfo(JsonObject content) {
                // Stores the full user JSON first, so the issetpwd check below reads this
                // response. ejs_roleType then drives home-page URL selection in buildMainPages and
                // in the tab listener.
                UserSession.getInstance().setUserInfo(content.toString());      // userInfo
                ConfigStore.put("ejs_roleType", content.get("roletype").getAsString());    // 角色标识

                //初次登录  跳转到设置密码界面
                if ("0".equals(UserSession.getInstance().getUserInfo().optString("issetpwd")) && !"1".equals(ConfigStore.get(BztConfigKeys.IsShowPassword))) {
                    Intent intent = new Intent(getContext(), BztSetPasswordActivity.class);
                    intent.putExtra("show", "1");   // 强制修改密码界面
                    intent.putExtra("isexitapp", "0");
                    startActivity(intent);
                }
            }
        }).call();
    }

    /**
     * 设置页面监听
     */
    public void initPageChangeListener() {
        // Hides the navigation bar for the tabbed layout.
        pageControl.getNbBar().hide();
        // Disabling sliding keeps the tab bar and onTabSelected as the only user path between
        // pages.
        pagerContainer.setCanSlide(false);
        pagerContainer.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (tabBar != null) {
                    tabBar.setSelectedTab(position);
                }
                // 跟随tab Click
                MainPageBean pageBean = pagePresenter.getPageBean(position);
                MessageEvent messageEvent = new MessageEvent(4097);
                Map<String, Object> params = new HashMap<>();
                params.put("fragment", pageBean.fragment);
                messageEvent.data = params;
                EventBus.getDefault().post(messageEvent);

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 构建主界面
     *
     * @return
     */
    private List<MainPageBean> buildMainPages() {
        // The loop runs i from 0 to 3, but only 0, 1 and 2 have cases. At i = 3 pageBean stays
        // null and is skipped, so three beans are returned.
        List<MainPageBean> beans = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            MainPageBean pageBean = null;
            // Finds a fragment already registered under the pager's switcher tag for index i. A
            // fragment restored by the FragmentManager is reused and no duplicate is built.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("android:switcher:" + pagerContainer.getId() + ":" + i);
            switch (i) {
                case 0:
                    pageBean = new MainPageBean();
                    pageBean.title = "首页";
                    // The "red" customer color picks the new-year selected icons; otherwise the
                    // standard ones are used. The same check repeats for each tab and for the tab
                    // text color.
                    if ("red".equals(ConfigStore.get(LaunchHelper.customerImageColorKey))) {
                        pageBean.selectedImageId = R.mipmap.img_home_clicked_new_year_btn;
                    } else {
                        pageBean.selectedImageId = R.mipmap.img_home_clicked_btn;
                    }

                    pageBean.unselectedImageId = R.mipmap.img_home_btn;
                    // A new home fragment is built only when none was found by tag.
                    if (fragment == null) {
                        //ejs加载首页
                        if ("1".equals(ConfigStore.get("ejs_roleType"))) {          // 企业
                            if (ScreenUtil.isBangsScreen(getActivity())) {
                                fragment = MobileshieldMainEJSFragment.newInstance(new EJSBean(ConfigStore.get("homepage_admin") + "?isBangsScreen=1"));
                            } else {
                                fragment = MobileshieldMainEJSFragment.newInstance(new EJSBean(ConfigStore.get("homepage_admin")));
                            }
                        } else if ("2".equals(ConfigStore.get("ejs_roleType"))) {          // 办事员
                            if (ScreenUtil.isBangsScreen(getActivity())) {
                                fragment = MobileshieldMainEJSFragment.newInstance(new EJSBean(ConfigStore.get("homepage_clerks") + "?isBangsScreen=1"));
                            } else {
                                fragment = MobileshieldMainEJSFragment.newInstance(new EJSBean(ConfigStore.get("homepage_clerks")));
                            }
                        } else {
                            if (ScreenUtil.isBangsScreen(getActivity())) {                                           // 游客
                                fragment = MobileshieldMainEJSFragment.newInstance(new EJSBean(ConfigStore.get("homepage_visitor") + "?isBangsScreen=1"));
                            } else {
                                fragment = MobileshieldMainEJSFragment.newInstance(new EJSBean(ConfigStore.get("homepage_visitor")));
                            }
                        }
                    }
                    break;
                case 1:
                    pageBean = new MainPageBean();
                    pageBean.title = "消息";
                    if ("red".equals(ConfigStore.get(LaunchHelper.customerImageColorKey))) {
                        pageBean.selectedImageId = R.mipmap.img_message_clicked_new_year_btn;
                    } else {
                        pageBean.selectedImageId = R.mipmap.img_message_clicked_btn;
                    }

                    pageBean.unselectedImageId = R.mipmap.img_message_btn;
                    if (fragment == null) {
                        // The messages tab loads the news_url page.
                        fragment = EjsWebFragment.newInstance(new EJSBean(ConfigStore.get("news_url")));
                    }
                    break;
                case 2:
                    pageBean = new MainPageBean();
                    pageBean.title = "我的";
                    if ("red".equals(ConfigStore.get(LaunchHelper.customerImageColorKey))) {
                        pageBean.selectedImageId = R.mipmap.img_mine_clicked_new_year_btn;
                    } else {
                        pageBean.selectedImageId = R.mipmap.img_mine_clicked_btn;
                    }

                    pageBean.unselectedImageId = R.mipmap.img_mine_btn;
                    if (fragment == null) {
                        // The "mine" tab is a native fragment, not a web page.
                        fragment = new DrawerHeaderFragment();
                    }
                    break;
            }
            // Skips the null bean from the unmatched index 3; the fragment found or built above is
            // attached to the bean.
            if (pageBean != null) {
                pageBean.fragment = fragment;
                beans.add(pageBean);
            }
        }

        return beans;
    }

    @Override
    public void showMainPages(List<MainPageBean> pageBeans, int firstIndex) {
        if (pageBeans != null && pageBeans.size() > 0) {
            pagerContainer.setOffscreenPageLimit(pageBeans.size() - 1);

            setupPager(pageBeans, firstIndex);
            if (pageBeans.size() > 1) {
                setupTabBar(pageBeans, firstIndex);
            }
        }
    }

    @Override
    public void sendTabMessage(Fragment fromFragment, Object msg) {
        if (tabBar != null) {
            tabBar.setTabMessage(pagerAdapter.getFragmentIndex(fromFragment), msg);
        }
    }

    @Override
    public void promptChangePwd() {
        AlertDialogUtil.showConfirmDialog(pageControl.getContext(), pageControl.getContext().getString(R.string.prompt), pageControl.getContext().getString(R.string.user_modify_init_pwd), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Map<String, String> params = new HashMap<>();
                params.put("activity", "ChangePwd");
                PluginRouter.getInstance().dispatchWithParams(getContext(), "contact", "intent", "openPage", params, new ResponseCallback() {
                    @Override
                    public void onResponse(Object response) {
                        JsonObject jsonObject = (JsonObject) response;
                        handleChangePwdResult(jsonObject);
                    }

                    @Override
                    public void onFailure(int errorCode, @Nullable String errorDesc, @Nullable JsonObject errorData) {
                        toast(errorDesc);
                    }

                    public void handleChangePwdResult(JsonObject jsonObject) {
                    }
                });
            }
        }, null);
    }

    @Override
    protected void onResume() {
        // The unread badge is refreshed on each resume, and again on each tab click.
        super.onResume();
        pagePresenter.onResume();
        refreshUnreadMessageCount();
    }

    /**
     * Fetches the undealt message count and shows it as a tip on tab index 1, the messages tab.
     * Failures are ignored, so the previous badge stays.
     */
    public void refreshUnreadMessageCount() {
        Call<ResponseBody> requestMessage = LoginApiCall.getUndealMessageNum();
        SimpleRequest messageRequest = new SimpleRequest(requestMessage, new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                JsonElement jsonElement = (JsonElement) response;
                handleUnreadCount(jsonElement);
            }

            public void handleUnreadCount(JsonElement jsonElement) {
                JsonObject mineResult = (JsonObject) jsonElement;
                // Assumes the response is a JsonObject with an integer "messagenum".
                int unreadCount = mineResult.get("messagenum").getAsInt();
                if (tabBar != null) {
                    tabBar.setTipsCount(1, unreadCount);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorDesc, JsonObject errorData) {

            }
        });
        messageRequest.call();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) && event.getAction() == KeyEvent.ACTION_DOWN) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_HOME);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setupPager(List<MainPageBean> pageBeans, int firstIndex) {
        // Clamps an out-of-range start index to 0; for example, with three pages an index of 5 or
        // -1 becomes 0.
        firstIndex = firstIndex < 0 || firstIndex > pageBeans.size() - 1 ? 0 : firstIndex;
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), pageBeans);
        pagerContainer.setAdapter(pagerAdapter);
        // Passing false switches pages without a scroll animation, here and in the tab listener.
        pagerContainer.setCurrentItem(firstIndex, false);
    }

    /**
     * Shows the tab container, builds the tab bar with the theme's selected-text color, and
     * selects the start tab. The listener keeps the pager in step with tab clicks.
     */
    private void setupTabBar(List<MainPageBean> pageBeans, int firstIndex) {
        llTabParent.setVisibility(View.VISIBLE);
        tabBar = new MainTabBar(getContext());
        if ("red".equals(ConfigStore.get(LaunchHelper.customerImageColorKey))) {
            tabBar.setSelectedTextColor(getResources().getColor(R.color.new_year_text_color));
        } else {
            tabBar.setSelectedTextColor(getResources().getColor(R.color.nbbar_bg_blue));
        }

        tabBar.init(llTabParent, pageBeans, new MainTabBar.TabSelectListener() {
            @Override
            public void onTabSelected(int position) {
                pagerContainer.setCurrentItem(position, false);
                refreshUnreadMessageCount();
                // 首页刷新
                if (position == 0) {
                    if ("1".equals(ConfigStore.get("ejs_roleType"))) {          // 企业
                        // Calls buildMainPages again only to reach the home fragment; its tag
                        // lookup returns the instance the pager has already added.
                        if (ScreenUtil.isBangsScreen((Activity) pageControl.getContext())) {
                            ((MobileshieldMainEJSFragment) buildMainPages().get(0).fragment).getEjsWebView().loadUrl(ConfigStore.get("homepage_admin") + "?isBangsScreen=1");
                        } else {
                            ((MobileshieldMainEJSFragment) buildMainPages().get(0).fragment).getEjsWebView().loadUrl(ConfigStore.get("homepage_admin"));
                        }
                    } else if ("2".equals(ConfigStore.get("ejs_roleType"))) {          // 办事员
                        if (ScreenUtil.isBangsScreen((Activity) pageControl.getContext())) {
                            ((MobileshieldMainEJSFragment) buildMainPages().get(0).fragment).getEjsWebView().loadUrl(ConfigStore.get("homepage_clerks") + "?isBangsScreen=1");
                        } else {
                            ((MobileshieldMainEJSFragment) buildMainPages().get(0).fragment).getEjsWebView().loadUrl(ConfigStore.get("homepage_clerks"));
                        }
                    } else {
                        if (ScreenUtil.isBangsScreen((Activity) pageControl.getContext())) {                                           // 游客
                            ((MobileshieldMainEJSFragment) buildMainPages().get(0).fragment).getEjsWebView().loadUrl(ConfigStore.get("homepage_visitor") + "?isBangsScreen=1");
                        } else {
                            ((MobileshieldMainEJSFragment) buildMainPages().get(0).fragment).getEjsWebView().loadUrl(ConfigStore.get("homepage_visitor"));
                        }
                    }
                }
            }
        });
        // Highlights the starting tab to match the page set in setupPager.
        tabBar.setSelectedTab(firstIndex);
    }

    /**
     * Starts the screen with fromLogin stored as int 1 or 0 under the "fromLogin" extra.
     */
    public static void go(Context context, boolean fromLogin) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("fromLogin", fromLogin ? 1 : 0);
        context.startActivity(intent);
    }

    public void openDrawer() {
        // Opens the drawer from the left edge.
        mDrawerLayout.openDrawer(Gravity.LEFT);
    }

    /*------------证书管理系统的回调-----------*/
    @Override
    public void initializeCallBack(ResultVo resultVo) {
        // Marked as received before the result is checked, so the QR-login retry loop stops on
        // failure as well as on success.
        certInitCallbackReceived = true;
        // Success publishes this instance's MKeyWithPin through SofHolder and sets
        // certInitialized. Failure clears the flag and toasts the SDK's description.
        if (resultVo.getResultCode() == com.renlelio.mkey.sof.c.i.SAR_OK.a()) {
            SofHolder.mKeyWithPin = mKeyWithPin;
            certInitialized = true;
            Log.i("kkk", "initializeCallBack: 证书初始化成功");
        } else {
            certInitialized = false;
            ToastHelper.show(getActivity(), "失败" + resultVo.getResultDesc());
            Log.i("kkk", "initializeCallBack: 证书初始化失败");
        }
    }

    /**
     * 设置证书管理系统
     *
     * @param callback
     */
    public static void setCertCallback(Callback callback) {
        // Replaces the shared static callback; the latest caller wins for all instances.
        certCallback = callback;
    }

    /**
     * 更新证书
     *
     * @param resultVo
     */
    @Override
    public void updateCertCallBack(ApplyCertResultVo resultVo) {
        // A result code of 0 counts as success: the data is saved and applySuccess is reported.
        // Otherwise apply gets 0, the description, and a map holding the code as a string; for
        // example, code 5 gives {"code": "5"}.
        if (resultVo.getResultCode() == 0) { //成功
            CompressUtil.saveDataToExt(AppManager.getContext());
            certCallback.applySuccess();
        } else {//失败
            Map map = new HashMap<>();
            map.put("code", resultVo.getResultCode() + "");
            certCallback.apply(0, resultVo.getResultDesc(), map);
        }
    }

    /**
     * 延期证书
     */
    @Override
    public void delayCertCallBack(ApplyCertResultVo resultVo) {
        // Same success and failure reporting as the update callback; no PIN is stored here.
        if (resultVo.getResultCode() == 0) { //成功
            CompressUtil.saveDataToExt(AppManager.getContext());
            certCallback.applySuccess();
        } else {//失败
            Map map = new HashMap<>();
            map.put("code", resultVo.getResultCode() + "");
            certCallback.apply(0, resultVo.getResultDesc(), map);
        }
    }

    /**
     * 个人申请证书
     */
    @Override
    public void applyUserCertCallBack(ApplyCertResultVo resultVo) {
        // On success the temporary PIN is hashed and stored before the data is saved and success
        // is reported.
        if (resultVo.getResultCode() == 0) { //成功
            savePinAndClearTemp();
            CompressUtil.saveDataToExt(AppManager.getContext());
            certCallback.applySuccess();
        } else {//失败
            Map map = new HashMap<>();
            map.put("code", resultVo.getResultCode() + "");
            certCallback.apply(0, resultVo.getResultDesc(), map);
        }
    }

    /**
     * 个人重新申请证书
     */
    @Override
    public void reApplyUserCertCallBack(ApplyCertResultVo resultVo) {
        if (resultVo.getResultCode() == 0) { //成功
            savePinAndClearTemp();
            CompressUtil.saveDataToExt(AppManager.getContext());
            certCallback.applySuccess();
        } else {//失败
            Map map = new HashMap<>();
            map.put("code", resultVo.getResultCode() + "");
            certCallback.apply(0, resultVo.getResultDesc(), map);
        }
    }

    /**
     * 企业申请证书
     */
    @Override
    public void applyEnterpriseCertCallBack(ApplyCertResultVo resultVo) {
        // Unlike the other callbacks, failure goes to applyFail with only the code as a string,
        // and no description or map is passed.
        Log.i("getLastError", resultVo.getResultDesc() + resultVo.getResultCode());
        if (resultVo.getResultCode() == 0) { //成功
            savePinAndClearTemp();
            CompressUtil.saveDataToExt(AppManager.getContext());
            certCallback.applySuccess();
        } else {//失败
            certCallback.applyFail(resultVo.getResultCode() + "");
        }
    }

    /**
     * 企业重新申请证书
     */
    @Override
    public void reApplyEnterpriseCertCallBack(ApplyCertResultVo resultVo) {
        // Same flow as the personal re-apply: store the PIN, save data, report success; otherwise
        // report code and description through apply.
        if (resultVo.getResultCode() == 0) { //成功
            savePinAndClearTemp();
            CompressUtil.saveDataToExt(AppManager.getContext());
            certCallback.applySuccess();
        } else {//失败
            Map map = new HashMap<>();
            map.put("code", resultVo.getResultCode() + "");
            certCallback.apply(0, resultVo.getResultDesc(), map);
        }
    }

    /**
     * 保存并清空临时缓存中的pin
     */
    public void savePinAndClearTemp() {
        // Only a six-character temporary PIN is stored. It is hashed with SM3 using the userguid
        // as salt and saved under "encPIN_<userguid>", so userguid "u1" gives key "encPIN_u1". The
        // temporary entry is emptied in every case, including when nothing was stored.
        String tempPin = ConfigStore.get("temporarycache");
        if (!TextUtils.isEmpty(tempPin) && tempPin.length() == 6) {
            String userGuid = UserSession.getInstance().getUserInfo().optString("userguid");
            String encryptedPin = Sm3Util.hash(tempPin, userGuid);// 按用户加盐
            ConfigStore.put("encPIN_" + userGuid, encryptedPin);
        }
        ConfigStore.put("temporarycache", "");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MobileEvent event) {
        if (UserSession.getInstance().isLogin()) {
            JSONObject qrcodeInfo = null;
            try {
                qrcodeInfo = new JSONObject(event.params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Params that do not parse as JSON end the handler without action.
            if (qrcodeInfo == null) return;
            String qrCodeId = qrcodeInfo.optString("qrcodeid");

            // The subscriber runs on the main thread, so this Handler posts the retries to the
            // main looper.
            final Handler handler = new Handler();
            Runnable goCodeLogin = new Runnable() {
                @Override
                public void run() {
                    if (certInitialized) {
                        EJSWebLoader.go(getActivity(), ConfigStore.get("urlscheme_transition_url") + "?qrcodeId=" + qrCodeId);
                    } else {  // 证书未初始化
                        if (!certInitCallbackReceived) {  // 延时2秒再次go
                            handler.postDelayed(this, 2000);
                        }
                    }
                }
            };
            handler.postDelayed(goCodeLogin, 1000);
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(MessageEvent event) {
        if (MessageServerAction.EVENT_MESSAGE_ARRIVED == event.type) {
            if (event.data != null) {
                String topic = event.data.get("topic").toString();
                String message = event.data.get("message").toString();

                NotificationUtil notification = new NotificationUtil(this);

                JsonObject object = new JsonParser().parse(message).getAsJsonObject();
                String title = object.get("title").getAsString();
                String msgType = object.get("typename").getAsString();
                String route = object.get("url").getAsString();
                String rowguid = object.get("rowguid").getAsString();

                Intent intent = new Intent(getApplicationContext(), EJSWebLoader.class);
                intent.putExtra("rowGuid", rowguid);
                EJSBean ejsBean = new EJSBean();
                ejsBean.pageUrl = ConfigStore.get("push_page_url") + route + "?" + "rowGuid" + "=" + rowguid;
                intent.putExtra("bean", ejsBean);

                notification.setIntent(intent);
                notification.setTitle(msgType);
                notification.setText(title);
                notification.showNotify(1, ConfigStore.get(AppContext.getNotificationKey()));

                if (AppUtil.isForeground(getContext())) {
                    startActivity(intent);
                }

            }
        } else if (4097 == event.type) {
            // Only 4097 events carrying "changetab" switch to the messages tab. The 4097 events
            // posted by onPageSelected lack that key.
            if (event.data.containsKey("changetab")) {
                pagerContainer.setCurrentItem(1, false);
                refreshUnreadMessageCount();
                tabBar.setSelectedTab(1);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the base teardown so no EventBus delivery reaches a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected boolean enableSlidClose() {
        // Turns off the base class's slide-to-close for this screen.
        return false;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionHelper.REQUEST_CODE) {
            if (PermissionHelper.hasPermission(getContext(), PermissionHelper.PERMISSION)) {

                initBztSdk();

            } else {
                AlertDialogUtil.showConfirmDialog(getContext(), getString(R.string.contact_phone), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionHelper.openSettings(getActivity());
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            }
        }
    }

    /**
     * 转化成通用MD5
     */
    public String toMd5(String sourceStr) {
        // Returns the lowercase hex MD5 of the UTF-8 bytes, 32 characters long. Exceptions are
        // swallowed: a null input throws inside the try, so null is returned.
        String result = null;
        try {
            result = new String(sourceStr);
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            result = bytesToHex(md5.digest(result.getBytes("utf-8")));
        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Appends two hex characters per byte, so a 16-byte MD5 digest gives 32 characters.
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuffer md5str = new StringBuffer();
        //把数组每一字节换成16进制连成md5字符串
        for (int i = 0; i < bytes.length; i++) {
            md5str.append(byteToHex(bytes[i]));
        }
        return md5str.toString();
    }

    public static String byteToHex(byte b) {        //Byte转Hex
        // Maps the signed byte to 0 to 255 and splits it into high and low nibbles. For example, b
        // = -86 becomes n = 170, d1 = 10 and d2 = 10, giving "aa".
        int n = b;
        if (n < 0) {
            n = 256 + n;
        }
        int d1 = n / 16;
        int d2 = n % 16;
        return hexDigits[d1] + hexDigits[d2];
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 当前tab页面经组件打开的界面的结果交给页面（同EJSWebLoader）
        Fragment page = pagerAdapter == null ? null : pagerAdapter.getItem(pagerContainer.getCurrentItem());
        if (requestCode >> 16 == 0 && page instanceof EjsWebFragment) {
            page.onActivityResult(requestCode, resultCode, data);
        }

        // A successful scan's text is opened as a page URL through the ejs openNewPage provider;
        // data is assumed non-null when the result is RESULT_OK.
        if (requestCode == ScanCaptureActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            String result = data.getStringExtra(ScanCaptureActivity.SCAN_RESULT);

            Map<String, String> params = new HashMap<>();
            params.put("pageurl", result);
            PluginRouter.getInstance().dispatchByName(getContext(), "ejs.provider.openNewPage", params, null);
        }
    }

}
