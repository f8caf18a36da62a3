/*
 * Routes a plugin call to an action by name. Modules are registered under the key
 * module.component. A request is resolved by looking up that key and asking the module for the
 * action by name. When nothing matches, an ErrorAction takes its place, so the callback still
 * receives a failure. The three dispatch methods build a PluginRequest from a dotted name or from
 * separate parts and pass it to execute.
 */
package com.quaralia.plugin.router;

import android.content.Context;
import android.support.annotation.NonNull;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.ErrorAction;
import com.quaralia.plugin.PluginAction;
import com.quaralia.plugin.PluginModule;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 组件Router
 */
public class PluginRouter {
    /**
     * Created lazily under the class lock by getInstance.
     */
    private static PluginRouter instance;

    private HashMap<String, PluginModule> actions = new HashMap<>();

    private PluginRouter() {
    }

    public static synchronized PluginRouter getInstance() {
        if (instance == null) {
            instance = new PluginRouter();
        }
        return instance;
    }

    public HashMap<String, PluginModule> getActions() {
        return actions;
    }

    public void register(String module, String component, PluginModule action) {
        // Registering a second module under the same key replaces the first.
        this.actions.put(module + "." + component, action);
    }

    public void dispatchByName(Context context, @NonNull String action, Map<String, String> params, ResponseCallback<JsonObject> apiHandler) {
        // For example, "map.view.open" gives module map, component view and action open. Parts
        // after the third are ignored.
        String[] arr = action.split("\\.");
        PluginRequest request = PluginRequest.obtain();

        // With fewer than three parts, the request goes on without its module, component, action
        // or params being set.
        if (arr.length > 2) {
            request.setModule(arr[0]).setComponent(arr[1]).setAction(arr[2]);
            request.setParams(params);
        }
        execute(context, request, apiHandler);
    }

    public void dispatchAction(Context context, String module, String component, String action, ResponseCallback<JsonObject> apiHandler) {
        execute(context, PluginRequest.obtain().setModule(module).setComponent(component).setAction(action), apiHandler);
    }

    public void dispatchWithParams(Context context, String module, String component, String action, Map<String, String> params, ResponseCallback<JsonObject> apiHandler) {
        execute(context, PluginRequest.obtain().setModule(module).setComponent(component).setAction(action).setParams(params), apiHandler);
    }

    public void execute(Context context, @NonNull PluginRequest pluginRequest, ResponseCallback<JsonObject> apiHandler) {
        Object dataObj = pluginRequest.getData();
        // The action receives a new map, so changes it makes do not reach the request's own
        // params.
        HashMap<String, String> params = new HashMap<>(pluginRequest.getParams());
        PluginAction action = resolveAction(pluginRequest);
        try {
            // The presence of data decides which invoke overload runs.
            if (dataObj == null) {
                action.invoke(context, params, apiHandler);
            } else {
                action.invoke(context, params, dataObj, apiHandler);
            }
        } catch (Exception e) {
            // Any exception from the action becomes a -1 failure with an empty message; without a
            // callback it is swallowed.
            if (apiHandler != null) apiHandler.onFailure(-1, "", null);
        }
    }

    private PluginAction resolveAction(PluginRequest request) {
        // Uses the same module.component key that register builds.
        PluginModule module = actions.get(request.getModule() + "." + request.getComponent());
        PluginAction action = null;
        if (module != null) {
            action = module.findAction(request.getAction());
        }
        if (action != null)
            return action;

        // The message includes the requested API name, so the caller can see which lookup failed.
        return new ErrorAction(-1, "组件API[" + request.getApiName() + "]未找到");
    }
}
