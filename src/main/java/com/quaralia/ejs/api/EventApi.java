/*
 * A bridge module that lets a web page attach and detach callbacks for named native events through
 * the page's JS bridge.
 */
package com.quaralia.ejs.api;

import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.EJSPageView;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

/**
 * 内置模块"event"：页面注册/注销原生事件（OnClickNbBack、OnClickNbLeft、OnClickNbRight、OnClickNbTitle、
 * OnSearch、OnSwipeRefresh、OnPageResume、OnPagePause、OnPageResult、OnRequestPermissionsResult）。
 * 注册时的回调保留，每次事件发生都经它交给页面
 */
public class EventApi implements IBridgeImpl {

    public static void registerEvent(EJSPageView pageView, WebView webView, JSONObject params, Callback callback) {
        String key = params.optString("key");
        // A missing or empty key fails the call with a localized message and registers nothing.
        if (TextUtils.isEmpty(key)) {
            callback.applyFail(webView.getContext().getString(R.string.ejs_bridge_bad_params));
            return;
        }
        // The callback is left open here and handed to the bridge under key.
        pageView.getWebloaderControl().getJsBridge().registerEvent(key, callback);
    }

    public static void unRegisterEvent(EJSPageView pageView, WebView webView, JSONObject params, Callback callback) {
        // There is no key check: an empty key still reports success.
        pageView.getWebloaderControl().getJsBridge().unRegisterEvent(params.optString("key"));
        callback.applySuccess();
    }
}
