/*
 * Registers the sign-pad provider with the plugin router at startup, under this plugin's name and
 * the key "provider".
 */
package com.quaralia.epointhandwrite.plugin;

import com.quaralia.plugin.application.PluginProvider;
import com.quaralia.plugin.router.PluginRouter;

public class ApplicationLogic extends PluginProvider {
    private String pluginName = "epointhandwrite";

    @Override
    public void onCreate() {
        super.onCreate();
        PluginRouter.getInstance().register(pluginName, "provider", new SignPadProvider());
    }
}
