// Stands in for the vendor's mkey certificate SDK (com.renlelio.mkey.sof), which is not served:
// its HTTP helper (an okhttputils-like wrapper), handing on to okhttp.
package com.renlelio.mkey.sof.utils.a.a.b;

import com.renlelio.mkey.sof.utils.a.a.b.a.b_2;

import okhttp3.OkHttpClient;

public class a_2 {
    static final OkHttpClient CLIENT = new OkHttpClient();

    /** POST 字符串内容的请求构建器 */
    public static b_2 c() {
        return new b_2(CLIENT);
    }
}
