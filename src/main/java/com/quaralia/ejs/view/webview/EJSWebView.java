/*
 * Tencent smtt WebView with JavaScript and DOM storage enabled in both constructors; without
 * JavaScript, the scripts Callback sends through evaluateJavascript could not run.
 */
package com.quaralia.ejs.view.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;

import com.tencent.smtt.sdk.WebView;

/**
 * EJS页面使用的WebView
 */
public class EJSWebView extends WebView {

    public EJSWebView(Context context) {
        super(context);
        init();
    }

    public EJSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
