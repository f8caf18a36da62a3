package com.quaralia.app.plugin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.util.Base64;
import android.view.Gravity;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

import com.fennotix.cpcn_pay_sdk.PayDispatcher;
import com.fennotix.cpcn_pay_sdk.PayResult;
import com.quaralia.app.R;
import com.quaralia.app.model.StartModel;
import com.quaralia.app.view.MainActivity;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.CacheUtil;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.ejs.view.EJSPageView;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.mobileframenew.mshield.upperversion.wxapi.YYZZEntryActivity;
import com.quaralia.stub.server.AppServer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * issue 8 jobs 1-8: the page APIs of MobileshieldNewApi (not the certificate ones) and BztEjsApi, called as a page calls them.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileshieldPageApiTest {
    private static final String HANDLER = "JSBridge._handleMessageFromNative(";
    private AppServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start(0);
        UserSession.getInstance().setPlatformUrl(server.baseUrl());
        UserSession.getInstance().setToken(server.issueToken("13800000000"));
    }

    @After
    public void tearDown() {
        server.stop();
        PayDispatcher.billing = UNPAID;
    }

    private static final PayDispatcher.Billing UNPAID = PayDispatcher.billing;

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("condition not reached", condition.call());
    }

    /** 独立界面（EJSWebLoader）中的页面 */
    private EJSPageView loaderPage() {
        Activity from = Robolectric.setupActivity(Activity.class);
        EJSWebLoader.go(from, server.baseUrl() + "h5/pages/set/set_index.html");
        EJSWebLoader loader = Robolectric.buildActivity(EJSWebLoader.class, shadowOf(from).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (EJSPageView) loader.getSupportFragmentManager().findFragmentById(R.id.ejs_fragment_container);
    }

    /** 登录后的主界面（应用配置已取得） */
    private MainActivity main() throws Exception {
        UserSession.getInstance().setLoggedIn(true);
        UserSession.getInstance().setUserInfo("{\"userguid\":\"8f6e2c1a-3b7d-4e59-a0c4-1d2e3f405001\"}");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final boolean[] done = {false};
        new StartModel().requestConfig(app, new ResponseCallback() {
            public void onResponse(Object data) {
                done[0] = true;
            }

            public void onFailure(int code, String message, JsonObject errorData) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        Activity from = Robolectric.setupActivity(Activity.class);
        MainActivity.go(from, false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** 主界面首页tab中的页面 */
    private static EJSPageView homePage(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof EJSPageView) {
                return (EJSPageView) f;
            }
        }
        throw new AssertionError("no page");
    }

    /** 页面 prompt("EpointJSBridge://module:port/method?json")，先清掉上次的答复 */
    private static void call(EJSPageView page, String module, String method, String json) {
        page.getEjsWebView().evaluateJavascript("", null);
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
            }
        });
        shadowOf(page.getEjsWebView()).getWebChromeClient().onJsPrompt(page.getEjsWebView(), "",
                "EpointJSBridge://" + module + ":9/" + method + "?" + json, "", result);
    }

    /** 页面收到的答复 {code, msg, result}，没有时为null */
    private static JSONObject answer(EJSPageView page) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(page.getEjsWebView()).getLastEvaluatedJavascript();
        return js.isEmpty() ? null : new JSONObject(js.substring(HANDLER.length(), js.length() - 2)).getJSONObject("responseData");
    }

    private static String failure(EJSPageView page) throws Exception {
        JSONObject answer = answer(page);
        assertEquals(answer.toString(), 0, answer.getInt("code"));
        return answer.getString("msg");
    }

    private static File file(File dir, String name, int size) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        return file;
    }

    @Test
    public void showleftOpensTheDrawerAndReloadHomeViewReloadsTheHomeTabByRole() throws Exception {
        MainActivity main = main();
        EJSPageView page = homePage(main);
        call(page, "mobileshield", "showleft", "{}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.LEFT));

        page.getEjsWebView().loadUrl("about:blank");
        ConfigStore.put("ejs_roleType", "");
        call(page, "mobileshield", "reloadHomeView", "{}");
        waitFor(() -> answer(page) != null);
        assertEquals(1, answer(page).getInt("code"));
        assertEquals("1", ConfigStore.get("ejs_roleType"));
        assertEquals("13800000000", UserSession.getInstance().getUserInfo().getString("loginid"));
        assertEquals(ConfigStore.get("homepage_admin"), shadowOf(page.getEjsWebView()).getLastLoadedUrl());
    }

    @Test
    public void showleftOutsideTheMainScreenAndReloadWithoutLoginAnswerTheFailure() throws Exception {
        EJSPageView page = loaderPage();
        call(page, "mobileshield", "showleft", "{}");
        assertTrue(failure(page), failure(page).contains("ClassCastException"));
        UserSession.getInstance().setToken("");
        call(page, "mobileshield", "reloadHomeView", "{}");
        waitFor(() -> answer(page) != null);
        assertEquals("接口调用失败！", failure(page));
    }

    @Test
    public void cleanCacheShowsTheSizesAsksThenClearsEverything() throws Exception {
        EJSPageView page = loaderPage();
        File image = file(ImageLoader.getInstance().getDiskCache().getDirectory(), "img", 2048);
        File temp = file(new File(CacheUtil.getCachePath()), "tmp", 1536);
        File cached = file(app.getCacheDir(), "x", 1);
        File db = file(app.getDatabasePath("webview.db").getParentFile(), "webview.db", 1);
        call(page, "mobileshield", "cleanCache", "{}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("图片缓存2KB，临时文件1.5KB，确定全部清空吗？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(image.exists() || temp.exists() || cached.exists() || db.exists());
        assertEquals("缓存已清空", ShadowToast.getTextOfLatestToast());

        // 没有可清理的：只提示
        call(page, "mobileshield", "cleanCache", "{}");
        assertEquals("暂无缓存可清理", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog == ShadowAlertDialog.getLatestAlertDialog());

        file(ImageLoader.getInstance().getDiskCache().getDirectory(), "img", 10);
        file(new File(CacheUtil.getCachePath()), "tmp", 10);
        call(page, "mobileshield", "cleanCacheWithoutAlert", "{}");
        assertEquals(1, answer(page).getInt("code"));
        assertFalse(image.exists() || temp.exists());
    }

    @Test
    public void saveUpFailedAndDeleteUpFailedKeepTheCommaList() throws Exception {
        EJSPageView page = loaderPage();
        for (String id : new String[]{"a", "b", "a"}) {
            call(page, "mobileshield", "saveUpFailed", "{\"certID\":\"" + id + "\",\"listName\":\"upfailed\"}");
        }
        assertEquals("a,b", ConfigStore.get("upfailed"));
        call(page, "mobileshield", "deleteUpFailed", "{\"certID\":\"a\",\"listName\":\"upfailed\"}");
        assertEquals("b", ConfigStore.get("upfailed"));
        call(page, "mobileshield", "deleteUpFailed", "{\"certID\":\"b\",\"listName\":\"upfailed\"}");
        call(page, "mobileshield", "deleteUpFailed", "{\"certID\":\"b\",\"listName\":\"upfailed\"}");
        assertEquals("", ConfigStore.get("upfailed"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void compressImageAnswersAJpegDataUrlOrTheFailure() throws Exception {
        EJSPageView page = loaderPage();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        call(page, "mobileshield", "compressImage", "{\"image\":\"data:image/png;base64,"
                + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP) + "\"}");
        String image = answer(page).getJSONObject("result").getString("image");
        assertTrue(image.startsWith("data:image/jpeg;base64,"));
        byte[] jpeg = Base64.decode(image.substring(23), Base64.DEFAULT);
        assertEquals(0xFF, jpeg[0] & 0xFF);
        assertEquals(0xD8, jpeg[1] & 0xFF);

        for (String bad : new String[]{"no data url", "data:image/png;base64,AAAA"}) {
            call(page, "mobileshield", "compressImage", "{\"image\":\"" + bad + "\"}");
            assertEquals("图片压缩失败", failure(page));
        }
    }

    @Test
    public void cnPayAnswersPaidOrUnpaidAndHandsWxPayOn() throws Exception {
        EJSPageView page = loaderPage();
        call(page, "mobileshield", "CNPay", "{\"authCode\":\"ORDER1\",\"payType\":\"ALIPAY\"}");
        assertEquals("resultStatus=6001result=memo=用户中途取消", failure(page));

        final List<String> orders = new ArrayList<>();
        PayDispatcher.billing = (payContent, signData) -> {
            orders.add(payContent + "/" + signData);
            return new PayResult("9000", "success=true", "");
        };
        call(page, "mobileshield", "CNPay", "{\"authCode\":\"ORDER1\",\"payType\":\"ALIPAY\"}");
        assertEquals(1, answer(page).getInt("code"));

        ConfigStore.put("wx_pay_app_id", "wxAPP");
        call(page, "mobileshield", "CNPay", "{\"authCode\":\"ORDER2\",\"payType\":\"WXPAY\"}");
        assertEquals("[ORDER1/null, wxAPP/ORDER2]", orders.toString());

        ConfigStore.put("wx_pay_app_id", "");
        call(page, "mobileshield", "CNPay", "{\"authCode\":\"ORDER2\",\"payType\":\"WXPAY\"}");
        assertEquals("无法获取到正确的appId", failure(page));
        call(page, "mobileshield", "CNPay", "{\"authCode\":\"\",\"payType\":\"ALIPAY\"}");
        assertEquals("无法获取到正确的authCode", failure(page));
        call(page, "mobileshield", "CNPay", "{\"authCode\":\"ORDER3\",\"payType\":\"UNIONPAY\"}");
        assertEquals("无法获取到正确的payType", failure(page));
    }

    /** 微信把小程序的答复交回应用：发往 应用包名.wxapi.WXEntryActivity */
    private Intent wechatAnswers(int errCode, String extMsg) {
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.errCode = errCode;
        resp.extMsg = extMsg;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi.WXEntryActivity";
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        resp.toBundle(args.bundle);
        MMessageActV2.send(app, args);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void dzyyzzCallLaunchesTheMiniProgramAndTheEntryAnswersThePage() throws Exception {
        EJSPageView page = loaderPage();
        call(page, "mobileshield", "dzyyzzCall", "{\"qrdata\":\"Q1\",\"ruteid\":\"QRCODE\"}");
        waitFor(() -> YYZZEntryActivity.callback != null);
        Intent intent = wechatAnswers(0, "{\"licence\":\"L1\"}");
        assertEquals(YYZZEntryActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.targetActivity);
        YYZZEntryActivity entry = Robolectric.buildActivity(YYZZEntryActivity.class, intent).setup().get();
        assertEquals("{\"licence\":\"L1\"}", answer(page).getJSONObject("result").getString("extMsg"));
        assertTrue(entry.isFinishing());
        assertNull(YYZZEntryActivity.callback);

        call(page, "mobileshield", "dzyyzzCall", "{\"qrdata\":\"Q1\",\"ruteid\":\"LICLIST\"}");
        waitFor(() -> YYZZEntryActivity.callback != null);
        Robolectric.buildActivity(YYZZEntryActivity.class, wechatAnswers(-2, null)).setup();
        assertEquals("-2", failure(page));
        // 不是微信发来的：不答复
        call(page, "mobileshield", "dzyyzzCall", "{\"qrdata\":\"Q1\",\"ruteid\":\"DOWNLIST\"}");
        waitFor(() -> YYZZEntryActivity.callback != null);
        assertTrue(Robolectric.buildActivity(YYZZEntryActivity.class, new Intent()).setup().get().isFinishing());
        assertNull(answer(page));
    }

    @Test
    public void imgToBase64OfAMissingFileAnswersTheFailure() throws Exception {
        EJSPageView page = loaderPage();
        call(page, "bzt", "imgToBase64", "{\"imgPath\":\"/no/such.png\"}");
        assertEquals("请检查图片路径是否正确！", failure(page));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("FileNotFoundException"));
        call(page, "bzt", "imgToBase64", "{}");
        assertEquals("请检查图片路径是否正确！", failure(page));
    }
}
