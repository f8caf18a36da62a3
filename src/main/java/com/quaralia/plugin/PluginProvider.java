/*
 * Keeps a name-to-action map that subclasses fill in registerActions, which the base constructor
 * calls. Registering a name twice keeps the later action, and findAction returns null for unknown
 * names.
 */
package com.quaralia.plugin;

import java.util.HashMap;

/**
 * 组件API容器，子类在registerActions中注册各个API
 */
public abstract class PluginProvider extends PluginModule {
    private final HashMap<String, PluginAction> actions = new HashMap<>();

    public PluginProvider() {
        registerActions();
    }

    protected abstract void registerActions();

    protected void registerAction(String name, PluginAction action) {
        actions.put(name, action);
    }

    @Override
    public PluginAction findAction(String action) {
        return actions.get(action);
    }
}
