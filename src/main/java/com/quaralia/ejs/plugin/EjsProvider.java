/*
 * Maps the action names openNewPage and openPage to one shared OpenPageAction, which accepts
 * either pageurl or pageUrl.
 */
package com.quaralia.ejs.plugin;

import com.quaralia.plugin.PluginProvider;

/**
 * ejs组件API：openNewPage（参数pageurl）、openPage（参数pageUrl），都打开EJSWebLoader
 */
public class EjsProvider extends PluginProvider {

    @Override
    protected void registerActions() {
        OpenPageAction openPage = new OpenPageAction();
        this.registerAction("openNewPage", openPage);
        this.registerAction("openPage", openPage);
    }
}
