/*
 * Robolectric tests of the mobileshield bridge methods and the shield plug-in router actions, run
 * against the AppServer. Bridge calls go through the page's WebChromeClient as an EpointJSBridge
 * prompt. answer() reads the reply from the last JavaScript evaluated on the web view and extracts
 * its responseData. Router calls go through PluginRouter.dispatchByName; their callbacks append to
 * answers, and the started Intent is returned so the test can build the target screen. setUp logs
 * in with a token and creates a plain activity from which pages and screens start. tearDown
 * restores the static PayDispatcher billing and YYZZEntryActivity callback that tests replace.
 */
package com.quaralia.app.plugin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.webkit.JsPromptResult;
import android.widget.ListView;
import android.widget.TextView;

import com.fennotix.cpcn_pay_sdk.PayDispatcher;
import com.fennotix.cpcn_pay_sdk.PayResult;
import com.quaralia.app.R;
import com.quaralia.app.model.StartModel;
import com.quaralia.app.view.ContactDetailActivity;
import com.quaralia.app.view.DownloadActivity;
import com.quaralia.app.view.FileManageActivity;
import com.quaralia.app.view.MainActivity;
import com.quaralia.app.widget.chooseperson.ChoosePersonActivity;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.CacheUtil;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.ejs.jsbridge.JsBridgeTest;
import com.quaralia.ejs.view.EJSPageView;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.mobileframenew.mshield.upperversion.wxapi.YYZZEntryActivity;
import com.quaralia.plugin.router.PluginRouter;
import com.quaralia.stub.server.AppServer;
import com.google.gson.JsonObject;
import com.liulishuo.okdownload.OkDownloadProvider;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.quaralia.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MobileshieldNewApi's page APIs (not the certificate ones) called as a page calls them (BztEjsApi.imgToBase64
 * is JsBridgeTest's first test), and the shield plug-in actions routed as "shield.provider.openNewPage" with
 * params.method.
 */
