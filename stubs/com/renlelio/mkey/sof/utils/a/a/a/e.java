// Stands in for the vendor's mkey certificate SDK (com.renlelio.mkey.sof), which is not served:
// the call type of its repackaged OkHttp, here holding an okhttp3.Call.
package com.renlelio.mkey.sof.utils.a.a.a;

import okhttp3.Call;

public final class e {
    public final Call call;

    public e(Call call) {
        this.call = call;
    }
}
