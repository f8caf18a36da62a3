// Stand-in for Tencent X5 (com.tencent.smtt, not served by any registry): the JS dialog result,
// handed on to android.webkit.JsResult by the WebChromeClient adapter of com.tencent.smtt.sdk.WebView.
package com.tencent.smtt.export.external.interfaces;

public interface JsResult {
    void confirm();

    void cancel();
}
