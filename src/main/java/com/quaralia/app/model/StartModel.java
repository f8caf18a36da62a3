/*
 * Drives start-up data: requestConfig sends the app config request and, in parallel, the
 * enabled-module request, whose outcome the callback does not wait for. The config params are
 * written into ConfigStore. Then, if a launch image URL is configured, the image is downloaded
 * with OkHttp and its path is stored before the result is posted to the main thread.
 * shouldShowGuide reports a stored image at most once until init resets the flag.
 */
package com.quaralia.app.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.contract.StartContract;
import com.quaralia.app.restapi.EmpApiCall;
import com.quaralia.app.util.LaunchHelper;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.net.NetHelper;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.common.CacheUtil;
import com.quaralia.core.util.common.UserSession;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 启动：请求应用配置、下载启动图、判断启动图与重定向页
 */
public class StartModel implements StartContract.Model {
    /**
     * Set by the first positive shouldShowGuide; only init clears it.
     */
    private boolean guideShown = false;

    @Override
    public void init(Context context) {
        guideShown = false;
    }

    @Override
    public void requestConfig(Context context, final ResponseCallback callback) {
        new SimpleRequest<JsonObject>(context, EmpApiCall.getAppConfig(), new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(@Nullable JsonObject data) {
                if (data != null && data.has("commonparams")) {
                    for (Map.Entry<String, JsonElement> entry : data.getAsJsonObject("commonparams").entrySet()) {
                        // Each commonparams value is stored as a string before the download step
                        // reads its URL key, so a URL delivered here is used at once.
                        ConfigStore.put(entry.getKey(), entry.getValue().getAsString());
                    }
                }
                // Runs even when data is null or has no commonparams; the stored URL decides what
                // happens next.
                downloadLaunchImage(data, callback);
            }

            @Override
            public void onFailure(int code, @Nullable String message, @Nullable JsonObject errorData) {
                callback.onFailure(code, message, errorData);
            }
        }).call();
        // 应用启用的组件（模块）列表
        new SimpleRequest<JsonObject>(context, EmpApiCall.getModuleList(), new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(@Nullable JsonObject data) {
                if (data != null && data.has("modules")) {
                    StringBuilder modules = new StringBuilder();
                    for (JsonElement module : data.getAsJsonArray("modules")) {
                        // Joined with a trailing comma: modules qim and card become "qim,card,".
                        modules.append(module.getAsString()).append(",");
                    }
                    UserSession.getInstance().setEnabledPlugins(modules.toString());
                }
            }

            // Failures are ignored, and setEnabledPlugins is not called.
            @Override
            public void onFailure(int code, @Nullable String message, @Nullable JsonObject errorData) {
            }
        }).call();
    }

    /**
     * 启动图地址有变化时下载到缓存目录，完成后回调
     */
    private void downloadLaunchImage(final JsonObject data, final ResponseCallback callback) {
        final String url = ConfigStore.get(LaunchHelper.launchImageUrlKey);
        if (TextUtils.isEmpty(url)) {
            // Clearing the stored path makes shouldShowGuide return false on this start.
            ConfigStore.put(LaunchHelper.launchImageKey, "");
            // Called directly, on the thread that delivered the config response.
            callback.onResponse(data);
            return;
        }
        // Named after the last path segment: a URL ending in /img/a.png is saved as launch_a.png,
        // and a URL with no slash uses its whole text.
        final File file = new File(CacheUtil.getCachePath(), "launch_" + url.substring(url.lastIndexOf("/") + 1));
        NetHelper.getClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a download failure the previously stored path is kept, so an earlier image
                // can still be shown.
                deliver(data, callback);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(response.body().bytes());
                    }
                    // The path is stored only after the bytes are written; a non-success response
                    // keeps the old path.
                    ConfigStore.put(LaunchHelper.launchImageKey, file.getAbsolutePath());
                }
                response.close();
                deliver(data, callback);
            }
        });
    }

    private void deliver(final JsonObject data, final ResponseCallback callback) {
        // OkHttp runs enqueue callbacks on a background thread, so the result is posted to the
        // main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(data);
            }
        });
    }

    /**
     * 有已下载的启动图且本次尚未展示
     */
    @Override
    public boolean shouldShowGuide() {
        String path = ConfigStore.get(LaunchHelper.launchImageKey);
        // The file check catches a stored path whose file no longer exists.
        if (!guideShown && !TextUtils.isEmpty(path) && new File(path).exists()) {
            guideShown = true;
            return true;
        }
        return false;
    }

    @Override
    public String getRedirectPage() {
        return ConfigStore.get("app-redirect-url");
    }
}
