/*
 * Registers a new ShieldProvider with the shared PluginRouter under plugin name "shield" and key
 * "provider" when the plugin host creates this provider.
 */
package com.quaralia.app.plugin;

import com.quaralia.plugin.application.PluginProvider;
import com.quaralia.plugin.router.PluginRouter;

/**
 * 应用启动时注册移动盾组件："shield.provider"（openNewPage）
 */
public class ApplicationLogic extends PluginProvider {
    private String pluginName = "shield";

    @Override
    public void onCreate() {
        super.onCreate();
        PluginRouter.getInstance().register(pluginName, "provider", new ShieldProvider());
    }
}
