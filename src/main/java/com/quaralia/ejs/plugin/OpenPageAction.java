/*
 * Plugin action that opens the given address in EJSWebLoader and reports success or failure to the
 * caller.
 */
package com.quaralia.ejs.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.plugin.PluginAction;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * 打开EJS页面：参数pageurl（openNewPage）或pageUrl（openPage）
 */
public class OpenPageAction extends PluginAction {
    @Override
    public void invoke(Context context, Map<String, String> params, ResponseCallback<JsonObject> apiHandler) {
        if (!checkNotNull(params, apiHandler)) {
            return;
        }
        // pageurl wins whenever its key is present, even with an empty value; e.g. {pageurl:"",
        // pageUrl:"a"} fails with empty_pageurl.
        String url = params.containsKey("pageurl") ? params.get("pageurl") : params.get("pageUrl");
        if (TextUtils.isEmpty(url)) {
            if (apiHandler != null) {
                apiHandler.onFailure(-1, context.getString(R.string.empty_pageurl), null);
            }
            return;
        }
        // Success is reported with an empty object as soon as the activity is started; nothing
        // returned by the page itself reaches the caller.
        EJSWebLoader.go(context, url);
        if (apiHandler != null) {
            apiHandler.onResponse(new JsonObject());
        }
    }
}
