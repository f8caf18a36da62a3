/*
 * Runs the app's launch path under Robolectric with native graphics against a local AppServer.
 * InitActivity is built from launcher, link or warm-start intents with storage permission granted
 * or refused. The tests follow config loading, the splash skip button, error and permission
 * dialogs, the update download and URL-scheme handling up to the screen started next. A started
 * screen is read from the shadow activity and, where a test goes on, rebuilt into a real activity
 * from that intent. A test that stops the server restarts it so tearDown can stop it again.
 */
package com.quaralia.app.view;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.TestSupport;
import com.quaralia.app.event.MobileEvent;
import com.quaralia.app.mobileshield.view.BztLoginActivity;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.util.common.AppUtil;
import com.quaralia.core.util.common.CacheUtil;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.core.util.device.PermissionHelper;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.plugin.PluginModule;
import com.quaralia.plugin.router.PluginRouter;
import com.quaralia.stub.server.AppServer;
import com.liulishuo.okdownload.OkDownloadProvider;
import com.quaralia.ui.component.lockfinger.activity.FingerLoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: launcher InitActivity, StartPresenter, and where a user lands.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    private AppServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start(0);
        UserSession.getInstance().setPlatformUrl(server.baseUrl());
        TestSupport.resetButterKnifeClicks();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * Grants storage permission before building so InitActivity continues past its permission
     * check; the refusal tests build the activity themselves without this grant.
     */
    private InitActivity launch() {
        shadowOf(app).grantPermissions(PermissionHelper.STORAGE_PERMISSION);
        return Robolectric.buildActivity(InitActivity.class, launcherIntent()).setup().get();
    }

    @Test
    public void coldStartShowsSplashThenLoginScreenForAUserNotLoggedIn() throws Exception {
        final InitActivity activity = launch();
        // the app config served by the stand-in lands in ConfigStore, the splash image is fetched
        TestSupport.waitFor(() -> !ConfigStore.get("app-launch-image").isEmpty());
        assertEquals(server.baseUrl(), ConfigStore.get("business-rest-url"));
        TestSupport.waitFor(() -> UserSession.getInstance().isPluginEnabled("message"));
        // Advances the main looper's clock 3 s so delayed splash steps run before the skip button
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Button skip = activity.findViewById(R.id.btnJump);
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertTrue(skip.getText().toString().startsWith("跳过"));
        // With no token set, skip starts BztLoginActivity with needCheckUpdate true and finishes
        // InitActivity.
        skip.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BztLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("needCheckUpdate", false));
        assertTrue(activity.isFinishing());
    }

    /** a cold start of a logged-in user up to the splash's skip tap; returns the screen it opens */
    private Intent skipSplashOfALoggedInUser() throws Exception {
        UserSession.getInstance().setToken(server.issueToken("13800000000"));
        final InitActivity activity = launch();
        final Button skip = activity.findViewById(R.id.btnJump);
        // Each poll also advances the clock 500 ms, so both server replies and delayed main-thread
        // tasks can run before the button turns visible.
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return skip.getVisibility() == View.VISIBLE;
        });
        skip.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void coldStartOpensMainScreenForALoggedInUser() throws Exception {
        Intent next = skipSplashOfALoggedInUser();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The -1 default makes a missing fromLogin extra fail the check instead of passing as 0.
        assertEquals(0, next.getIntExtra("fromLogin", -1));
    }

    @Test
    public void coldStartWithFingerLockOpensMainScreenOnlyForARecognisedFinger() throws Exception {
        // With the finger lock flag set, the splash skip's next screen is FingerLoginActivity,
        // built here from that intent.
        ConfigStore.put("frm_finger_lock", "1");
        FingerLoginActivity lock = Robolectric.buildActivity(FingerLoginActivity.class, skipSplashOfALoggedInUser()).setup().get();
        TextView hint = lock.findViewById(R.id.frm_finger_hint);
        lock.findViewById(R.id.frm_finger_verify).performClick();
        // With no enrolled fingerprint, verify shows frm_finger_none. After one is enrolled, a
        // failed scan shows frm_finger_error and starts nothing; only a successful scan starts
        // MainActivity and finishes the lock screen.
        assertEquals(app.getString(R.string.frm_finger_none), hint.getText().toString());
        ShadowFingerprintManager sensor = Shadow.extract(app.getSystemService(FingerprintManager.class));
        sensor.setDefaultFingerprints(1);
        lock.findViewById(R.id.frm_finger_verify).performClick();
        sensor.authenticationFails();
        assertEquals(app.getString(R.string.frm_finger_error), hint.getText().toString());
        assertNull(shadowOf(lock).getNextStartedActivity());
        assertFalse(lock.isFinishing());
        sensor.authenticationSucceeds();
        assertEquals(MainActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void storagePermissionRefusalOffersSettingsOrClose() {
        InitActivity activity = Robolectric.buildActivity(InitActivity.class, launcherIntent()).setup().get();
        // A grant result of -1 is PackageManager.PERMISSION_DENIED; the refusal brings up a dialog
        // whose positive button is tested.
        activity.onRequestPermissionsResult(PermissionHelper.REQUEST_CODE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        // Drains started intents, passing over the permission request, until one with the
        // app-details settings action appears; if none does, next ends null and the assert fails.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null
                && !android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(next.getAction())) {
            // the permission request itself
        }
        assertNotNull(next);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void initErrorDialogRetriesOrCloses() throws Exception {
        InitActivity activity = launch();
        // Called directly; the dialog message starts with the given text, and its negative button
        // finishes the activity.
        activity.showInitError("网络异常");
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("网络异常"));
        dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theLauncherAndALinkResolveToInitActivityAndTheVersionIsRead() {
        PackageManager pm = app.getPackageManager();
        assertEquals(InitActivity.class.getName(), pm.getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mcert://open?pageno=2")).addCategory(Intent.CATEGORY_BROWSABLE);
        assertEquals(InitActivity.class.getName(), pm.resolveActivity(link, 0).activityInfo.name);
        assertEquals("1.0.0", AppUtil.getAppVersion(app));
    }

    @Test
    public void storageRefusedThenCancelClosesWithoutACrash() {
        InitActivity activity = Robolectric.buildActivity(InitActivity.class, launcherIntent()).setup().get();
        activity.onRequestPermissionsResult(PermissionHelper.REQUEST_CODE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withTheServerDownTheInitErrorDialogShowsAndItsRetryGoesOnOnceTheServerIsUp() throws Exception {
        // Keeps the port so the restarted server has the base URL already stored in UserSession.
        int port = Uri.parse(server.baseUrl()).getPort();
        server.stop();
        final InitActivity activity = launch();
        // After 3 s nothing has started; after 20 s more, the init error dialog is showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(activity).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        server = AppServer.start(port);
        server.setAppConfig("app-launch-image-url", "");
        // Retry re-runs the start, which now reaches BztLoginActivity because this user has no
        // token.
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        assertEquals(BztLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPublishedUpdateIsDownloadedWholeAtTheStartAndOfferedOnTheLoginScreen() throws Exception {
        final byte[] apk = new byte[200000];
        // A seeded Random gives 200000 bytes of fixed content, which the downloaded file is
        // compared against byte for byte.
        new Random(7).nextBytes(apk);
        server.publishVersion(2, "1.1.0", "修复若干问题", apk);
        server.setAppConfig("app-launch-image-url", "");
        // 系统启动应用时创建清单中的 okdownload provider；设备有存储空间
        Robolectric.setupContentProvider(OkDownloadProvider.class, "com.quaralia.app.com.liulishuo.okdownload");
        final File file = new File(CacheUtil.getCachePath(), "update-2.apk");
        // Registers 1000 total, free and available blocks for the cache directory, so the download
        // sees free space.
        ShadowStatFs.registerStats(file.getParentFile(), 1000, 1000, 1000);
        final InitActivity activity = launch();
        // The whole package must land as update-2.apk, named after version code 2, before the
        // login screen is opened.
        TestSupport.waitFor(() -> file.exists() && Arrays.equals(apk, Files.readAllBytes(file.toPath())));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Robolectric.buildActivity(BztLoginActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        // The login screen, built from InitActivity's next intent, shows a support AlertDialog
        // titled with the new version name.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle);
        assertEquals("发现新版本 1.1.0", title.getText().toString());
    }

    @Test
    public void schemeLaunchOfALoggedInUserOpensTheBarcodePageOrSaysWhatIsMissing() {
        UserSession.getInstance().setLoggedIn(true);
        ConfigStore.put("urlscheme_transition_url", server.baseUrl() + "h5/pages/transition.html");
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("mcert://open?mobile=1&pageno=2&params=" + Uri.encode("{\"qrcodeid\":\"QR1001\"}")));
        InitActivity activity = Robolectric.buildActivity(InitActivity.class, intent).setup().get();
        List<String> started = new ArrayList<>();
        Intent next;
        // Records each started activity plus the page URL of any EJSBean extra. Exactly two must
        // start: MainActivity, and EJSWebLoader on the transition page with qrcodeId taken from
        // params.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            Object bean = next.getSerializableExtra("bean");
            started.add(next.getComponent().getClassName() + (bean == null ? "" : " " + ((EJSBean) bean).pageUrl));
        }
        assertEquals(2, started.size());
        assertTrue(started.toString(), started.toString().contains(MainActivity.class.getName()));
        assertTrue(started.toString(), started.toString().contains(EJSWebLoader.class.getName()));
        assertTrue(started.toString(), started.toString().contains("transition.html?qrcodeId=QR1001"));

        // Direct calls show which missing piece is reported. Empty or null params give "qrcodeId
        // is null"; a null mobile gives "mobile is null" even when params has a qrcodeid.
        activity.handleUrlScheme("2", "1", "{}", null, null);
        assertEquals("qrcodeId is null", ShadowToast.getTextOfLatestToast());
        activity.handleUrlScheme("2", null, "{\"qrcodeid\":\"QR1001\"}", null, null);
        assertEquals("mobile is null", ShadowToast.getTextOfLatestToast());
        activity.handleUrlScheme("2", "1", null, null, null);
        assertEquals("qrcodeId is null", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLinkWithOnlyTheMobileExtraOpensTheMainScreen() {
        UserSession.getInstance().setLoggedIn(true);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mcert://open")).putExtra("mobile", "1");
        InitActivity activity = Robolectric.buildActivity(InitActivity.class, intent).setup().get();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // "1/" means MainActivity got mobile 1 and an empty params string; a null params would
        // have read "1/null".
        assertEquals("1/", main.getStringExtra("mobile") + "/" + main.getStringExtra("params"));
        assertEquals("", ConfigStore.get("backpackagename"));
    }

    /**
     * Collects MobileEvents posted on the default EventBus, in arrival order.
     */
    public static class Receiver {
        final List<MobileEvent> events = new ArrayList<>();

        @Subscribe
        public void on(MobileEvent event) {
            events.add(event);
        }
    }

    @Test
    public void warmStartForwardsTheMobileExtrasAndCloses() {
        UserSession.getInstance().setLoggedIn(true);
        Receiver receiver = new Receiver();
        EventBus.getDefault().register(receiver);
        try {
            // FLAG_ACTIVITY_BROUGHT_TO_FRONT marks a warm start. create alone must finish
            // InitActivity, post a MobileEvent carrying the params extra, and store the caller's
            // package under backpackagename.
            Intent intent = launcherIntent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
                    .putExtra("mobile", "1").putExtra("pageno", "2").putExtra("params", "{\"qrcodeid\":\"QR1001\"}")
                    .putExtra("packagename", "com.example.caller").putExtra("app_name", "caller");
            ActivityController<InitActivity> controller = Robolectric.buildActivity(InitActivity.class, intent).create();
            assertTrue(controller.get().isFinishing());
            assertEquals("{\"qrcodeid\":\"QR1001\"}", receiver.events.get(0).params);
            assertEquals("com.example.caller", ConfigStore.get("backpackagename"));
        } finally {
            // Unregistering in finally keeps the receiver from collecting events in later tests
            // even when an assertion fails.
            EventBus.getDefault().unregister(receiver);
        }
    }

    @Test
    public void startLoadsThePluginsThatPluginProviderListsAndStoreReadsEmptyForMissingKeys() {
        // the start registered each listed plugin: a route leads to a provider from its package
        for (String name : app.getResources().getStringArray(R.array.plugin_provider)) {
            boolean routed = false;
            for (PluginModule module : PluginRouter.getInstance().getActions().values()) {
                // A listed provider counts as routed when any registered module's class name
                // starts with the provider's package prefix, up to and including its last dot; for
                // example, a.b.Provider matches a.b.Module.
                routed |= module.getClass().getName().startsWith(name.substring(0, name.lastIndexOf('.') + 1));
            }
            assertTrue(name + " has no route", routed);
        }
        assertNotNull(PluginRouter.getInstance().getActions().get("ejs.provider"));
        assertNotNull(PluginRouter.getInstance().getActions().get("message.provider"));
        // A missing key reads back as an empty string, not null.
        assertEquals("", ConfigStore.get("no-such-key"));
    }
}
