/*
 * Exposes a single action, "openNewPage", which is routed to a ShieldPluginHandler created when
 * the actions are registered.
 */
package com.quaralia.app.plugin;

import com.quaralia.plugin.PluginProvider;

/**
 * 移动盾组件API：openNewPage（参数method：goDownloadFile、goContactDetail、goShowDownloadFile、
 * goSelectDownloadFile、goSelectPerson），由ShieldPluginHandler处理
 */
public class ShieldProvider extends PluginProvider {

    @Override
    protected void registerActions() {
        this.registerAction("openNewPage", new ShieldPluginHandler());
    }
}
