// Stand-in for Tencent X5 (com.tencent.smtt, not served by any registry): the certificate error a
// page load met (android.net.http.SslError underneath). The app only passes it on.
package com.tencent.smtt.export.external.interfaces;

public interface SslError {
}
