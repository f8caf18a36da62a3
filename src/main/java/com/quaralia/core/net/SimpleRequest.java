/*
 * Runs one Retrofit call asynchronously and turns the response envelope into a typed callback on
 * the main thread. call enqueues, and onResponse reads the body whether or not the HTTP status was
 * successful. handleBody parses the body, checks status.code, converts custom to the type found by
 * reflection on the callback class, and posts onResponse. Every failure path goes through fail,
 * which also posts. Before delivering, alive drops the result when there is no callback or the
 * Activity given as context is finishing.
 */
package com.quaralia.core.net;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 简单请求：异步执行Call，解析返回格式 {"status":{"code":1,"text":""},"custom":数据}，
 * code为1时把custom按回调的泛型类型（gson）交给onResponse，否则onFailure；结果在主线程回调。
 * 回调未声明类型（raw）或类型为Object时得到JsonElement（一般为JsonObject）。
 */
public class SimpleRequest<T> {
    private static final String TAG = "SimpleRequest";
    /**
     * Global switch that logs each URL, HTTP code and body at debug level.
     */
    public static boolean NEED_LOG = false;

    /**
     * Both success and failure are posted here, so callbacks may touch views.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private final Call<ResponseBody> call;
    private final ResponseCallback<T> callback;

    public SimpleRequest(Call<ResponseBody> call, ResponseCallback<T> callback) {
        this(null, call, callback);
    }

    /**
     * @param context 为Activity时，页面已关闭则不再回调
     */
    public SimpleRequest(Context context, Call<ResponseBody> call, ResponseCallback<T> callback) {
        this.context = context;
        this.call = call;
        this.callback = callback;
    }

    public void call() {
        // A null call reports code -1 through the same posting path instead of throwing.
        if (call == null) {
            fail(-1, "请求创建失败", null);
            return;
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> c, Response<ResponseBody> response) {
                String body = null;
                try {
                    // Error bodies are read too, so a non-2xx reply that still carries the status
                    // envelope reports the server's own code and text.
                    ResponseBody raw = response.isSuccessful() ? response.body() : response.errorBody();
                    // string() consumes and closes the body, so it is read only once, here.
                    body = raw == null ? null : raw.string();
                } catch (Exception e) {
                    Log.e(TAG, "read body failed", e);
                }
                if (NEED_LOG) {
                    Log.d(TAG, c.request().url() + " -> " + response.code() + " " + body);
                }
                handleBody(response.code(), body);
            }

            @Override
            public void onFailure(Call<ResponseBody> c, Throwable t) {
                Log.e(TAG, "request failed: " + c.request().url(), t);
                fail(-1, "网络连接失败，请稍后重试", null);
            }
        });
    }

    private void handleBody(int httpCode, String body) {
        JsonObject root;
        try {
            // A null body or non-object JSON throws here and is reported as a format error.
            root = new JsonParser().parse(body).getAsJsonObject();
        } catch (Exception e) {
            // A 200 reply with an unparsable body reports -1, while any other HTTP code, such as
            // 500, is passed on as the code.
            fail(httpCode == 200 ? -1 : httpCode, "服务返回数据格式错误", null);
            return;
        }
        JsonObject status = root.has("status") && root.get("status").isJsonObject() ? root.getAsJsonObject("status") : null;
        // A missing status or code counts as -1, which is not 1, so the request fails.
        int code = status != null && status.has("code") ? status.get("code").getAsInt() : -1;
        // A missing or JSON-null text becomes empty, so onFailure gets a non-null message on this
        // path.
        String text = status != null && status.has("text") && !status.get("text").isJsonNull() ? status.get("text").getAsString() : "";
        JsonElement custom = root.get("custom");
        if (code != 1) {
            // custom is passed as error data only when it is a JSON object; an array or primitive
            // gives null.
            fail(code, text, custom != null && custom.isJsonObject() ? custom.getAsJsonObject() : null);
            return;
        }
        final Object data;
        try {
            // Conversion runs on the OkHttp callback thread before posting, so a type mismatch is
            // caught here and reported as a format error.
            data = convert(custom, dataType());
        } catch (Exception e) {
            Log.e(TAG, "parse custom failed", e);
            fail(-1, "服务返回数据格式错误", null);
            return;
        }
        MAIN.post(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                if (alive()) {
                    // The unchecked cast holds because data was converted using the same T that
                    // dataType found.
                    callback.onResponse((T) data);
                }
            }
        });
    }

    /**
     * 回调实现的ResponseCallback<T>中的T，找不到时为Object
     */
    private Type dataType() {
        // Walks up the callback's class chain looking for a directly implemented
        // ResponseCallback<X>. An anonymous class such as new ResponseCallback<JsonObject>() {}
        // carries X there.
        Class<?> cls = callback.getClass();
        while (cls != null && cls != Object.class) {
            for (Type t : cls.getGenericInterfaces()) {
                if (t instanceof ParameterizedType && ((ParameterizedType) t).getRawType() == ResponseCallback.class) {
                    Type arg = ((ParameterizedType) t).getActualTypeArguments()[0];
                    // A type variable or wildcard, as when the callback class is itself generic,
                    // is neither a Class nor a ParameterizedType, so it becomes Object.
                    return arg instanceof Class || arg instanceof ParameterizedType ? arg : Object.class;
                }
            }
            cls = cls.getSuperclass();
        }
        return Object.class;
    }

    private static Object convert(JsonElement custom, Type type) {
        boolean empty = custom == null || custom.isJsonNull();
        // Trace: with type JsonObject and custom null, the result is a new empty JsonObject, so
        // such callbacks never get null. A custom array with type JsonObject throws in
        // getAsJsonObject and becomes a format error.
        if (type == Object.class || type == JsonElement.class) {
            return empty ? new JsonObject() : custom;
        }
        if (type == JsonObject.class) {
            return empty ? new JsonObject() : custom.getAsJsonObject();
        }
        if (type == String.class) {
            // For String, a primitive gives its text, so custom 5 gives "5", while an object or
            // array gives its JSON text.
            return empty ? "" : custom.isJsonPrimitive() ? custom.getAsString() : custom.toString();
        }
        // Other types go through Gson; an absent or JSON-null custom gives null.
        return empty ? null : new Gson().fromJson(custom, type);
    }

    private void fail(final int code, final String message, final JsonObject errorData) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (alive()) {
                    callback.onFailure(code, message, errorData);
                }
            }
        });
    }

    private boolean alive() {
        // Checked at delivery time on the main thread, so a page closed while the request was in
        // flight gets no callback. A null or non-Activity context always delivers.
        return callback != null && !(context instanceof Activity && ((Activity) context).isFinishing());
    }
}
