package com.quaralia.app.view;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.mobileshield.utils.BztConfigKeys;
import com.quaralia.app.mobileshield.view.BztLoginActivity;
import com.quaralia.app.mobileshield.view.BztSetPasswordActivity;
import com.quaralia.app.mobileshield.view.MobileshieldMainEJSFragment;
import com.quaralia.app.util.LaunchHelper;
import com.quaralia.app.util.SofHolder;
import com.quaralia.app.event.MobileEvent;
import com.quaralia.core.config.AppContext;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.core.util.device.PermissionHelper;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.stub.server.AppServer;
import com.quaralia.ui.component.scan.ScanCaptureActivity;
import com.tencent.smtt.sdk.WebView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 主界面（issue 5）：登录页登录后以 MainActivity.go(ctx, true) 打开，对着服务端替身运行。
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String DEMO = "13800000000";   // 替身的演示用户：企业角色，已设密码，2条未读
    private static final String NEW_USER = "13900000001"; // 验证码登录即注册：个人角色，未设密码
    private AppServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication(); org.robolectric.shadows.ShadowLog.stream = System.out;
        server = AppServer.start(0);
        UserSession.getInstance().setPlatformUrl(server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("condition not reached", condition.call());
    }

    /** 让本机请求（用户信息、未读数、首页状态）回来 */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** 全部已启动的 Activity（取出即清空） */
    private static List<Intent> started(android.app.Activity from) {
        List<Intent> list = new ArrayList<>();
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            list.add(i);
        }
        return list;
    }

    private static Intent find(List<Intent> intents, Class<?> activity) {
        for (Intent i : intents) { System.out.println("START " + i);
            if (i.getComponent() != null && activity.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    private static String pageUrl(Intent intent) {
        return ((EJSBean) intent.getSerializableExtra("bean")).pageUrl;
    }

    /** 短信验证码登录页登录，返回它启动主界面的 Intent */
    private Intent logIn(String phone) throws Exception {
        ConfigStore.put("secretagree", "1");
        BztLoginActivity login = Robolectric.buildActivity(BztLoginActivity.class).setup().get();
        waitFor(() -> !ConfigStore.get("message-mqtt-uri").isEmpty());
        ((EditText) login.findViewById(R.id.et_loginid)).setText(phone);
        login.findViewById(R.id.bt_getcode).performClick();
        waitFor(() -> server.lastSmsCode(phone) != null);
        ((EditText) login.findViewById(R.id.et_yzm)).setText(server.lastSmsCode(phone));
        login.findViewById(R.id.btn_login).performClick();
        final Intent[] main = new Intent[1];
        try {
        waitFor(() -> (main[0] = find(started(login), MainActivity.class)) != null);
        } finally { System.out.println("TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " logged " + UserSession.getInstance().isLogin()); }
        return main[0];
    }

    /** 登录并打开主界面（证书SDK所需权限已授予），等用户信息与未读数加载完 */
    private MainActivity open(String phone, boolean grant) throws Exception {
        Intent intent = logIn(phone);
        if (grant) {
            shadowOf(app).grantPermissions(PermissionHelper.PERMISSION);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        return main;
    }

    private static ViewGroup tab(MainActivity main, int i) {
        return (ViewGroup) main.llTabParent.getChildAt(i);
    }

    private static TextView title(MainActivity main, int i) {
        return (TextView) ((ViewGroup) tab(main, i).getChildAt(0)).getChildAt(1);
    }

    private static int icon(MainActivity main, int i) {
        ImageView icon = (ImageView) ((ViewGroup) tab(main, i).getChildAt(0)).getChildAt(0);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private static TextView badge(MainActivity main, int i) {
        return (TextView) tab(main, i).getChildAt(1);
    }

    private static WebView homeWebView(MainActivity main) {
        return ((MobileshieldMainEJSFragment) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager_container + ":0")).getEjsWebView();
    }

    @Test
    public void explore() throws Exception {
        MainActivity main = open(DEMO, true);
        System.out.println("badge " + badge(main, 1).getText() + " title " + title(main, 0).getText() + " icon " + icon(main, 0) + " vs " + R.mipmap.img_home_clicked_btn);
        System.out.println("home " + shadowOf(homeWebView(main)).getLastLoadedUrl());
        View decor = main.getWindow().getDecorView();
        System.out.println("insets " + decor.getRootWindowInsets() + " bangs " + com.quaralia.app.util.ScreenUtil.isBangsScreen(main));
        android.view.InsetsState st = decor.getViewRootImpl().getInsetsController().getState();
        st.setDisplayCutout(new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(400, 0, 680, 80), null, null));
        decor.getViewRootImpl().dispatchApplyInsets(decor);
        System.out.println("insets2 " + decor.getRootWindowInsets() + " bangs " + com.quaralia.app.util.ScreenUtil.isBangsScreen(main));
        System.out.println("fg " + com.quaralia.core.util.common.AppUtil.isForeground(main));
        System.out.println("started " + started(main));
    }
}
