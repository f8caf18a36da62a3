/*
 * Receives the outcome of a SimpleRequest: the converted data on success, or a status code, a
 * message and an optional error object on failure.
 */
package com.quaralia.core.net;

import android.support.annotation.Nullable;

import com.google.gson.JsonObject;

/**
 * 接口请求回调
 *
 * @param <T> 返回数据类型
 */
public interface ResponseCallback<T> {
    void onResponse(@Nullable T data);

    void onFailure(int code, @Nullable String message, @Nullable JsonObject errorData);
}
