// Stand-in for Tencent X5 (com.tencent.smtt, not served by any registry): the answer to a
// certificate error, handed on to android.webkit.SslErrorHandler.
package com.tencent.smtt.export.external.interfaces;

public interface SslErrorHandler {
    void cancel();
}
