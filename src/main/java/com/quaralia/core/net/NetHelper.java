/*
 * Supplies one shared OkHttpClient with fixed timeouts and a bearer-token header, creates Retrofit
 * interfaces on top of it, and builds plain-text bodies. The client is built lazily under the
 * class lock. Every caller and every interface from createApi therefore shares its connection pool
 * and interceptor.
 */
package com.quaralia.core.net;

import android.text.TextUtils;
import android.util.Log;

import com.quaralia.core.util.common.UserSession;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import retrofit2.Retrofit;

/**
 * 网络请求工具：共享的OkHttpClient、创建Retrofit接口、文本请求体
 */
public class NetHelper {
    /**
     * 上传文件的类型
     */
    public static final MediaType MEDIA_TYPE = MediaType.parse("application/octet-stream");

    /**
     * UTF-8 plain-text type used by createTextBody.
     */
    private static final MediaType TEXT_TYPE = MediaType.parse("text/plain; charset=utf-8");

    private static OkHttpClient client;

    /**
     * 共享的OkHttpClient，已登录时带上 Authorization: Bearer token
     */
    public static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            String token = UserSession.getInstance().getToken();
                            // The token is read on every request, so a login or logout after the
                            // client was built takes effect on the next call. An Authorization
                            // header the caller already set is left as it is.
                            if (!TextUtils.isEmpty(token) && request.header("Authorization") == null) {
                                request = request.newBuilder().header("Authorization", "Bearer " + token).build();
                            }
                            return chain.proceed(request);
                        }
                    })
                    .build();
        }
        return client;
    }

    /**
     * 创建接口实例，地址不合法时返回null
     */
    public static Object createApi(String baseUrl, Class<?> api) {
        try {
            // Errors from Retrofit, such as an invalid base url or a class that is not an
            // interface, are logged and become a null result the caller must check.
            return new Retrofit.Builder().baseUrl(baseUrl).client(getClient()).build().create(api);
        } catch (Exception e) {
            Log.e("NetHelper", "createApi failed: " + baseUrl, e);
            return null;
        }
    }

    public static RequestBody createTextBody(String text) {
        // A null text becomes an empty body rather than failing.
        return RequestBody.create(TEXT_TYPE, text == null ? "" : text);
    }
}
