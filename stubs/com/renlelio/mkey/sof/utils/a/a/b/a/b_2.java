// Stands in for the vendor's mkey certificate SDK (com.renlelio.mkey.sof), which is not served:
// the request builder of its HTTP helper (POST of a string body), handing on to okhttp.
package com.renlelio.mkey.sof.utils.a.a.b.a;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

/**
 * Builds a text/plain UTF-8 POST of content (empty unless set) on the shared client, tagged with
 * the Context. RequestCall.a swaps in a client copy with one timeout for connect, read and write.
 * RequestCall.b calls onBefore and enqueues the request, then hands deliver either the body text
 * or an IOException, which a non-2xx status also gives.
 */
public class b_2 {
    private final OkHttpClient client;
    private Object tag;
    private String url;
    private String content = "";

    public b_2(OkHttpClient client) {
        this.client = client;
    }

    /** tag */
    public b_2 a(Context tag) {
        this.tag = tag;
        return this;
    }

    /** url */
    public b_2 a(String url) {
        this.url = url;
        return this;
    }

    /** 请求内容 */
    public b_2 b(String content) {
        this.content = content;
        return this;
    }

    /** build */
    public RequestCall a() {
        return new RequestCall(client, new Request.Builder().url(url).tag(tag)
                .post(RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), content)).build());
    }

    public static class RequestCall {
        private OkHttpClient client;
        private final Request request;

        RequestCall(OkHttpClient client, Request request) {
            this.client = client;
            this.request = request;
        }

        /** 超时（毫秒） */
        public RequestCall a(long timeoutMs) {
            client = client.newBuilder().connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                    .readTimeout(timeoutMs, TimeUnit.MILLISECONDS).writeTimeout(timeoutMs, TimeUnit.MILLISECONDS).build();
            return this;
        }

        /** 异步执行，结果在主线程交给 callback（响应体为 String） */
        public void b(final com.renlelio.mkey.sof.utils.a.a.b.b.b_2 callback) {
            callback.a(request, 0);
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException ex) {
                    callback.deliver(null, call, ex, 0);
                }

                @Override
                public void onResponse(Call call, okhttp3.Response response) {
                    try (ResponseBody body = response.body()) {
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        callback.deliver(body.string(), call, null, 0);
                    } catch (IOException ex) {
                        callback.deliver(null, call, ex, 0);
                    }
                }
            });
        }

        /** 同步执行 */
        public Response c() throws IOException {
            return new Response(client.newCall(request).execute());
        }
    }

    public static class Response {
        private final okhttp3.Response response;

        Response(okhttp3.Response response) {
            this.response = response;
        }

        /** body */
        public Body f() {
            return new Body(response.body());
        }
    }

    public static class Body {
        private final ResponseBody body;

        Body(ResponseBody body) {
            this.body = body;
        }

        /** string */
        public String e() throws IOException {
            return body.string();
        }
    }
}
