/*
 * Dispatches messages from the page to native APIs and sends native events back. callJava parses
 * SCHEME module:port/method?params, looks the module up in the static MODULES registry shared by
 * all instances, and calls the matching static method by reflection. Modules missing from the
 * registry are forwarded to PluginRouter as module.provider.method. Each call gets a Callback
 * bound to its port, through which results or failures reach the page asynchronously. The per-page
 * events map holds the callback left by registerEvent; each onXxx method fires its named event
 * through it and does nothing if the page has not registered that event.
 */
package com.quaralia.ejs.jsbridge;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ejs.api.EventApi;
import com.quaralia.ejs.view.EJSPageView;
import com.quaralia.plugin.router.PluginRouter;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * JS桥：页面以 prompt("EpointJSBridge://模块名:port/方法名?{json参数}") 调用原生API，
 * 按模块名找到注册的IBridgeImpl类，调用其静态方法(EJSPageView, WebView, JSONObject, Callback)；未注册的模块交给组件Router，
 * 结果由Callback按port交回页面。另负责把导航栏、搜索、下拉刷新等原生事件发给注册了该事件的页面
 */
public class JsBridge {
    public static final String SCHEME = "EpointJSBridge://";

    /**
     * 模块名 -> API类
     */
    private static final Map<String, Class<? extends IBridgeImpl>> MODULES = new HashMap<>();

    static {
        // Only the event module is built in; other modules must be added with register before a
        // page calls them.
        register("event", EventApi.class);
    }

    /**
     * 注册JS API模块，同名模块后注册的替换先注册的
     */
    public static void register(String module, Class<? extends IBridgeImpl> api) {
        // MODULES is static and shared by every bridge, so both the write here and the read in
        // callJava lock on it.
        synchronized (MODULES) {
            MODULES.put(module, api);
        }
    }

    private final EJSPageView container;
    /**
     * 事件名 -> 页面注册事件时留下的回调
     */
    private final Map<String, Callback> events = new HashMap<>();

    public JsBridge(EJSPageView container) {
        this.container = container;
    }

