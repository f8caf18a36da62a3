// Stands in for the vendor's mkey certificate SDK (com.renlelio.mkey.sof), which is not served:
// the request type of its repackaged OkHttp, here holding an okhttp3.Request.
package com.renlelio.mkey.sof.utils.a.a.a;

import okhttp3.Request;

public final class x {
    public final Request request;

    public x(Request request) {
        this.request = request;
    }
}
