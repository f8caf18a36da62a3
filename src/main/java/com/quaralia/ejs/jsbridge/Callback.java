/*
 * Sends the result of one JS API call back to the page by evaluating
 * JSBridge._handleMessageFromNative with a JSON message keyed by the call's port. Every apply
 * variant builds the same envelope and converts the result with toJson. The script always runs on
 * the main thread; when apply is called from another thread, it is posted there.
 */
package com.quaralia.ejs.jsbridge;

import android.os.Handler;
import android.os.Looper;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Map;

/**
 * JS API的结果回调：把结果交回页面，页面按port找到对应的JS回调。
 * 页面收到：JSBridge._handleMessageFromNative({"responseId":port,"responseData":{"code":1|0,"msg":"","result":{}}})
 */
public class Callback {
    private static final String JS_HANDLER = "JSBridge._handleMessageFromNative(%s);";

    private final WebView webView;
    private final String port;

    public Callback(WebView webView, String port) {
        this.webView = webView;
        this.port = port;
    }

    public String getPort() {
        return port;
    }

    public void applySuccess() {
        apply(1, "", null);
    }

    /**
     * @param result org.json.JSONObject、gson JsonObject、Map，或其他可转为JSON的对象
     */
    public void applySuccess(Object result) {
        apply(1, "", result);
    }

    public void applyFail(String msg) {
        apply(0, msg, null);
    }

    /**
     * @param code 1 成功，0 失败
     */
    public void apply(int code, String msg, Object result) {
        // A JSONException here is only logged; the script is still sent with whatever fields were
        // put before the failure.
        JSONObject message = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            data.put("code", code);
            data.put("msg", msg == null ? "" : msg);
            data.put("result", toJson(result));
            message.put("responseId", port);
            message.put("responseData", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String js = String.format(JS_HANDLER, message.toString());
        // evaluateJavascript runs directly only on the main thread; calls from other threads are
        // posted to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.evaluateJavascript(js, null);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(js, null);
                }
            });
        }
    }

    /**
     * Turns any result into a value JSONObject accepts. Null becomes an empty object, JSON types
     * pass through, a Map is wrapped, and any other object goes by its toString. Text starting
     * with { or [ is parsed, e.g. a gson JsonObject whose toString is {"a":1} becomes a
     * JSONObject. If parsing fails, or the text starts with anything else, the plain string is
     * sent.
     */
    private static Object toJson(Object result) {
        if (result == null) {
            return new JSONObject();
        }
        if (result instanceof JSONObject || result instanceof JSONArray) {
            return result;
        }
        if (result instanceof Map) {
            return new JSONObject((Map) result);
        }
        String text = result.toString();
        if (text.startsWith("{") || text.startsWith("[")) {
            try {
                return new JSONTokener(text).nextValue();
            } catch (JSONException e) {
                return text;
            }
        }
        return text;
    }
}