    /**
     * 处理一条JS桥消息
     *
     * @return 交给prompt的同步返回值；API结果一律经Callback异步交回页面，消息无法解析时返回失败JSON
     */
    public String callJava(EJSPageView pageView, String message) {
        // Anything without the scheme prefix is not a bridge message and gets an empty answer.
        if (message == null || !message.startsWith(SCHEME)) {
            return "";
        }
        WebView webView = pageView.getEjsWebView();
        Context context = webView.getContext();
        String rest = message.substring(SCHEME.length());
        int q = rest.indexOf('?');
        String path = q < 0 ? rest : rest.substring(0, q);
        String query = q < 0 ? "" : rest.substring(q + 1);
        int colon = path.indexOf(':');
        // The slash is searched only after the colon, so the port cannot hold a slash. A missing
        // colon, a colon at index 0 (an empty module) or no slash is answered synchronously with
        // failure JSON, because no port is known yet for a Callback.
        int slash = colon < 0 ? -1 : path.indexOf('/', colon + 1);
        if (colon <= 0 || slash < 0) {
            return failJson(context.getString(R.string.ejs_bridge_bad_message));
        }
        String module = path.substring(0, colon);
        String port = path.substring(colon + 1, slash);
        String methodName = path.substring(slash + 1);
        Callback callback = new Callback(webView, port);

        // From here on, every error goes through the callback, so the synchronous return is always
        // empty.
        JSONObject params = parseParams(query);
        if (params == null) {
            callback.applyFail(context.getString(R.string.ejs_bridge_bad_params));
            return "";
        }
        Class<? extends IBridgeImpl> api;
        synchronized (MODULES) {
            api = MODULES.get(module);
        }
        // Only strings reach the router: optString turns numbers and nested objects into text,
        // e.g. {"n":1} becomes n="1".
        if (api == null) {
            // 桥上没有的模块交给组件Router：<模块>.provider.<方法>，参数为页面的字符串键值
            Map<String, String> map = new HashMap<>();
            for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, params.optString(key));
            }
            // The route name is module.provider.method, e.g. module ejs with method openPage
            // becomes ejs.provider.openPage.
            PluginRouter.getInstance().dispatchByName(context, module + ".provider." + methodName, map, new ResponseCallback<JsonObject>() {
                @Override
                public void onResponse(JsonObject data) {
                    callback.applySuccess(data);
                }

                @Override
                public void onFailure(int code, String message, JsonObject errorData) {
                    callback.applyFail(message);
                }
            });
            return "";
        }
        // findMethod matches on parameter types, so a method with the right name but another
        // signature counts as absent.
        Method method = findMethod(api, methodName, pageView, webView);
        if (method == null) {
            callback.applyFail(context.getString(R.string.ejs_bridge_no_method, module + "." + methodName));
            return "";
        }
        // The target is static, hence the null receiver; an exception thrown inside the API is
        // logged and its cause text is sent to the page as the failure message.
        try {
            method.invoke(null, pageView, webView, params, callback);
        } catch (InvocationTargetException e) {
            e.getCause().printStackTrace();
            callback.applyFail(String.valueOf(e.getCause()));
        } catch (IllegalAccessException e) {
            callback.applyFail(String.valueOf(e));
        }
        return "";
    }

    /**
     * 名称相同、四个参数依次接受容器、WebView、JSONObject、Callback的public static方法
     */
    private static Method findMethod(Class<?> api, String name, EJSPageView pageView, WebView webView) {
        // getMethods returns public methods, inherited ones included, and the first static method
        // with a matching signature wins. isInstance lets the first two parameters be supertypes
        // of the actual container and WebView, while the last two must be exactly JSONObject and
        // Callback.
        for (Method m : api.getMethods()) {
            if (!m.getName().equals(name) || !Modifier.isStatic(m.getModifiers())) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            if (types.length == 4 && types[0].isInstance(pageView) && types[1].isInstance(webView)
                    && types[2] == JSONObject.class && types[3] == Callback.class) {
                return m;
            }
        }
        return null;
    }

    /**
     * 参数为JSON，允许经过URL编码；为空时是空对象；无法解析时返回null
     */
    private static JSONObject parseParams(String query) {
        // Plain JSON is tried first. Only if that fails is the query URL-decoded as UTF-8 and
        // parsed again, e.g. %7B%7D decodes to {}. A null return makes callJava fail with
        // ejs_bridge_bad_params.
        if (TextUtils.isEmpty(query)) {
            return new JSONObject();
        }
        try {
            return new JSONObject(query);
        } catch (JSONException e) {
            try {
                return new JSONObject(URLDecoder.decode(query, "UTF-8"));
            } catch (Exception e1) {
                return null;
            }
        }
    }

    /**
     * Has the same code/msg shape as a Callback failure, but is returned directly as the prompt
     * value, without the responseId envelope.
     */
    private static String failJson(String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", 0);
            json.put("msg", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /* ---------------- 原生事件 ---------------- */

    /**
     * 页面注册事件；之后每次事件都经该回调交给页面。注册下拉刷新事件即开启下拉刷新
     */
    public void registerEvent(String name, Callback callback) {
        // Registering a name again replaces the earlier callback, so only the latest one receives
        // that event.
        events.put(name, callback);
        // Registering OnSwipeRefresh turns pull-to-refresh on and unregistering turns it off, so
        // the gesture is enabled only while the page listens for it.
        if ("OnSwipeRefresh".equals(name)) {
            container.setSwipeRefreshEnable(true);
        }
    }

    public void unRegisterEvent(String name) {
        events.remove(name);
        if ("OnSwipeRefresh".equals(name)) {
            container.setSwipeRefreshEnable(false);
        }
    }

    public boolean isRegistered(String eventName) {
        return events.containsKey(eventName);
    }

    public void clearEvents() {
        events.clear();
    }

    /**
     * Unregistered events are dropped. The same Callback is reused for every firing, so the page
     * receives each event under the port it registered with.
     */
    private void fireEvent(String name, Object data) {
        Callback callback = events.get(name);
        if (callback != null) {
            callback.applySuccess(data);
        }
    }

    /**
     * Wraps one integer as a single-key object, e.g. onNbRight(2) sends the result {"which":2}.
     */
    private void fireEvent(String name, String key, int value) {
        Map<String, Object> data = new HashMap<>();
        data.put(key, value);
        fireEvent(name, data);
    }

    /**
     * The refreshing indicator is stopped right after the event is sent, without waiting for the
     * page to finish.
     */
    public void onSwipeRefresh() {
        fireEvent("OnSwipeRefresh", null);
        container.setSwipeRefreshing(false);
    }

    public void onNbBack() {
        fireEvent("OnClickNbBack", null);
    }

    public void onNbLeft() {
        fireEvent("OnClickNbLeft", null);
    }

    public void onNbRight(int which) {
        fireEvent("OnClickNbRight", "which", which);
    }

    public void onCardNbRight(int which) {
        fireEvent("OnClickCardNbRight", "which", which);
    }

    public void onNbTitle(int which) {
        fireEvent("OnClickNbTitle", "which", which);
    }

    public void onSearch(Map<String, Object> data) {
        fireEvent("OnSearch", data);
    }

    public void onPageResume() {
        fireEvent("OnPageResume", null);
    }

    public void onPagePause() {
        fireEvent("OnPagePause", null);
    }

    /**
     * 页面发起的startActivityForResult结果，如手写签批返回的resultData
     */
    public void onPageResult(int requestCode, int resultCode, Intent data) {
        // resultData is added only when the returned Intent carries it; requestCode and resultCode
        // are always present.
        Map<String, Object> result = new HashMap<>();
        result.put("requestCode", requestCode);
        result.put("resultCode", resultCode);
        if (data != null && data.hasExtra("resultData")) {
            result.put("resultData", data.getStringExtra("resultData"));
        }
        fireEvent("OnPageResult", result);
    }

    /**
     * 权限申请结果：permissions与grantResults一一对应
     */
    public void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        Map<String, Object> result = new HashMap<>();
        // The loop stops at the shorter array, so mismatched lengths never index past either one;
        // e.g. android.permission.CAMERA with PERMISSION_GRANTED becomes
        // {"android.permission.CAMERA":true}.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            result.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        fireEvent("OnRequestPermissionsResult", result);
    }
}
