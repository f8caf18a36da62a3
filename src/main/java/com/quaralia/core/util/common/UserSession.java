/*
 * Keeps the signed-in state as string entries in ConfigStore under fixed keys, so the values are
 * not held in the singleton itself. The login flag, token, user JSON, enabled module list and
 * server addresses are each read and written separately. clearLoginState resets the flag and the
 * token but keeps user info, and logout also wipes user info.
 */
package com.quaralia.core.util.common;

import android.text.TextUtils;

import com.quaralia.app.R;
import com.quaralia.core.application.AppManager;
import com.quaralia.core.config.ConfigStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前用户会话：登录状态、用户信息、token及服务地址，保存在ConfigStore中
 */
public class UserSession {
    private static final String KEY_LOGIN = "frm_is_login";
    private static final String KEY_USER_INFO = "frm_user_info";
    private static final String KEY_TOKEN = "frm_token";
    private static final String KEY_PLATFORM_URL = "frm_platform_url";
    private static final String KEY_BUSINESS_URL = "frm_business_rest_url";
    private static final String KEY_MODULES = "frm_modules";

    private static UserSession instance;

    public static synchronized UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    public boolean isLogin() {
        // Only the exact value "1" counts as logged in.
        return "1".equals(ConfigStore.get(KEY_LOGIN));
    }

    public void setLoggedIn(boolean login) {
        ConfigStore.put(KEY_LOGIN, login ? "1" : "0");
    }

    public void setLoginRequired(boolean required) {
        ConfigStore.put("frm_login_required", required ? "1" : "0");
    }

    public String getToken() {
        return ConfigStore.get(KEY_TOKEN);
    }

    public void setToken(String token) {
        ConfigStore.put(KEY_TOKEN, token);
    }

    public JSONObject getUserInfo() {
        try {
            // An empty entry or unparsable text yields an empty object instead of an exception.
            return new JSONObject(TextUtils.isEmpty(ConfigStore.get(KEY_USER_INFO)) ? "{}" : ConfigStore.get(KEY_USER_INFO));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public void setUserInfo(String userInfo) {
        ConfigStore.put(KEY_USER_INFO, userInfo);
    }

    /**
     * 已启用的组件（模块），逗号分隔保存；name 可用 "a|b" 表示其中任一
     */
    public boolean isPluginEnabled(String name) {
        // Commas on both ends make each entry match as a whole: with modules "im,mail", "mail|cal"
        // finds ",mail," and returns true, while "ma" matches nothing.
        String modules = "," + ConfigStore.get(KEY_MODULES) + ",";
        for (String one : name.split("\\|")) {
            if (modules.contains("," + one + ",")) {
                return true;
            }
        }
        return false;
    }

    public void setEnabledPlugins(String commaList) {
        ConfigStore.put(KEY_MODULES, commaList);
    }

    public String getAppGuid() {
        return AppManager.getContext().getString(R.string.app_guid);
    }

    /**
     * 平台地址：设置中的地址优先，否则取资源 platform_url；以 / 结尾
     */
    public String getPlatformUrl() {
        String url = ConfigStore.get(KEY_PLATFORM_URL);
        if (TextUtils.isEmpty(url)) {
            url = AppManager.getContext().getString(R.string.platform_url);
        }
        return url.endsWith("/") ? url : url + "/";
    }

    public void setPlatformUrl(String url) {
        ConfigStore.put(KEY_PLATFORM_URL, url);
    }

    public String getEmpBaseUrl() {
        String url = ConfigStore.get(KEY_BUSINESS_URL);
        // A stored business address is returned unchanged with no slash added; only the fallback
        // to the platform address is normalized.
        return TextUtils.isEmpty(url) ? getPlatformUrl() : url;
    }

    public void setBusinessRestUrl(String url) {
        ConfigStore.put(KEY_BUSINESS_URL, url);
    }

    public void clearLoginState() {
        setLoggedIn(false);
        // The token is set to an empty string rather than removed.
        setToken("");
    }

    public void logout() {
        clearLoginState();
        setUserInfo("");
    }
}
