// Stand-in for Tencent X5 (com.tencent.smtt, not served by any registry): a value handed back to
// the web view, like android.webkit.ValueCallback.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
