package com.quaralia.ejs.jsbridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.Button;

import com.quaralia.app.R;
import com.quaralia.app.view.EjsWebFragment;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.ejs.view.EJSWebLoader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowJsResult;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * issue 3 job 3: a page's prompt() reaches a registered API through the web view's chrome client and
 * the answer comes back into the page; veryLongString, JS dialogs, geolocation, file chooser, bridge errors.
 */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    private static final String PAGE = "http://127.0.0.1:8088/rest/h5/pages/home/home_visitor.html";
    private static final String HANDLER = "JSBridge._handleMessageFromNative(";

    private static int ports = 100;
    private EjsWebFragment page;
    private WebChromeClient chrome;

    @Before
    public void setUp() {
        Activity from = Robolectric.setupActivity(Activity.class);
        EJSWebLoader.go(from, PAGE);
        EJSWebLoader loader = Robolectric.buildActivity(EJSWebLoader.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        page = (EjsWebFragment) loader.getSupportFragmentManager().findFragmentById(R.id.ejs_fragment_container);
        chrome = shadowOf(page.getEjsWebView()).getWebChromeClient();
    }

    /** 页面调用 prompt(message)，返回prompt的同步结果 */
    public static String prompt(EjsWebFragment page, String message) {
        final String[] sync = {null};
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
                sync[0] = ((JsPromptResult) r).getStringResult();
            }
        });
        assertTrue(shadowOf(page.getEjsWebView()).getWebChromeClient().onJsPrompt(page.getEjsWebView(), PAGE, message, "", result));
        return sync[0];
    }

    private String prompt(String message) {
        return prompt(page, message);
    }

    /** 页面最近收到的 JSBridge._handleMessageFromNative 参数 */
    public static JSONObject answer(EjsWebFragment page) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(page.getEjsWebView()).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith(HANDLER) && js.endsWith(");"));
        return new JSONObject(js.substring(HANDLER.length(), js.length() - 2));
    }

    private JSONObject answer() throws Exception {
        return answer(page);
    }

    /** 页面注册原生事件，返回其port */
    public static String register(EjsWebFragment page, String event) {
        String port = String.valueOf(++ports);
        prompt(page, "EpointJSBridge://event:" + port + "/registerEvent?{\"key\":\"" + event + "\"}");
        return port;
    }

    /** 页面在port上收到的成功结果 */
    public static JSONObject result(EjsWebFragment page, String port) throws Exception {
        JSONObject answer = answer(page);
        assertEquals(port, answer.getString("responseId"));
        assertEquals(1, answer.getJSONObject("responseData").getInt("code"));
        return answer.getJSONObject("responseData").getJSONObject("result");
    }

    private static String picture() throws Exception {
        File file = File.createTempFile("pic", ".png");
        FileOutputStream out = new FileOutputStream(file);
        out.write("abc".getBytes("UTF-8"));
        out.close();
        return file.getAbsolutePath();
    }

    @Test
    public void pageCallsANativeApiAndGetsTheAnswer() throws Exception {
        assertEquals("", prompt("EpointJSBridge://bzt:7/imgToBase64?{\"imgPath\":\"" + picture() + "\"}"));
        JSONObject answer = answer();
        assertEquals("7", answer.getString("responseId"));
        assertEquals(1, answer.getJSONObject("responseData").getInt("code"));
        assertEquals("YWJj", answer.getJSONObject("responseData").getJSONObject("result").getString("base64").trim());
    }

    @Test
    public void veryLongStringIsReadFromStorageAndRemoved() throws Exception {
        ConfigStore.put("ejs_part1", "EpointJSBridge://bzt:8/imgToBase64?{\"imgPath\":");
        ConfigStore.put("ejs_part2", "\"" + picture() + "\"}");
        prompt("EpointJSBridge://veryLongString?{\"storageKey\":[\"part1\",\"part2\"]}");
        JSONObject answer = answer();
        assertEquals("8", answer.getString("responseId"));
        assertEquals(1, answer.getJSONObject("responseData").getInt("code"));
        for (int i = 0; i < 250 && !ConfigStore.get("ejs_part1").isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals("", ConfigStore.get("ejs_part1") + ConfigStore.get("ejs_part2"));
    }

    @Test
    public void unknownModuleOrMethodAnswersTheFailure() throws Exception {
        prompt("EpointJSBridge://nosuch:3/open?{}");
        JSONObject answer = answer();
        assertEquals("3", answer.getString("responseId"));
        assertEquals(0, answer.getJSONObject("responseData").getInt("code"));
        assertEquals("API模块[nosuch]未注册", answer.getJSONObject("responseData").getString("msg"));

        prompt("EpointJSBridge://bzt:4/nosuch?{}");
        assertEquals("4", answer().getString("responseId"));
        assertEquals("API[bzt.nosuch]不存在", answer().getJSONObject("responseData").getString("msg"));

        prompt("EpointJSBridge://bzt:5/imgToBase64?{bad");
        assertEquals("5", answer().getString("responseId"));
        assertEquals("JS桥参数格式错误", answer().getJSONObject("responseData").getString("msg"));

        // 无法取出port的消息：prompt直接返回失败
        JSONObject sync = new JSONObject(prompt("EpointJSBridge://bzt/imgToBase64"));
        assertEquals(0, sync.getInt("code"));
    }

    private static void click(String text) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            Button button = dialog.getButton(which);
            if (button != null && text.equals(button.getText().toString())) {
                button.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Robolectric的JsResult.cancel只作记录 */
    private static boolean cancelled(JsResult result) {
        return ((ShadowJsResult) Shadow.extract(result)).wasCancelled();
    }

    @Test
    public void alertConfirmAndGeolocationPrompts() {
        final List<Boolean> results = new ArrayList<>();
        JsResult.ResultReceiver receiver = new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
                results.add(r.getResult());
            }
        };
        // alert 不阻塞页面
        JsResult alert = new JsResult(receiver);
        assertTrue(chrome.onJsAlert(page.getEjsWebView(), PAGE, "已保存", alert));
        assertEquals("已保存", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(cancelled(alert));
        click("确定");
        results.clear();

        // confirm 等用户选择
        JsResult ok = new JsResult(receiver);
        assertTrue(chrome.onJsConfirm(page.getEjsWebView(), PAGE, "删除？", ok));
        assertTrue(results.isEmpty() && !cancelled(ok));
        click("确定");
        assertEquals("[true]", results.toString());
        JsResult no = new JsResult(receiver);
        chrome.onJsConfirm(page.getEjsWebView(), PAGE, "删除？", no);
        click("取消");
        assertTrue(cancelled(no));
        assertEquals("[true]", results.toString());

        final List<String> geo = new ArrayList<>();
        GeolocationPermissions.Callback callback = new GeolocationPermissions.Callback() {
            @Override
            public void invoke(String origin, boolean allow, boolean retain) {
                geo.add(origin + "=" + allow);
            }
        };
        chrome.onGeolocationPermissionsShowPrompt("http://127.0.0.1", callback);
        assertEquals("http://127.0.0.1 请求获取您的位置信息",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        click("确定");
        chrome.onGeolocationPermissionsShowPrompt("http://127.0.0.1", callback);
        click("取消");
        assertEquals("[http://127.0.0.1=true, http://127.0.0.1=false]", geo.toString());
    }

    @Test
    public void fileChooserDeliversThePickedFileOrNothing() {
        final List<String> picked = new ArrayList<>();
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                picked.add(value == null ? "null" : value[0].toString());
            }
        };
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() {
                return MODE_OPEN;
            }

            public String[] getAcceptTypes() {
                return new String[]{"image/*"};
            }

            public boolean isCaptureEnabled() {
                return false;
            }

            public CharSequence getTitle() {
                return null;
            }

            public String getFilenameHint() {
                return null;
            }

            public Intent createIntent() {
                return null;
            }
        };
        Activity activity = page.getActivity();
        for (int resultCode : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            assertTrue(chrome.onShowFileChooser(page.getEjsWebView(), callback, params));
            Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
            assertEquals("image/*", chooser.getType());
            shadowOf(activity).receiveResult(chooser, resultCode, new Intent().setData(Uri.parse("content://media/1")));
        }
        assertEquals("[content://media/1, null]", picked.toString());
    }
}
