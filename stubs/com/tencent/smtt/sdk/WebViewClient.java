// Stand-in for Tencent X5 (com.tencent.smtt, not served by any registry): the page-load callbacks.
// WebView.setWebViewClient installs an android.webkit.WebViewClient that calls these.
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;

public class WebViewClient {

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    /**
     * 默认与android.webkit一致：证书错误时停止加载
     */
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }
}
