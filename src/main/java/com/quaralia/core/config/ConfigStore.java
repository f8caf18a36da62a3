/*
 * Keeps string settings in one private SharedPreferences file, reached through the application
 * context from AppManager. get never returns null: a missing key reads back as an empty string.
 * Writes use commit, so put and remove finish writing before they return.
 */
package com.quaralia.core.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.quaralia.core.application.AppManager;

/**
 * 应用配置存储（SharedPreferences），未保存的键读出为空字符串
 */
public class ConfigStore {
    private static final String NAME = "frm_config";

    private static SharedPreferences prefs() {
        return AppManager.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String get(String key) {
        String value = prefs().getString(key, "");
        return value == null ? "" : value;
    }

    public static void put(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).commit();
    }
}
