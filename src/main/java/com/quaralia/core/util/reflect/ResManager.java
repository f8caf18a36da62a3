/*
 * Resolves resource ids by type and name.
 */
package com.quaralia.core.util.reflect;

import com.quaralia.core.application.AppManager;

/**
 * 按名称取应用资源 id
 */
public class ResManager {
    private static final String PACKAGE = "com.quaralia.app";

    /**
     * 按类型和名称取资源 id，资源不存在时返回 0
     */
    public static int getResourseIdByName(String type, String name) {
        // The package is fixed, so the lookup does not depend on the context's own package name;
        // no match gives 0.
        return AppManager.getContext().getResources().getIdentifier(name, type, PACKAGE);
    }

    public static int getStringInt(String name) {
        return getResourseIdByName("string", name);
    }

    public static int getMipmapInt(String name) {
        return getResourseIdByName("mipmap", name);
    }
}
