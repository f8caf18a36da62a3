package com.quaralia.ejs.jsbridge;

/**
 * JS API类的标记接口。实现类以public static方法
 * (EJSPageView, WebView, JSONObject, Callback) 提供API，并用JsBridge.register按模块名注册
 */
public interface IBridgeImpl {
}
