/*
 * Pairs a registered provider class with its instance, which is null until assigned.
 */
package com.quaralia.plugin.application;

/**
 * 已注册组件的类及其实例
 */
class PluginHolder {
    final Class<? extends PluginProvider> pluginClass;
    PluginProvider module;

    PluginHolder(Class<? extends PluginProvider> pluginClass) {
        this.pluginClass = pluginClass;
    }
}
