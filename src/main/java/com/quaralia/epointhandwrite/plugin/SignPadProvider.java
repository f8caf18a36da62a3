/*
 * Exposes the sign-pad operation as the "openNewPage" action of this plugin's provider.
 */
package com.quaralia.epointhandwrite.plugin;

import com.quaralia.plugin.PluginProvider;

public class SignPadProvider extends PluginProvider {

    @Override
    protected void registerActions() {
        this.registerAction("openNewPage", new SignPadOperationAction());
    }
}
