package com.quaralia.plugin;

/**
 * 组件模块，按名称提供组件API
 */
public abstract class PluginModule {
    /**
     * @return 名称对应的组件API，没有时返回null
     */
    public abstract PluginAction findAction(String action);
}
