// Stand-in for Tencent X5 (com.tencent.smtt, not served by any registry): the page UI callbacks.
// WebView.setWebChromeClient installs an android.webkit.WebChromeClient that calls these.
package com.tencent.smtt.sdk;

import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;

public class WebChromeClient {

    /**
     * 旧版本内核的文件选择入口（android.webkit不再调用）
     */
    public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
        filePathCallback.onReceiveValue(null);
    }

    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        return false;
    }

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
    }

    public void onReceivedTitle(WebView view, String title) {
    }

    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                              JsPromptResult result) {
        return false;
    }

    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return false;
    }

    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return false;
    }

    /**
     * 文件选择参数
     */
    public abstract static class FileChooserParams {
        /**
         * Only the accept types are offered in this stub; the android.webkit FileChooserParams
         * also gives the mode, title, filename hint, capture flag and a chooser intent.
         */
        public abstract String[] getAcceptTypes();
    }
}
