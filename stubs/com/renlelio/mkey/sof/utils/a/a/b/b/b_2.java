// Stands in for the vendor's mkey certificate SDK (com.renlelio.mkey.sof), which is not served:
// the string callback of its HTTP helper; results arrive on the main thread.
package com.renlelio.mkey.sof.utils.a.a.b.b;

import android.os.Handler;
import android.os.Looper;

import okhttp3.Call;
import okhttp3.Request;

public abstract class b_2 {
    /** onResponse，response 为响应体文本 */
    public abstract void a(Object response, int id);

    /** onError */
    public abstract void a(Call call, Exception ex, int id);

    /** onBefore */
    public void a(Request request, int id) {
    }

    /** onAfter */
    public void a(int id) {
    }

    /** 在主线程交回结果（ex 为 null 时成功），然后 onAfter */
    public final void deliver(final Object response, final Call call, final Exception ex, final int id) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ex == null) {
                a(response, id);
            } else {
                a(call, ex, id);
            }
            a(id);
        });
    }
}
