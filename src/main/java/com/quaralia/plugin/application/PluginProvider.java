/*
 * Base class for components that receive application lifecycle callbacks. Every hook is an empty
 * default, so subclasses override only what they need, and getApplication returns null until
 * setApplication is called.
 */
package com.quaralia.plugin.application;

import android.app.Application;
import android.content.res.Configuration;

/**
 * 组件的生命周期入口，由PluginApplication按plugin_provider加载并转发应用生命周期
 */
public abstract class PluginProvider {
    private Application application;

    public void setApplication(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public void onCreate() {
    }

    public void onTerminate() {
    }

    public void onLowMemory() {
    }

    public void onTrimMemory(int level) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }
}
