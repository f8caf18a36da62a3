/*
 * Describes one component call as module, component and action names plus string parameters. The
 * chained setters each return the same request, and getApiName joins the three names with dots.
 */
package com.quaralia.plugin.router;

import java.util.HashMap;
import java.util.Map;

/**
 * 组件调用请求：module.component.action 及参数
 */
public class PluginRequest {
    private String module;
    private String component;
    private String action;
    private Map<String, String> params = new HashMap<>();
    private Object data;

    /**
     * Each call allocates a new request; nothing is pooled or reused.
     */
    public static PluginRequest obtain() {
        return new PluginRequest();
    }

    public PluginRequest setModule(String module) {
        this.module = module;
        return this;
    }

    public PluginRequest setComponent(String component) {
        this.component = component;
        return this;
    }

    public PluginRequest setAction(String action) {
        this.action = action;
        return this;
    }

    public PluginRequest setParams(Map<String, String> params) {
        // A null map is replaced by an empty one, so getParams never returns null. A non-null map
        // is kept by reference, so later changes the caller makes to it show through.
        this.params = params == null ? new HashMap<String, String>() : params;
        return this;
    }

    public String getModule() {
        return module;
    }

    public String getComponent() {
        return component;
    }

    public String getAction() {
        return action;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Object getData() {
        return data;
    }

    public String getApiName() {
        // Unset parts appear as "null": module "a", no component and action "c" give "a.null.c".
        return module + "." + component + "." + action;
    }
}
