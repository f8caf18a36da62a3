/*
 * An application base that finds plugin provider classes, creates one instance of each and
 * forwards application lifecycle events to them. onCreate lets the superclass start first. Then,
 * if shouldInitialize allows, it reads class names from the plugin_provider string array resource.
 * It registers each class whose direct superclass is PluginProvider, instantiates it with its
 * no-argument constructor and gives it this application before calling its onCreate. The later
 * lifecycle callbacks call the superclass first, then each plugin that was created, skipping any
 * that failed.
 */
package com.quaralia.plugin.application;

import android.content.res.Configuration;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.util.reflect.ResManager;

import java.util.ArrayList;

/**
 * 在组件使用中，需要继承PluginApplication，以便初始化组件
 */
public abstract class PluginApplication extends FrmApplication {
    /**
     * Kept in registration order; null until the first registration, which is why every loop
     * checks it.
     */
    private ArrayList<PluginHolder> plugins;

    @CallSuper
    @Override
    public void onCreate() {
        super.onCreate();
        // When this returns false, no plugin is loaded, and the later lifecycle callbacks find the
        // list null and do nothing.
        if (!shouldInitialize()) {
            return;
        }
        // Must run before initPlugins, which only instantiates classes already in the list.
        loadPluginProviders();
        initPlugins();
        if (plugins != null && plugins.size() > 0) {
            for (PluginHolder holder : plugins) {
                if (holder == null || holder.module == null)
                    continue;
                holder.module.onCreate();
            }
        }
    }

    protected void loadPluginProviders() {
        // A non-positive id is treated as an absent array, so no provider is loaded from
        // resources.
        int pluginIdByName = ResManager.getResourseIdByName("array", "plugin_provider");
        if (pluginIdByName > 0) {
            String[] pluginClassNames = getResources().getStringArray(pluginIdByName);
            for (String pluginClassName : pluginClassNames) {
                if (TextUtils.isEmpty(pluginClassName)) {
                    continue;
                }
                Class pluginClass;
                try {
                    pluginClass = Class.forName(pluginClassName);
                    // Only direct subclasses qualify: a class that extends a subclass of
                    // PluginProvider is skipped. Names that fail to load are printed and skipped.
                    if (pluginClass != null && pluginClass.getSuperclass() == PluginProvider.class) {
                        registerPlugin(pluginClass);
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 注册组件
     *
     * @param pluginClass pluginClass class
     */
    protected void registerPlugin(@NonNull Class<? extends PluginProvider> pluginClass) {
        if (plugins == null) {
            plugins = new ArrayList<>();
        }
        // Duplicates are detected by class name and the first entry is kept; a name listed twice
        // in the array registers once.
        if (plugins.size() > 0) {
            for (PluginHolder holder : plugins) {
                if (pluginClass.getName().equals(holder.pluginClass.getName()))
                    return;
            }
        }
        PluginHolder pluginHolder = new PluginHolder(pluginClass);
        plugins.add(pluginHolder);
    }

    /**
     * 初始化组件
     */
    private void initPlugins() {
        if (plugins != null && plugins.size() > 0) {
            for (PluginHolder holder : plugins) {
                if (holder == null)
                    continue;
                try {
                    // This needs an accessible no-argument constructor; an instantiation or access
                    // error leaves module null, and that holder is skipped from then on.
                    holder.module = holder.pluginClass.newInstance();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                if (holder.module == null) {
                    continue;
                }
                // The application is set before any plugin callback, so a plugin can use it from
                // its onCreate onward.
                holder.module.setApplication(this);
            }
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (plugins != null && plugins.size() > 0) {
            for (PluginHolder holder : plugins) {
                if (holder == null || holder.module == null)
                    continue;
                holder.module.onTerminate();
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (plugins != null && plugins.size() > 0) {
            for (PluginHolder holder : plugins) {
                if (holder == null || holder.module == null)
                    continue;
                holder.module.onLowMemory();
            }
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (plugins != null && plugins.size() > 0) {
            for (PluginHolder holder : plugins) {
                if (holder == null || holder.module == null)
                    continue;
                // The trim level is passed on unchanged.
                holder.module.onTrimMemory(level);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (plugins != null && plugins.size() > 0) {
            for (PluginHolder holder : plugins) {
                if (holder == null || holder.module == null)
                    continue;
                holder.module.onConfigurationChanged(newConfig);
            }
        }
    }

}
