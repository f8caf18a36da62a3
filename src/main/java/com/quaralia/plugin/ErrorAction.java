/*
 * A PluginAction that only hands a fixed error code and message to the caller's callback.
 * PluginRouter builds one when no registered action matches a request.
 */
package com.quaralia.plugin;

import android.content.Context;

import com.quaralia.core.net.ResponseCallback;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * 错误操作，该类不用开发者初始化，当调用错误时，Router会自动调用
 */
public class ErrorAction extends PluginAction {
    private int errorCode;
    private String errorMessage;

    public ErrorAction(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public void invoke(Context context, Map<String, String> params, ResponseCallback<JsonObject> apiHandler) {
        // With no callback the error is dropped silently.
        if (apiHandler != null)
            apiHandler.onFailure(errorCode, errorMessage, null);
    }
}
