/*
 * Declares the login roles: the View shows the last login id and the success or failure result,
 * the Presenter starts, runs and cancels a login, and the Model keeps the last id and login state
 * and makes the token, user-info, personal-config and save requests.
 */
package com.quaralia.app.contract;

import android.content.Context;

import com.google.gson.JsonObject;
import com.quaralia.core.net.ResponseCallback;

import java.util.Map;

/**
 * 登录契约：各登录界面共用一个 View
 */
public interface LoginContract {

    interface View {
        void showLastLoginId(String loginId);

        void onLoginSuccess();

        void onLoginFail(String msg);
    }

    interface Presenter {
        void start();

        /**
         * @param paramMap 额外参数（mshieldsms、verificationcode），可为 null
         */
        void login(String loginId, String password, Map<String, String> paramMap);

        void cancelLogin();

        boolean isLogging();
    }

    /**
     * Every request method returns void, so its result arrives only through the ResponseCallback
     * it is given.
     */
    interface Model {
        String getLastLoginId();

        void clearLoginState();

        void requestToken(Context context, String loginId, String password, Map<String, String> paramMap, ResponseCallback<JsonObject> callback);

        void requestUserInfo(Context context, ResponseCallback<JsonObject> callback);

        /**
         * Takes an untyped ResponseCallback, unlike the other requests, which are typed to
         * JsonObject.
         */
        void requestPersonalConfig(Context context, String loginId, String userGuid, String displayName, ResponseCallback callback);

        void saveLoginInfo(Context context, String loginId, String password, ResponseCallback<JsonObject> callback);

        void cancelRequest();
    }
}
