/*
 * Base for each operation that PluginRouter can invoke. The router calls the three-argument invoke
 * when a request carries no data, and the four-argument one otherwise. Subclasses must implement
 * the former. The latter reports a failure unless overridden.
 */
package com.quaralia.plugin;

import android.content.Context;

import com.quaralia.core.net.ResponseCallback;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * 组件调用基类，每个Plugin实现该类用来处理各自的事务
 */
public abstract class PluginAction {
    /**
     * 当调用webview组件中的功能时，最终有该接口来处理，应该保存ResponseCallback回调，以便于进行任务后回调
     *
     * @param context webview所在的activity，如果需要展示UI、Dialog、Toast，请传入该context
     * @param params  传递进来的参数
     * @param data    ejs中传入的参数
     * @param apiHandler 结果回调
     */
    @SuppressWarnings("JavadocReference")
    public void invoke(Context context, Map<String, String> params, Object data, ResponseCallback<JsonObject> apiHandler) {
        // Code 0 marks an unimplemented data form, apart from the -1 used for parameter errors.
        if (apiHandler != null)
            apiHandler.onFailure(0, "该方法未被组件实现", null);
    }

    public abstract void invoke(Context context, Map<String, String> params, ResponseCallback<JsonObject> apiHandler);

    /**
     * Returns false and reports a -1 parameter error when o is null, so callers can return early.
     */
    public boolean checkNotNull(Object o, ResponseCallback apiHandler) {
        if (o == null) {
            dataError(apiHandler);
            return false;
        }
        return true;
    }

    public void dataError(ResponseCallback apiHandler) {
        if (apiHandler != null)
            apiHandler.onFailure(-1, "参数错误", null);
    }

    /**
     * 返回ejs执行过程的合法性
     *
     * @return 合法返回true
     */
    public boolean ejsVaild() {
        // The base implementation accepts every execution.
        return true;
    }
}
