// Stand-in for Tencent X5 (com.tencent.smtt, not served by any registry): the JS prompt() result,
// handed on to android.webkit.JsPromptResult by the WebChromeClient adapter of com.tencent.smtt.sdk.WebView.
package com.tencent.smtt.export.external.interfaces;

public interface JsPromptResult extends JsResult {
    void confirm(String result);
}