@RunWith(RobolectricTestRunner.class)
public class ShieldApiTest {
    /**
     * Captures the billing present before any test replaces it, so tearDown can put it back.
     */
    private static final PayDispatcher.Billing UNPAID = PayDispatcher.billing;
    private AppServer server;
    private Application app;
    private EJSPageView page;
    private Activity from;
    /**
     * One entry per router callback in callback order: "ok" on success, otherwise the code
     * followed by the message, for example "-1参数错误".
     */
    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start(0);
        UserSession.getInstance().setPlatformUrl(server.baseUrl());
        UserSession.getInstance().setToken(server.issueToken("13800000000"));
        // Screens opened by route and openPage are recorded on this activity's shadow.
        from = Robolectric.setupActivity(Activity.class);
    }

    @After
    public void tearDown() {
        server.stop();
        PayDispatcher.billing = UNPAID;
        YYZZEntryActivity.callback = null;
    }

    private void openPage() {
        // The loader is built from the intent EJSWebLoader.go started, and page is the fragment it
        // puts in ejs_fragment_container.
        EJSWebLoader.go(from, server.baseUrl() + "h5/pages/set/set_index.html");
        EJSWebLoader loader = start(EJSWebLoader.class, shadowOf(from).getNextStartedActivity());
        page = (EJSPageView) loader.getSupportFragmentManager().findFragmentById(R.id.ejs_fragment_container);
    }

    /** 页面 prompt("EpointJSBridge://module:9/method?json")；先清掉上次的答复 */
    private void call(String method, String json) {
        // The empty script becomes the last evaluated one, so answer() sees an empty string and
        // returns null until the method replies.
        page.getEjsWebView().evaluateJavascript("", null);
        // The JsPromptResult ignores what it is given; the method's reply is read from the
        // evaluated JavaScript instead.
        shadowOf(page.getEjsWebView()).getWebChromeClient().onJsPrompt(page.getEjsWebView(), "",
                "EpointJSBridge://mobileshield:9/" + method + "?" + json, "", new JsPromptResult(r -> { }));
    }

    /** 页面收到的答复 {code, msg, result}，没有时为null */
    private JSONObject answer() throws Exception {
        // Runs posted work first so a reply made on the main looper is already evaluated.
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(page.getEjsWebView()).getLastEvaluatedJavascript();
        // Keeps what lies between the first '(' and the last two characters; for a script shaped
        // like cb({...}); that is the JSON argument, whose responseData is returned.
        return js.isEmpty() ? null : new JSONObject(js.substring(js.indexOf('(') + 1, js.length() - 2)).getJSONObject("responseData");
    }

    private String failure() throws Exception {
        // A failure is a reply with code 0; the assertion message is the whole reply so a mismatch
        // shows it.
        assertEquals(answer().toString(), 0, answer().getInt("code"));
        return answer().getString("msg");
    }

    /**
     * Creates the directory if needed and writes size zero bytes, so sizes in the cache dialog are
     * exact.
     */
    private static File file(File dir, String name, int size) throws Exception {
        dir.mkdirs();
        new FileOutputStream(new File(dir, name)).write(new byte[size]);
        return new File(dir, name);
    }

    /** 经组件路由调用 method，返回打开的界面（没有时为null）；路由的答复记在answers */
    private Intent route(Context context, String method, String... keyValues) {
        // keyValues alternates keys and values; an odd count throws
        // ArrayIndexOutOfBoundsException.
        Map<String, String> params = new HashMap<>();
        params.put("method", method);
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        PluginRouter.getInstance().dispatchByName(context, "shield.provider.openNewPage", params, new ResponseCallback<JsonObject>() {
            public void onResponse(JsonObject data) {
                answers.add("ok");
            }

            public void onFailure(int code, String message, JsonObject errorData) {
                answers.add(code + message);
            }
        });
        // Returns the next activity started from the launching activity, or null; screens started
        // for a result are read separately by the tests.
        return shadowOf(from).getNextStartedActivity();
    }

    private static <T extends Activity> T start(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** 已登录用户的主界面（应用配置已取得），page为首页tab中的页面 */
    private MainActivity openMain() throws Exception {
        // Logs in, sets user info holding only a userguid, and grants the phone and storage
        // permissions before the main screen starts.
        UserSession.getInstance().setLoggedIn(true);
        UserSession.getInstance().setUserInfo("{\"userguid\":\"8f6e2c1a-3b7d-4e59-a0c4-1d2e3f405001\"}");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final boolean[] config = {false};
        new StartModel().requestConfig(app, new ResponseCallback() {
            public void onResponse(Object data) {
                config[0] = true;
            }

            public void onFailure(int code, String message, JsonObject errorData) {
            }
        });
        // The main screen starts only after the app configuration has arrived.
        waitFor(() -> config[0]);
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        // Keeps the first EJSPageView among the main screen's fragments as page.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            page = page == null && f instanceof EJSPageView ? (EJSPageView) f : page;
        }
        return main;
    }

    @Test
    public void showleftOpensTheDrawerAndReloadHomeViewReloadsTheHomeTab() throws Exception {
        MainActivity main = openMain();
        call("showleft", "{}");
        // Ten steps of 100 ms with a draw in between give the drawer one second to slide in.
        for (int i = 0; i < 10; i++) {  // 抽屉滑出的动画随绘制推进
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888)));
        }
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT));

        // Waiting for the main screen's own load keeps it from rewriting the values cleared below.
        waitFor(() -> !ConfigStore.get("ejs_roleType").isEmpty());  // 主界面自己加载的用户信息
        // The URL, role type and user info are cleared so the assertions pass only if
        // reloadHomeView fetches and loads them again.
        page.getEjsWebView().loadUrl("about:blank");
        ConfigStore.put("ejs_roleType", "");
        UserSession.getInstance().setUserInfo("{}");
        call("reloadHomeView", "{}");
        waitFor(() -> answer() != null);
        assertEquals(1, answer().getInt("code"));
        assertEquals("1", ConfigStore.get("ejs_roleType"));
        assertEquals("13800000000", UserSession.getInstance().getUserInfo().getString("loginid"));
        // With role type "1" the home tab loads the admin home page from the config.
        assertEquals(ConfigStore.get("homepage_admin"), shadowOf(page.getEjsWebView()).getLastLoadedUrl());

        // Without a token the user info request fails, and the page gets the call-failure message.
        UserSession.getInstance().setToken("");
        call("reloadHomeView", "{}");
        waitFor(() -> answer() != null);
        assertEquals("接口调用失败！", failure());
    }

    @Test
    public void cleanCacheShowsTheSizesAsksThenClearsEverything() throws Exception {
        // the loader is a JVM-wide singleton: an earlier test's application may have initialised it
        ImageLoader.getInstance().destroy();
        // Initialised against this test's application so the disk cache directory belongs to it.
        ImageLoader.getInstance().init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(app));
        openPage();
        // Image cache 2048 bytes, temp files 1536 bytes, plus one byte each in the app cache dir
        // and the WebView database folder.
        File image = file(ImageLoader.getInstance().getDiskCache().getDirectory(), "img", 2048);
        File temp = file(new File(CacheUtil.getCachePath()), "tmp", 1536);
        File cached = file(app.getCacheDir(), "x", 1);
        File db = file(app.getDatabasePath("webview.db").getParentFile(), "webview.db", 1);
        call("cleanCache", "{}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog shows 2048/1024 = 2KB and 1536/1024 = 1.5KB; the other two files are not
        // counted but are deleted.
        assertEquals("图片缓存2KB，临时文件1.5KB，确定全部清空吗？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The message lists the path and each file's existence flag, so a failure shows which file
        // survived.
        assertFalse(image + " " + image.exists() + temp.exists() + cached.exists() + db.exists(), image.exists() || temp.exists() || cached.exists() || db.exists());
        assertEquals("缓存已清空", ShadowToast.getTextOfLatestToast());

        // Nothing is left to clear, so only a toast appears and no new dialog.
        call("cleanCache", "{}");  // 没有可清理的：只提示
        assertEquals("暂无缓存可清理", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog == ShadowAlertDialog.getLatestAlertDialog());

        file(image.getParentFile(), "img", 10);
        file(temp.getParentFile(), "tmp", 10);
        // The variant without the dialog deletes at once and replies with code 1.
        call("cleanCacheWithoutAlert", "{}");
        assertEquals(1, answer().getInt("code"));
        assertFalse(image.exists() || temp.exists());
    }

    @Test
    public void saveUpFailedAndDeleteUpFailedKeepTheCommaList() throws Exception {
        openPage();
        // "a" is saved twice but kept once, giving "a,b".
        for (String id : new String[]{"a", "b", "a"}) {
            call("saveUpFailed", "{\"certID\":\"" + id + "\",\"listName\":\"upfailed\"}");
        }
        assertEquals("a,b", ConfigStore.get("upfailed"));
        // Only the last call's reply is checked, since each call clears the previous one.
        assertEquals(1, answer().getInt("code"));  // 页面等到答复
        call("deleteUpFailed", "{\"certID\":\"a\",\"listName\":\"upfailed\"}");
        assertEquals(1, answer().getInt("code"));
        assertEquals("b", ConfigStore.get("upfailed"));
        call("deleteUpFailed", "{\"certID\":\"b\",\"listName\":\"upfailed\"}");
        // Deleting b a second time, from an already empty list, leaves it empty.
        call("deleteUpFailed", "{\"certID\":\"b\",\"listName\":\"upfailed\"}");
        assertEquals("", ConfigStore.get("upfailed"));
    }

    /**
     * Native graphics are needed so the bitmap really encodes to PNG and the reply decodes as JPEG
     * bytes.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void compressImageAnswersAJpegDataUrlOrTheFailure() throws Exception {
        openPage();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40 by 30 bitmap encoded as PNG becomes the input data URL.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        call("compressImage", "{\"image\":\"data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP) + "\"}");
        String image = answer().getJSONObject("result").getString("image");
        assertTrue(image.startsWith("data:image/jpeg;base64,"));
        // 23 is the length of "data:image/jpeg;base64,", so only the Base64 payload is decoded.
        byte[] jpeg = Base64.decode(image.substring(23), Base64.DEFAULT);
        // A JPEG begins with the bytes FF D8; both are masked to unsigned values and joined into
        // 0xFFD8.
        assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | (jpeg[1] & 0xFF));

        // Neither a string that is not a data URL nor a data URL whose payload is not an image can
        // be compressed.
        for (String bad : new String[]{"no data url", "data:image/png;base64,AAAA"}) {
            call("compressImage", "{\"image\":\"" + bad + "\"}");
            assertEquals("图片压缩失败", failure());
        }
    }

    private void pay(String authCode, String payType) {
        call("CNPay", "{\"authCode\":\"" + authCode + "\",\"payType\":\"" + payType + "\"}");
    }

    @Test
    public void cnPayAnswersPaidOrUnpaidAndHandsWxPayOn() throws Exception {
        openPage();
        // With the billing left as it was, the reply is a failure carrying the cancelled pay
        // result.
        pay("ORDER1", "ALIPAY");
        assertEquals("resultStatus=6001result=memo=用户中途取消", failure());
        final List<String> orders = new ArrayList<>();
        // The replacement records payContent/signData for every order and returns a successful
        // result.
        PayDispatcher.billing = (payContent, signData) -> {
            orders.add(payContent + "/" + signData);
            return new PayResult("9000", "success=true", "");
        };
        pay("ORDER1", "ALIPAY");
        assertEquals(1, answer().getInt("code"));
        ConfigStore.put("wx_pay_app_id", "wxAPP");
        pay("ORDER2", "WXPAY");
        // ALIPAY passes the authCode with a null sign; WXPAY passes the configured app id as
        // content and the order as sign data.
        assertEquals("[ORDER1/null, wxAPP/ORDER2]", orders.toString());

        // An empty app id, an empty authCode and an unknown payType each get their own failure
        // message.
        ConfigStore.put("wx_pay_app_id", "");
        pay("ORDER2", "WXPAY");
        assertEquals("无法获取到正确的appId", failure());
        pay("", "ALIPAY");
        assertEquals("无法获取到正确的authCode", failure());
        pay("ORDER3", "UNIONPAY");
        assertEquals("无法获取到正确的payType", failure());
    }

    /** 页面拉起小程序；微信把小程序的答复交回 应用包名.wxapi.WXEntryActivity */
    private YYZZEntryActivity miniProgram(String ruteid, int errCode, String extMsg) throws Exception {
        // The call must register the callback before the response is sent, so the helper waits for
        // it.
        call("dzyyzzCall", "{\"qrdata\":\"Q1\",\"ruteid\":\"" + ruteid + "\"}");
        waitFor(() -> YYZZEntryActivity.callback != null);
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.errCode = errCode;
        resp.extMsg = extMsg;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        resp.toBundle(args.bundle);
        // Sends the response bundle to this app's package as the WeChat SDK does, which starts the
        // entry activity.
        MMessageActV2.send(app, args);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The started intent resolves to an alias whose target is YYZZEntryActivity.
        assertEquals(YYZZEntryActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.targetActivity);
        return start(YYZZEntryActivity.class, intent);
    }

    /** 微信收下拉起小程序请求的 provider：记下请求的参数（appId, userName, path, miniprogramType, extData） */
    public static class WxProvider extends ContentProvider {
        /**
         * Selection arguments of the last query; static so the test can read them after the
         * provider handled the request, overwritten by each query.
         */
        static String[] request;

        public boolean onCreate() { return true; }
        /**
         * Records the arguments and returns no cursor.
         */
        public Cursor query(Uri u, String[] p, String s, String[] args, String o) { request = args; return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void dzyyzzCallLaunchesTheMiniProgramAndTheEntryAnswersThePage() throws Exception {
        // 装有微信（SDK 认的微信签名）
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        // Reads the SDK's expected signature by reflection so the installed package passes the
        // SDK's check.
        Field sign = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        sign.setAccessible(true);
        wx.signatures = new Signature[]{new Signature((String) sign.get(null))};
        shadowOf(app.getPackageManager()).installPackage(wx);
        // Registered under the authority the SDK queries when it launches a mini program.
        Robolectric.setupContentProvider(WxProvider.class, "com.tencent.mm.sdk.comm.provider");
        openPage();
        // For QRCODE the entry activity answers the page and finishes.
        assertTrue(miniProgram("QRCODE", 0, "{\"licence\":\"L1\"}").isFinishing());
        // Arguments 2 and 3 are the path carrying parm=Q1 and the mini program type "0".
        assertEquals("pages/main-company/company/company?parm=Q1 0", WxProvider.request[2] + " " + WxProvider.request[3]);  // 正式版
        assertEquals("{\"licence\":\"L1\"}", answer().getJSONObject("result").getString("extMsg"));
        // The callback is cleared once the page has been answered.
        assertNull(YYZZEntryActivity.callback);
        miniProgram("LICLIST", -2, null);
        // A non-zero errCode answers a failure whose message is the code.
        assertEquals("-2", failure());
        call("dzyyzzCall", "{\"qrdata\":\"Q1\",\"ruteid\":\"DOWNLIST\"}");
        waitFor(() -> YYZZEntryActivity.callback != null);
        // 不是微信发来的：不答复
        assertTrue(start(YYZZEntryActivity.class, new Intent()).isFinishing());
        assertNull(answer());
    }

    /** Android 启动应用时创建清单中的 okdownload provider；设备有存储空间；FileProvider 按进程缓存的文件夹每个测试不同 */
    private void device() throws Exception {
        Robolectric.setupContentProvider(OkDownloadProvider.class, "com.quaralia.app.com.liulishuo.okdownload");
        // 1000 blocks of each kind are registered so the download directory reports free space.
        ShadowStatFs.registerStats(DownloadActivity.getDownloadDir(from), 1000, 1000, 1000);
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Test
    public void goDownloadFileDownloadsFromTheServerAndOpensTheFile() throws Exception {
        device();
        // The route's started intent builds the download screen.
        DownloadActivity d = start(DownloadActivity.class, route(from, "goDownloadFile",
                "url", server.baseUrl() + "static/launch.png", "filename", "l.png", "autostart", "1", "autoopen", "1"));
        waitFor(() -> text(d, R.id.tv_status).startsWith("下载完成"));
        // More than 100 bytes shows the file's content was really fetched.
        assertTrue(new File(DownloadActivity.getDownloadDir(d), "l.png").length() > 100);
        Intent open = shadowOf(d).getNextStartedActivity();
        // The file is opened through the app's FileProvider with the image MIME type.
        assertEquals(Intent.ACTION_VIEW + " image/png content://com.quaralia.app.fileprovider/external_files/Download/l.png",
                open.getAction() + " " + open.getType() + " " + open.getDataString());

        // 已下载过：不再下载，点“打开文件”打开
        DownloadActivity again = start(DownloadActivity.class, route(from, "goDownloadFile",
                "url", server.baseUrl() + "static/none.png", "filename", "l.png", "autostart", "1"));
        again.findViewById(R.id.btn_action).performClick();
        assertEquals(open.getDataString(), shadowOf(again).getNextStartedActivity().getDataString());

        // 下载失败：可重新下载
        DownloadActivity fail = start(DownloadActivity.class, route(from, "goDownloadFile",
                "url", server.baseUrl() + "static/none.png", "redownload", "1"));
        fail.findViewById(R.id.btn_action).performClick();
        waitFor(() -> text(fail, R.id.tv_status).startsWith("下载失败"));
        assertEquals("重新下载", text(fail, R.id.btn_action));
        // Each of the three routes answered the caller with success.
        assertEquals("[ok, ok, ok]", answers.toString());
    }

    @Test
    public void goContactDetailShowsThePersonFromTheServerAndMissingParametersAnswerDataError() throws Exception {
        ContactDetailActivity c = start(ContactDetailActivity.class, route(from, "goContactDetail", "sequenceid", "100002"));
        waitFor(() -> text(c, R.id.tv_name).equals("张三"));
        assertEquals("单位：技术部", text(c, R.id.tv_ou));
        // The mobile row is hidden for this contact.
        assertEquals(View.GONE, c.findViewById(R.id.tv_mobile).getVisibility());
        route(from, "goDownloadFile");
        route(from, "goContactDetail");
        route(app, "goSelectPerson");
        route(from, "goNowhere");
        // The successful contact route answers first; each route missing parameters and the
        // unknown method answer -1 with the parameter-error message.
        assertEquals("[ok, -1参数错误, -1参数错误, -1参数错误, -1参数错误]", answers.toString());
    }

    @Test
    public void fileManageListsTheDownloadsAndReturnsTheChosenOne() throws Exception {
        device();
        file(DownloadActivity.getDownloadDir(from), "a.pdf", 2048);
        File b = file(DownloadActivity.getDownloadDir(from), "b.txt", 10);
        // b.txt is a minute newer and is listed first, so the list runs newest first.
        b.setLastModified(System.currentTimeMillis() + 60000);
        FileManageActivity show = start(FileManageActivity.class, route(from, "goShowDownloadFile"));
        ListView list = show.findViewById(R.id.lv_file);
        assertEquals("b.txt 10B", ((Map<?, ?>) list.getAdapter().getItem(0)).get("name") + " " + ((Map<?, ?>) list.getAdapter().getItem(0)).get("size"));
        // Position 1 is a.pdf, which opens with the PDF MIME type.
        list.performItemClick(null, 1, 1);
        assertEquals("application/pdf", shadowOf(show).getNextStartedActivity().getType());

        route(from, "goSelectDownloadFile", "requestcode", "5");
        // The select variant is started for a result with the request code from the parameters.
        ShadowActivity.IntentForResult forResult = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(5, forResult.requestCode);
        FileManageActivity select = start(FileManageActivity.class, forResult.intent);
        ((ListView) select.findViewById(R.id.lv_file)).performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        // The chosen file's absolute path comes back in resultData.
        assertEquals(b.getAbsolutePath(), shadowOf(select).getResultIntent().getStringExtra("resultData"));
    }

    @Test
    public void homePageSelectsPeopleAndHearsThem() throws Exception {
        MainActivity main = openMain();
        // The port register returns is where the page later hears the selection result.
        String port = JsBridgeTest.register(page, "OnPageResult");
        JsBridgeTest.prompt(page, "EpointJSBridge://shield:9/openNewPage?{\"method\":\"goSelectPerson\",\"requestcode\":\"42\"}");
        JsBridgeTest.result(page, "9");
        ChoosePersonActivity choose = start(ChoosePersonActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
        ListView list = choose.findViewById(R.id.lv_person);
        waitFor(() -> list.getAdapter() != null);
        list.performItemClick(null, 2, 2);
        choose.findViewById(R.id.btn_confirm).performClick();
        // The picker's result is handed back to the main screen, which passes it on to the page.
        shadowOf(main).receiveResult(choose.getIntent(), shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        JSONObject heard = JsBridgeTest.result(page, port);
        assertEquals(42, heard.getInt("requestCode"));
        // The page hears its request code 42 and the chosen person as a JSON array.
        assertEquals("[{\"sequenceid\":\"100003\",\"displayname\":\"李四\",\"ouname\":\"综合部\"}]", heard.getString("resultData"));
    }

    @Test
    public void goSelectPersonReturnsTheChosenPeople() throws Exception {
        route(from, "goSelectPerson", "issingle", "0", "requestcode", "7",
                "selectedusers", "[{\"sequenceid\":\"100002\"}]", "unableselectusers", "[{\"sequenceid\":\"100001\"}]");
        ShadowActivity.IntentForResult forResult = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(7, forResult.requestCode);
        ChoosePersonActivity choose = start(ChoosePersonActivity.class, forResult.intent);
        ListView list = choose.findViewById(R.id.lv_person);
        waitFor(() -> list.getAdapter() != null);
        // The first row is the current user, disabled because it is listed in unableselectusers;
        // the second is checked because it is in selectedusers.
        assertEquals("演示用户  技术部", list.getAdapter().getItem(0));
        assertFalse(list.getAdapter().isEnabled(0));
        assertTrue(list.isItemChecked(1));
        list.performItemClick(null, 2, 2);
        // Checking the disabled row does not add it, so the result holds only the pre-selected and
        // the tapped person.
        list.setItemChecked(0, true);
        choose.findViewById(R.id.btn_confirm).performClick();
        assertEquals("[{\"sequenceid\":\"100002\",\"displayname\":\"张三\",\"ouname\":\"技术部\"},"
                + "{\"sequenceid\":\"100003\",\"displayname\":\"李四\",\"ouname\":\"综合部\"}]",
                shadowOf(choose).getResultIntent().getStringExtra("resultData"));

        route(from, "goSelectPerson", "issingle", "1");  // 单选，什么也没选：提示，不返回
        ChoosePersonActivity single = start(ChoosePersonActivity.class, shadowOf(from).getNextStartedActivityForResult().intent);
        waitFor(() -> ((ListView) single.findViewById(R.id.lv_person)).getAdapter() != null);
        single.findViewById(R.id.btn_confirm).performClick();
        // Single choice with nothing picked shows a toast and the screen stays open.
        assertEquals("请选择人员", ShadowToast.getTextOfLatestToast());
        assertFalse(single.isFinishing());
    }
}
