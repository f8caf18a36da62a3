/*
 * At application start, registers one EjsProvider instance with PluginRouter under plugin ejs
 * twice, as provider and as page, so both route names reach the same actions.
 */
package com.quaralia.ejs.plugin;

import com.quaralia.plugin.application.PluginProvider;
import com.quaralia.plugin.router.PluginRouter;

/**
 * 应用启动时注册ejs组件："ejs.provider"（openNewPage）和"ejs.page"（openPage）
 */
public class ApplicationLogic extends PluginProvider {
    private String pluginName = "ejs";

    @Override
    public void onCreate() {
        super.onCreate();
        EjsProvider provider = new EjsProvider();
        PluginRouter.getInstance().register(pluginName, "provider", provider);
        PluginRouter.getInstance().register(pluginName, "page", provider);
    }
}
