/*
 * Robolectric tests of MainActivity started with the intent that the SMS login screen builds:
 * logIn drives BztLoginActivity through the code flow against a local AppServer and returns that
 * intent, and open grants the certificate permissions and builds the activity from it. Network
 * work runs off the main thread, so waitFor and settle alternate main looper idling with short
 * real sleeps. The helpers find tab bar views by child position, tab fragments by their pager tag,
 * and started EJSWebLoader pages by the EJSBean they carry. Pushes are posted on the default
 * EventBus as MessageEvent 4099, and ConfigStore, UserSession and EventBus stay shared across the
 * screens in one test.
 */
package com.quaralia.app.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Insets;
import android.graphics.Rect;
import android.hardware.display.DisplayManager;
import android.os.Looper;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.mobileshield.utils.BztConfigKeys;
import com.quaralia.app.mobileshield.view.BztLoginActivity;
import com.quaralia.app.mobileshield.view.BztSetPasswordActivity;
import com.quaralia.app.mobileshield.view.MobileshieldMainEJSFragment;
import com.quaralia.app.util.LaunchHelper;
import com.quaralia.app.util.SofHolder;
import com.quaralia.core.config.AppContext;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.core.util.common.AppUtil;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.core.util.device.PermissionHelper;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.stub.server.AppServer;
import com.quaralia.ui.component.scan.ScanCaptureActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen: opened as the SMS login screen opens it (MainActivity.go(ctx, true)), against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The tests expect DEMO's role "1" to select homepage_admin and the ll_qygl row on the mine
     * tab.
     */
    private static final String DEMO = "13800000000";     // role "1", password set, 2 unread, enterprise
    private static final String NEW_USER = "13900000001"; // SMS login registers: role "0", no password
    private AppServer server;
    private Application app;
    /**
     * Kept so a test can pause, resume or destroy the activity that open() built.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start(0);
        UserSession.getInstance().setPlatformUrl(server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 250 rounds of idle plus a 20 ms sleep, about five seconds; the do-while runs at
        // least one round even when the condition already holds.
        int i = 0;
        do {
            settle(1);   // runs the main looper at least once: ButterKnife's click debounce resets there
        } while (!condition.call() && ++i < 250);
        // Checks once more so that a timeout fails with a message and not with a stale value.
        assertTrue("condition not reached", condition.call());
    }

    private static void settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Lets background request threads make progress between idles.
            Thread.sleep(20);
        }
    }

    /** Drains the started activities, returns the first of that class. */
    private static Intent started(Activity from, Class<?> activity) {
        Intent found = null;
        // Consumes every started intent, so the next call sees only intents started later; intents
        // without a component are skipped, and only the first match is kept.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (found == null && i.getComponent() != null && activity.getName().equals(i.getComponent().getClassName())) {
                found = i;
            }
        }
        return found;
    }

    private static String pageUrl(Intent intent) {
        // Pages opened in EJSWebLoader carry their EJSBean under the "bean" extra.
        return ((EJSBean) intent.getSerializableExtra("bean")).pageUrl;
    }

    /** SMS login; returns the intent with which the login screen starts the main screen. */
    private Intent logIn(String phone) throws Exception {
        ConfigStore.put("secretagree", "1");
        BztLoginActivity login = Robolectric.buildActivity(BztLoginActivity.class).setup().get();
        // Waits until the login screen's startup request has stored message-mqtt-uri before asking
        // for a code.
        waitFor(() -> !ConfigStore.get("message-mqtt-uri").isEmpty());
        ((EditText) login.findViewById(R.id.et_loginid)).setText(phone);
        login.findViewById(R.id.bt_getcode).performClick();
        waitFor(() -> server.lastSmsCode(phone) != null);
        ((EditText) login.findViewById(R.id.et_yzm)).setText(server.lastSmsCode(phone));
        login.findViewById(R.id.btn_login).performClick();
        final Intent[] main = new Intent[1];
        // The array lets the lambda keep the intent; the short-circuit matters because started()
        // drains the queue, so a second call would return null.
        waitFor(() -> main[0] != null || (main[0] = started(login, MainActivity.class)) != null);
        return main[0];
    }

    /** Opens the main screen with the certificate SDK's permissions granted. */
    private MainActivity open(Intent intent) throws Exception {
        // Granting first means onCreate does not stop at a permission request;
        // certSdkStartsAfterThePermissionGrant covers the other path.
        shadowOf(app).grantPermissions(PermissionHelper.PERMISSION);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // 40 rounds, about 800 ms of sleep, give the requests made at startup time to finish.
        settle(40);
        return controller.get();
    }

    private static ViewGroup tab(MainActivity main, int i) {
        // Each tab has an inner group at child 0, with the icon at 0 and the title at 1, and the
        // badge TextView at child 1.
        return (ViewGroup) main.llTabParent.getChildAt(i);
    }

    private static TextView title(MainActivity main, int i) {
        return (TextView) ((ViewGroup) tab(main, i).getChildAt(0)).getChildAt(1);
    }

    private static int icon(MainActivity main, int i) {
        // Gives the resource id the drawable was loaded from, so the icon can be compared with
        // R.mipmap ids.
        return shadowOf(((ImageView) ((ViewGroup) tab(main, i).getChildAt(0)).getChildAt(0)).getDrawable()).getCreatedFromResId();
    }

    private static TextView badge(MainActivity main, int i) {
        return (TextView) tab(main, i).getChildAt(1);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static MobileshieldMainEJSFragment home(MainActivity main) {
        // This is the tag FragmentPagerAdapter gives the fragment at a position; position 0 is the
        // home tab.
        return (MobileshieldMainEJSFragment) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager_container + ":0");
    }

    private static String homeUrl(MainActivity main) {
        return shadowOf(home(main).getEjsWebView()).getLastLoadedUrl();
    }

    /** As the message plug-in posts an arrived MQTT message. */
    private static void push(String topic, String message) {
        MessageEvent event = new MessageEvent(4099);
        // The message event carries topic and message in its data map.
        event.data = new HashMap<>();
        event.data.put("topic", topic);
        event.data.put("message", message);
        EventBus.getDefault().post(event);
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void threeTabsAndATapSwitchesRefreshesBadgeReloadsHome() throws Exception {
        // "red" selects the new-year images: the selected home icon is
        // img_home_clicked_new_year_btn and the title uses new_year_text_color.
        ConfigStore.put(LaunchHelper.customerImageColorKey, "red");   // festive set
        MainActivity main = open(logIn(DEMO));
        assertEquals("首页消息我的", "" + title(main, 0).getText() + title(main, 1).getText() + title(main, 2).getText());
        assertEquals(R.mipmap.img_home_clicked_new_year_btn, icon(main, 0));
        assertEquals(main.getColor(R.color.new_year_text_color), title(main, 0).getCurrentTextColor());

        // Clears the badge so the wait below proves that switching tabs fetches the unread count
        // again; DEMO has 2 unread.
        badge(main, 1).setText("");
        tab(main, 2).performClick();
        assertEquals(2, main.pagerContainer.getCurrentItem());
        assertEquals(R.mipmap.img_mine_clicked_new_year_btn, icon(main, 2));
        // The home tab is deselected, so it shows the everyday unselected icon, not a new-year
        // one.
        assertEquals(R.mipmap.img_home_btn, icon(main, 0));
        waitFor(() -> "2".equals(badge(main, 1).getText().toString()));

        // Loads a blank page so that the assert below proves that tapping home loads the role's
        // home page again.
        home(main).getEjsWebView().loadUrl("about:blank");
        tab(main, 0).performClick();
        assertEquals(0, main.pagerContainer.getCurrentItem());
        assertEquals(ConfigStore.get("homepage_admin"), homeUrl(main));
    }

    @Test
    public void homeUrlFollowsTheRoleAndTheNotch() throws Exception {
        Display display = ((DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE)).getDisplay(Display.DEFAULT_DISPLAY);
        // A display cutout 60 px tall at the top makes the home page URL end in ?isBangsScreen=1.
        shadowOf(display).setDisplayCutout(new DisplayCutout(Insets.of(0, 60, 0, 0), null, new Rect(120, 0, 200, 60), null, null));
        MainActivity main = open(logIn(DEMO));
        assertEquals(ConfigStore.get("homepage_admin") + "?isBangsScreen=1", home(main).getEJSBean().pageUrl);
        // Role "2" selects homepage_clerks and "0" homepage_visitor; each tap on the home tab
        // reloads with the role's page and the same suffix.
        String[][] roles = {{"2", "homepage_clerks"}, {"0", "homepage_visitor"}};
        for (String[] role : roles) {
            ConfigStore.put("ejs_roleType", role[0]);
            tab(main, 0).performClick();
            assertEquals(ConfigStore.get(role[1]) + "?isBangsScreen=1", homeUrl(main));
        }
    }

    @Test
    public void userInfoLoadsAndNoPasswordLeadsToSetIt() throws Exception {
        Intent intent = logIn(NEW_USER);
        server.setUserState(NEW_USER, "1", 0, "0");   // changed on the server after login
        // Emptied so that the "0" asserted below must have been written by the main screen from
        // the fetched user info.
        ConfigStore.put("ejs_roleType", "");
        MainActivity main = open(intent);
        // The main screen fetches the user info again at open: issm is the value set on the server
        // after login, not the login's copy.
        assertEquals("1", UserSession.getInstance().getUserInfo().optString("issm"));
        assertEquals("0", ConfigStore.get("ejs_roleType"));
        Intent setPwd = started(main, BztSetPasswordActivity.class);
        // Both extras are checked in a single string, show then isexitapp.
        assertEquals("1/0", setPwd.getStringExtra("show") + "/" + setPwd.getStringExtra("isexitapp"));
        assertFalse(badge(main, 1).isShown());   // nothing unread
    }

    @Test
    public void setPasswordOnlyWhenNotSetAndNotShown() throws Exception {
        Intent intent = logIn(NEW_USER);
        ConfigStore.put(BztConfigKeys.IsShowPassword, "1");   // set or skipped in this login
        assertNull(started(open(intent), BztSetPasswordActivity.class));
        controller.destroy();
        ConfigStore.put(BztConfigKeys.IsShowPassword, "0");
        // DEMO already has a password, so "0" alone does not bring up the screen; together with
        // the first half, either condition is enough to suppress it.
        assertNull(started(open(logIn(DEMO)), BztSetPasswordActivity.class));   // issetpwd "1"
    }

    @Test
    public void unreadBadgeShowsTheServersMessageCount() throws Exception {
        MainActivity main = open(logIn(DEMO));
        // Only the message tab shows a badge.
        assertTrue(badge(main, 1).isShown() && !badge(main, 0).isShown() && !badge(main, 2).isShown());
        assertEquals("2", badge(main, 1).getText().toString());
        assertEquals(R.mipmap.img_home_clicked_btn, icon(main, 0));   // everyday set
    }

    @Test
    public void scanResultOpensThePage() throws Exception {
        MainActivity main = open(logIn(DEMO));
        main.findViewById(R.id.iv_scan_code).performClick();
        settle(1);
        // The scan button starts ScanCaptureActivity for a result with its REQUEST_CODE; the
        // RESULT_OK result below carries the scanned text under SCAN_RESULT.
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ScanCaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        assertEquals(ScanCaptureActivity.REQUEST_CODE, scan.requestCode);
        String text = server.baseUrl() + "h5/pages/scan.html";
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(ScanCaptureActivity.SCAN_RESULT, text));
        assertEquals(text, pageUrl(started(main, EJSWebLoader.class)));
    }

    @Test
    public void qrLoginHandOverOpensTransitionPage() throws Exception {
        // InitActivity hands the calling app's extras to the main screen; the home page posts MobileEvent when loaded
        Intent intent = logIn(DEMO).putExtra("mobile", "1").putExtra("pageno", "2").putExtra("params", "{\"qrcodeid\":\"QR1001\"}");
        MainActivity main = open(intent);
        assertTrue(main.certInitialized);
        android.webkit.WebView web = home(main).getEjsWebView();
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        shadowOf(web).getWebViewClient().onPageFinished(web, ConfigStore.get("homepage_admin"));
        // The transition page opens after a delay, so the clock is moved past it; the qrcodeid
        // from params becomes the qrcodeId query parameter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(ConfigStore.get("urlscheme_transition_url") + "?qrcodeId=QR1001", pageUrl(started(main, EJSWebLoader.class)));
    }

    @Test
    public void pushNotifiesOpensInFrontAndChangetabSwitches() throws Exception {
        MainActivity main = open(logIn(DEMO));
        String guid = UserSession.getInstance().getUserInfo().optString("userguid");
        // The topic is the common message prefix plus the logged-in user's guid.
        push("topic-common-message-" + guid, "{\"title\":\"证书已签发\",\"typename\":\"证书通知\",\"url\":\"news/news_detail.html\",\"rowguid\":\"r-1\"}");
        Notification n = notifications().get(0);
        // The notification uses typename as its title and title as its text.
        assertEquals("证书通知/证书已签发", n.extras.getString(Notification.EXTRA_TITLE) + "/" + n.extras.getString(Notification.EXTRA_TEXT));
        // Expected page: push_page_url, then the message's url, then ?rowGuid= and the rowguid.
        String url = ConfigStore.get("push_page_url") + "news/news_detail.html?rowGuid=r-1";
        assertEquals(url, pageUrl(started(main, EJSWebLoader.class)));   // in front: opened at once
        // In Robolectric, sending the pending intent starts its activity on the main activity's
        // queue, where started() finds it.
        n.contentIntent.send();   // the notification's tap
        Intent tap = started(main, EJSWebLoader.class);
        assertEquals(url, pageUrl(tap));
        assertEquals("r-1", tap.getStringExtra("rowGuid"));

        // Event 4097 with changetab "1" switches the pager to the message tab and selects its
        // icon.
        MessageEvent change = new MessageEvent(4097);
        change.data = Collections.<String, Object>singletonMap("changetab", "1");
        EventBus.getDefault().post(change);
        assertEquals(1, main.pagerContainer.getCurrentItem());
        assertEquals(R.mipmap.img_message_clicked_btn, icon(main, 1));
    }

    @Test
    public void pushParsingAndNotifyModeAndForeground() throws Exception {
        MainActivity main = open(logIn(DEMO));
        String msg = "{\"title\":\"t\",\"typename\":\"n\",\"url\":\"news/a.html\",\"rowguid\":\"r-2\"}";
        // An event with no data and a message that is not JSON produce no notification.
        EventBus.getDefault().post(new MessageEvent(4099));   // no data
        push("topic", "not json");
        assertTrue(notifications().isEmpty());
        // A notification setting of "-1" posts nothing, yet the app is in front, so the page still
        // opens.
        ConfigStore.put(AppContext.getNotificationKey(), "-1");   // notifications off
        push("topic", msg);
        assertTrue(notifications().isEmpty());
        assertNotNull(started(main, EJSWebLoader.class));
        ConfigStore.put(AppContext.getNotificationKey(), "0");
        // Marks the app's process as cached, so the app counts as in the background: a
        // notification is posted and no page opens.
        ActivityManager.RunningAppProcessInfo inBack = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        inBack.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(inBack));
        push("topic", msg);
        assertEquals(1, notifications().size());
        assertNull(started(main, EJSWebLoader.class));
    }

    @Test
    public void mineTabShowsUserOpensRowsLogsOut() throws Exception {
        MainActivity main = open(logIn(DEMO));
        tab(main, 2).performClick();
        settle(20);
        // The mine tab fragment sits at pager position 2 and needs the settle above to load the
        // user.
        View mine = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_container + ":2").getView();
        assertEquals("演示用户|用户|演示科技有限公司", text(mine, R.id.tv_name) + "|" + text(mine, R.id.tv_head) + "|" + text(mine, R.id.tv_ouname));
        assertEquals(View.GONE, mine.findViewById(R.id.btn_joinenterprise).getVisibility());   // has an enterprise
        // Each row opens EJSWebLoader with the URL stored under the matching key in urls.
        int[] rows = {R.id.ll_czjl, R.id.ll_zfgl, R.id.ll_kfp, R.id.ll_setting, R.id.ll_qygl};   // ll_qygl: role "1"
        String[] urls = {"czjl_url", "zfgl_url", "kfp_url", "setting_url", "qygl_url"};
        for (int i = 0; i < rows.length; i++) {
            mine.findViewById(rows[i]).performClick();
            assertEquals(ConfigStore.get(urls[i]), pageUrl(started(main, EJSWebLoader.class)));
        }
        // Set to "1" so that the assert below proves that logout resets it to "0".
        ConfigStore.put(BztConfigKeys.IsShowPassword, "1");
        mine.findViewById(R.id.bt_logout).performClick();
        assertFalse(UserSession.getInstance().isLogin());
        assertEquals("0", ConfigStore.get(BztConfigKeys.IsShowPassword));
        assertNotNull(started(main, BztLoginActivity.class));
        assertTrue(main.isFinishing());
    }

    @Test
    public void joinEnterpriseRealNameFirstThenClaimOrJoin() throws Exception {
        MainActivity main = open(logIn(NEW_USER));
        tab(main, 2).performClick();
        settle(20);
        View join = main.findViewById(R.id.btn_joinenterprise);
        assertEquals(View.VISIBLE, join.getVisibility());   // getMainPage: no request pending, no enterprise
        join.performClick();
        // Without real-name verification, confirming the dialog opens the real-name page under
        // h5/pages.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(1);
        String h5 = server.baseUrl() + "h5/pages/";
        assertEquals(h5 + "alipay/alipay_index.html", pageUrl(started(main, EJSWebLoader.class)));

        server.setUserState(NEW_USER, "1", 0, "0");   // real name verified
        // Pausing and resuming makes the tab fetch the user state again; the join button now opens
        // a sheet, and its first item opens the claim company page.
        controller.pause().resume();
        settle(20);
        join.performClick();
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.frm_sheet_items);
        items.getChildAt(0).performClick();
        assertEquals(h5 + "claimcompany/company_index.html", pageUrl(started(main, EJSWebLoader.class)));
    }

    @Test
    public void certSdkStartsAfterThePermissionGrant() throws Exception {
        // Cleared so that the assert below shows this launch set it.
        SofHolder.mKeyWithPin = null;
        // Built without granting, so the activity requests the permissions and does not start the
        // SDK.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, logIn(DEMO)).setup().get();
        assertEquals(PermissionHelper.REQUEST_CODE, shadowOf(main).getLastRequestedPermission().requestCode);
        assertNull(SofHolder.mKeyWithPin);
        shadowOf(app).grantPermissions(PermissionHelper.PERMISSION);
        // Each result is 0, PackageManager.PERMISSION_GRANTED.
        main.onRequestPermissionsResult(PermissionHelper.REQUEST_CODE, PermissionHelper.PERMISSION, new int[]{0, 0, 0});
        settle(5);
        assertTrue(main.certInitialized);
        // The activity's key object is the same instance the holder keeps.
        assertSame(main.mKeyWithPin, SofHolder.mKeyWithPin);
    }

    @Test
    public void newVersionClearsCachesKeysGoHomeDrawerOpens() throws Exception {
        Intent intent = logIn(DEMO);
        // A stored version older than the installed one counts as the first start after an update:
        // caches are cleared and the stored version is updated.
        ConfigStore.put("ejs_lastappversion", "0.0.1");   // first start after an update
        new File(app.getCacheDir(), "webviewCache").mkdirs();
        File cached = new File(app.getCacheDir(), "page.tmp");
        assertTrue(cached.createNewFile());
        MainActivity main = open(intent);
        assertEquals(AppUtil.getAppVersion(app), ConfigStore.get("ejs_lastappversion"));
        assertFalse(cached.exists());

        // Back and home are both consumed and start a CATEGORY_HOME intent, sending the app to the
        // launcher without finishing it.
        for (int key : new int[]{KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_HOME}) {
            assertTrue(main.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
            assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        }
        assertFalse(main.isFinishing());

        main.openDrawer();   // as the JS API showleft calls it
        // Each 30 ms step followed by computeScroll moves the drawer one frame; 20 steps give 600
        // ms for it to open fully.
        for (int i = 0; i < 20; i++) {   // frames: each draw's computeScroll moves the drawer
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            main.mDrawerLayout.computeScroll();
        }
        assertTrue(main.mDrawerLayout.isDrawerOpen(Gravity.LEFT));
    }
}
