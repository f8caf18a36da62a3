/*
 * On application start, registers a MessageProvider with PluginRouter as the provider of plugin
 * message, so routes such as message.provider.serverOperation reach it.
 */
package com.quaralia.message.plugin;

import com.quaralia.plugin.application.PluginProvider;
import com.quaralia.plugin.router.PluginRouter;

/**
 * 应用启动时把消息组件注册为 "message"
 */
public class ApplicationLogic extends PluginProvider {
    private String pluginName = "message";

    @Override
    public void onCreate() {
        super.onCreate();
        PluginRouter.getInstance().register(pluginName, "provider", new MessageProvider());
    }
}
