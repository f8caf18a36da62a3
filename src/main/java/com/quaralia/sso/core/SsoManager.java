/*
 * Creates one shared instance lazily under the class lock, and hands the single sign-on token to
 * ConfigStore under "sso_token".
 */
package com.quaralia.sso.core;

import com.quaralia.core.config.ConfigStore;

/**
 * 单点登录token
 */
public class SsoManager {
    private static SsoManager instance;

    public static synchronized SsoManager getInstance() {
        if (instance == null) {
            instance = new SsoManager();
        }
        return instance;
    }

    public void setToken(String token) {
        // A null token is stored as an empty string.
        ConfigStore.put("sso_token", token == null ? "" : token);
    }
}
