/*
 * Sets up an EJSWebView for one EJS page and runs its loading and lifecycle. The constructor
 * builds a JsBridge and a WebViewController over the same page container and installs the web
 * clients. It hides the navigation bar when pageStyle is 0. It loads at once unless the container
 * is a Fragment not yet visible to the user, in which case loadPage must be called later. Activity
 * results go first to the file chooser and otherwise to the page as an event. Resume, pause and
 * destroy are passed to both the WebView and the bridge.
 */
package com.quaralia.ejs.control;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.jsbridge.JsBridge;
import com.quaralia.ejs.view.EJSPageView;
import com.quaralia.ejs.view.webview.EJSWebView;
import com.quaralia.ejs.view.webview.EjsWebChromeClient;
import com.quaralia.ejs.view.webview.WebViewController;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * EJS页面的加载控制：配置WebView、加载页面、把生命周期和结果转给页面
 */
public class WebLoaderControl {
    /**
     * JS API申请权限时使用的请求码，结果经OnRequestPermissionsResult事件交给页面
     */
    public static final int REQUEST_PERMISSION = 0x1E2;
    /**
     * 页面容器不可用时加载的地址
     */
    public static final String FALLBACK_URL = "about:blank";

    public JsBridge jsBridge;
    private final EJSPageView pageView;
    private final EJSBean bean;
    private final EJSWebView webView;
    private final WebViewController controller;

    /**
     * All setup runs here, so both clients are installed before loadPage issues the first loadUrl.
     */
    public WebLoaderControl(EJSPageView pageView, EJSBean bean, EJSWebView webView) {
        this.pageView = pageView;
        this.bean = bean;
        this.webView = webView;
        this.jsBridge = new JsBridge(pageView);
        this.controller = new WebViewController(pageView);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new EjsWebChromeClient(controller));
        // The page control and its nbBar are each null-checked, so a container without them simply
        // skips hiding.
        if (bean != null && bean.pageStyle == 0 && pageView.getPageControl() != null
                && pageView.getPageControl().getNbBar() != null) {
            pageView.getPageControl().getNbBar().hide();
        }
        // 懒加载：不可见的页面（ViewPager中未选中的tab）等setUserVisibleHint(true)时再loadPage
        if (!(pageView instanceof Fragment) || ((Fragment) pageView).getUserVisibleHint()) {
            loadPage();
        }
    }

    public JsBridge getJsBridge() {
        return jsBridge;
    }

    public void loadPage() {
        // A null bean, or a null or empty pageUrl, loads FALLBACK_URL instead, so this method
        // always gives the WebView something to load.
        if (bean == null || TextUtils.isEmpty(bean.pageUrl)) {
            webView.loadUrl(FALLBACK_URL);
        } else {
            webView.loadUrl(bean.pageUrl);
        }
    }

    /**
     * 网页能后退时后退，否则（或finish为true时）关闭页面所在的界面
     */
    public void goBack(boolean finish) {
        // finish set to true skips the history, e.g. goBack(true) closes the Activity even when
        // the web view could go back; if the context is not an Activity, nothing happens.
        if (!finish && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        if (webView.getContext() instanceof Activity) {
            ((Activity) webView.getContext()).finish();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The file chooser claims only its own request code; every other result becomes an
        // OnPageResult event for the page.
        if (!controller.getFileChooser().onActivityResult(requestCode, resultCode, data)) {
            jsBridge.onPageResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // requestCode is not checked here, so every permission result is passed on to the page.
        jsBridge.onRequestPermissionsResult(permissions, grantResults);
    }

    public void onResume() {
        webView.onResume();
        jsBridge.onPageResume();
    }

    public void onPause() {
        webView.onPause();
        jsBridge.onPagePause();
    }

    public void onDestroy() {
        // Clearing events first means any later fireEvent finds no callback and sends no script
        // into the destroyed WebView.
        jsBridge.clearEvents();
        webView.stopLoading();
        webView.destroy();
    }
}
