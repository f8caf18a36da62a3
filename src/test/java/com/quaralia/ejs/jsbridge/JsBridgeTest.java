/*
 * Drives the web view's chrome client directly under Robolectric, acting as the page. prompt()
 * messages in the bridge scheme carry a module, a port, a method and JSON parameters. The answer
 * is read back from the last JavaScript the view evaluated, which is a call to the page's message
 * handler whose responseId must match the port. The static helpers openPage, prompt, answer,
 * result and register are shared with other test classes, and they idle the main looper so posted
 * work runs before the view is inspected. setUp opens a fresh page for each test and keeps its
 * chrome client for the dialog, geolocation and file-chooser tests.
 */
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
import com.quaralia.ejs.view.EJSPageView;
import com.quaralia.ejs.view.EJSWebLoader;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowJsResult;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A page's prompt() goes through the web view's chrome client to a registered API and the
 * answer comes back into the page; veryLongString, JS dialogs, geolocation, file chooser, bridge errors.
 */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    /**
     * Address the loader opens; every chrome-client call below passes it as the page url.
     */
    private static final String PAGE = "http://127.0.0.1:8088/rest/h5/pages/home/home_visitor.html";
    /**
     * Prefix of the script evaluated to deliver an answer; answer() strips it and the trailing
     * ");" to leave the JSON.
     */
    private static final String HANDLER = "JSBridge._handleMessageFromNative(";
    /**
     * Counter behind register(): each call pre-increments it, so the first port handed out in a
     * JVM is 101, apart from the single-digit and 52 ports used directly. Being static, it keeps
     * counting across tests and classes.
     */
    private static int ports = 100;
    private EjsWebFragment page;
    private WebChromeClient chrome;

    @Before
    public void setUp() {
        page = openPage();
        chrome = shadowOf(page.getEjsWebView()).getWebChromeClient();
    }

    /** 以EJSWebLoader打开的页面 */
    public static EjsWebFragment openPage() {
        // go() only records the start intent under Robolectric, so that intent is then used to
        // build and set up the loader activity by hand.
        Activity from = Robolectric.setupActivity(Activity.class);
        EJSWebLoader.go(from, PAGE);
        EJSWebLoader loader = Robolectric.buildActivity(EJSWebLoader.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // Idles so posted fragment and load work has run before the container's fragment is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        return (EjsWebFragment) loader.getSupportFragmentManager().findFragmentById(R.id.ejs_fragment_container);
    }

    /** 页面 prompt(message) 的同步结果 */
    public static String prompt(EJSPageView page, String message) {
        // One-element array lets the lambda write the result; sync[0] stays null unless the client
        // confirms the JsPromptResult with a string during onJsPrompt.
        final String[] sync = {null};
        JsPromptResult result = new JsPromptResult(r -> sync[0] = ((JsPromptResult) r).getStringResult());
        // Returning true means the client handled the prompt itself; the helper fails otherwise.
        assertTrue(shadowOf(page.getEjsWebView()).getWebChromeClient().onJsPrompt(page.getEjsWebView(), PAGE, message, "", result));
        return sync[0];
    }

    /** 页面最近收到的 responseData（核对 responseId） */
    public static JSONObject answer(EJSPageView page, String port) throws Exception {
        // Idles first so answers posted to the main thread have been evaluated before the last
        // script is read.
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(page.getEjsWebView()).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith(HANDLER) && js.endsWith(");"));
        // Example: for "JSBridge._handleMessageFromNative({...});" the substring from the prefix
        // length to length − 2 leaves just "{...}".
        JSONObject answer = new JSONObject(js.substring(HANDLER.length(), js.length() - 2));
        // Only the latest evaluated script is checked, so an answer for another port arriving
        // later fails here rather than being skipped.
        assertEquals(port, answer.getString("responseId"));
        return answer.getJSONObject("responseData");
    }

    /** 页面在port上收到的成功结果 */
    public static JSONObject result(EJSPageView page, String port) throws Exception {
        JSONObject data = answer(page, port);
        // code 1 marks success; the failure test sees code 0 with a msg and no result.
        assertEquals(1, data.getInt("code"));
        return data.getJSONObject("result");
    }

    /** 页面注册原生事件，返回其port */
    public static String register(EJSPageView page, String event) {
        // Example: the first call in a JVM turns ports 100 into "101".
        String port = String.valueOf(++ports);
        // The registerEvent call's own answer is not read; later events such as OnPageResult carry
        // this port as responseId.
        prompt(page, "EpointJSBridge://event:" + port + "/registerEvent?{\"key\":\"" + event + "\"}");
        return port;
    }

    @Test
    public void pageCallsANativeApiAndGetsTheAnswer() throws Exception {
        // A call answered through the handler script makes prompt() itself return an empty string;
        // the data arrives via result().
        assertEquals("", prompt(page, "EpointJSBridge://mobileshield:7/setPinCacheStatus?{\"pin\":\"123456\",\"isCache\":\"1\"}"));
        result(page, "7");
        // The get returns what the preceding set stored, so these two calls must run in this
        // order.
        prompt(page, "EpointJSBridge://mobileshield:8/getPinCacheStatus?{}");
        assertEquals("{\"pin\":\"123456\",\"isCache\":\"1\"}", result(page, "8").toString());
        // veryLongString：消息存于页面存储，读出后删除
        ConfigStore.put("ejs_part1", "EpointJSBridge://mobileshield:9/setPinCache");
        // Each storageKey entry is looked up with the "ejs_" prefix; the two parts concatenated
        // form an ordinary bridge message on port 9.
        ConfigStore.put("ejs_part2", "Status?{\"pin\":\"\",\"isCache\":\"0\"}");
        prompt(page, "EpointJSBridge://veryLongString?{\"storageKey\":[\"part1\",\"part2\"]}");
        result(page, "9");
        // Polls up to 250 × 20 ms, about five seconds, for both keys to read empty; the assertion
        // after the loop fails if removal takes longer.
        for (int i = 0; i < 250 && !(ConfigStore.get("ejs_part1") + ConfigStore.get("ejs_part2")).isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals("", ConfigStore.get("ejs_part1") + ConfigStore.get("ejs_part2"));
    }

    @Test
    public void unknownModuleOrMethodAnswersTheFailure() throws Exception {
        // Each prompt is followed by its own check because answer() reads only the latest script.
        prompt(page, "EpointJSBridge://nosuch:3/open?{}");
        JSONObject data = answer(page, "3");
        assertEquals(0, data.getInt("code"));
        assertEquals("组件API[nosuch.provider.open]未找到", data.getString("msg"));  // 桥上没有的模块交给组件Router
        prompt(page, "EpointJSBridge://bzt:4/nosuch?{}");
        assertEquals("API[bzt.nosuch]不存在", answer(page, "4").getString("msg"));
        // Malformed JSON after "?" still yields an answer on port 5, since the port comes before
        // the method.
        prompt(page, "EpointJSBridge://bzt:5/imgToBase64?{bad");
        assertEquals("JS桥参数格式错误", answer(page, "5").getString("msg"));
        // 无法取出port的消息：prompt直接返回失败
        assertEquals(0, new JSONObject(prompt(page, "EpointJSBridge://bzt/imgToBase64")).getInt("code"));
    }

    private static void click(String text) {
        // Works on the most recent dialog, so it must follow the call that showed it.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        (text.equals(button.getText().toString()) ? button : dialog.getButton(DialogInterface.BUTTON_NEGATIVE)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog must be dismissed by the click.
        assertTrue(!dialog.isShowing());
    }

    /** Robolectric的JsResult.cancel只作记录 */
    private static boolean cancelled(JsResult result) {
        return ((ShadowJsResult) Shadow.extract(result)).wasCancelled();
    }

    @Test
    public void alertConfirmAndGeolocationPrompts() {
        final List<Boolean> results = new ArrayList<>();
        // Cancels are only recorded on the shadow and don't reach this receiver, so results holds
        // confirmations alone.
        JsResult.ResultReceiver receiver = r -> results.add(r.getResult());
        // alert 不阻塞页面
        JsResult alert = new JsResult(receiver);
        assertTrue(chrome.onJsAlert(page.getEjsWebView(), PAGE, "已保存", alert));
        assertEquals("已保存", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The alert is cancelled at once, before any click, so nothing waits on the user.
        assertTrue(cancelled(alert));
        click("确定");
        // Cleared so the later "[true]" counts only the confirm dialogs.
        results.clear();
        // confirm 等用户选择
        JsResult ok = new JsResult(receiver);
        assertTrue(chrome.onJsConfirm(page.getEjsWebView(), PAGE, "删除？", ok));
        // Nothing resolved yet: the confirm waits for a click.
        assertTrue(results.isEmpty() && !cancelled(ok));
        click("确定");
        JsResult no = new JsResult(receiver);
        chrome.onJsConfirm(page.getEjsWebView(), PAGE, "删除？", no);
        click("取消");
        assertTrue(cancelled(no));
        // Only the first confirm, clicked positive, adds true; the second's cancel shows only
        // through cancelled().
        assertEquals("[true]", results.toString());

        final List<String> geo = new ArrayList<>();
        // Records "origin=allow" for each answer; retain is ignored.
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> geo.add(origin + "=" + allow);
        chrome.onGeolocationPermissionsShowPrompt("http://a", callback);
        assertEquals("http://a 请求获取您的位置信息", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        click("确定");
        chrome.onGeolocationPermissionsShowPrompt("http://a", callback);
        click("取消");
        // One prompt per click: the positive button grants and the negative refuses.
        assertEquals("[http://a=true, http://a=false]", geo.toString());
    }

    @Test
    public void fileChooserDeliversThePickedFileOrNothing() {
        final List<String> picked = new ArrayList<>();
        // "null" marks a callback invoked with no files.
        ValueCallback<Uri[]> callback = value -> picked.add(value == null ? "null" : value[0].toString());
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
        Activity activity = page.getActivity();
        // Registered only so the final assertion can show the chooser result is not also sent to
        // OnPageResult.
        register(page, "OnPageResult");
        // Same callback for both rounds: OK delivers the uri, CANCELED delivers null even though
        // data is attached.
        for (int resultCode : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            assertTrue(chrome.onShowFileChooser(page.getEjsWebView(), callback, params));
            Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
            assertEquals("image/*", chooser.getType());
            // Robolectric records the chooser start; this hands the activity its result directly.
            shadowOf(activity).receiveResult(chooser, resultCode, new Intent().setData(Uri.parse("content://media/1")));
        }
        assertEquals("[content://media/1, null]", picked.toString());
        assertNull(shadowOf(page.getEjsWebView()).getLastEvaluatedJavascript());  // 结果只交给文件选择，不另作OnPageResult
    }
}
