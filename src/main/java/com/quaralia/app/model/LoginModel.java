/*
 * Wraps the login requests: requestToken builds a JSON params string, posts it to frame/token
 * against the session's platform URL, and stores the access token in UserSession before passing
 * the data on. User info and personal config are fetched in the same way. Every request goes
 * through send, which remembers it so cancelRequest can cancel it. Only the login id is persisted,
 * under its own config key.
 */
package com.quaralia.app.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.quaralia.app.contract.LoginContract;
import com.quaralia.app.restapi.LoginApiCall;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.net.NetHelper;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.common.UserSession;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * 登录数据：获取token（密码或短信验证码）、用户信息、个人配置，保存最近登录账号
 */
public class LoginModel implements LoginContract.Model {
    private static final String KEY_LAST_LOGIN_ID = "frm_last_login_id";

    /**
     * Retrofit endpoints that take the whole request as a single form field "params" holding JSON
     * text.
     */
    interface ITokenApi {
        @FormUrlEncoded
        @POST("frame/token")
        Call<ResponseBody> token(@Field("params") String params);

        @FormUrlEncoded
        @POST("frame/personalconfig")
        Call<ResponseBody> personalConfig(@Field("params") String params);
    }

    /**
     * Holds only the most recent request; each send overwrites it, so cancelRequest reaches just
     * that one.
     */
    private Call<ResponseBody> currentCall;

    @Override
    public String getLastLoginId() {
        return ConfigStore.get(KEY_LAST_LOGIN_ID);
    }

    @Override
    public void clearLoginState() {
        UserSession.getInstance().clearLoginState();
    }

    /**
     * paramMap 中 mshieldsms=1 时以 verificationcode 验证码登录，否则为密码登录
     */
    @Override
    public void requestToken(Context context, String loginId, String password, Map<String, String> paramMap,
                             final ResponseCallback<JsonObject> callback) {
        JsonObject params = new JsonObject();
        params.addProperty("loginid", loginId);
        params.addProperty("password", password);
        if (paramMap != null) {
            // These entries are added after loginid and password, so a map entry with either key
            // replaces that value.
            for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                params.addProperty(entry.getKey(), entry.getValue());
            }
        }
        ITokenApi api = createApi();
        send(context, api == null ? null : api.token(params.toString()), new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                // A missing or empty access_token counts as a failure with code -1 and a null
                // message, and nothing is stored.
                String token = data != null && data.has("access_token") ? data.get("access_token").getAsString() : "";
                if (TextUtils.isEmpty(token)) {
                    callback.onFailure(-1, null, data);
                    return;
                }
                // Stored before the caller's callback runs, so the token is already in the session
                // when the caller continues.
                UserSession.getInstance().setToken(token);
                callback.onResponse(data);
            }

            @Override
            public void onFailure(int code, String message, JsonObject errorData) {
                callback.onFailure(code, message, errorData);
            }
        });
    }

    @Override
    public void requestUserInfo(Context context, ResponseCallback<JsonObject> callback) {
        send(context, LoginApiCall.getUserInfo(), callback);
    }

    @Override
    public void requestPersonalConfig(Context context, String loginId, String userGuid, String displayName, ResponseCallback callback) {
        JsonObject params = new JsonObject();
        params.addProperty("loginid", loginId);
        params.addProperty("userguid", userGuid);
        params.addProperty("displayname", displayName);
        ITokenApi api = createApi();
        // Uses the same params-as-JSON form as requestToken, posted to frame/personalconfig.
        send(context, api == null ? null : api.personalConfig(params.toString()), callback);
    }

    /**
     * 只保存账号，不保存密码
     */
    @Override
    public void saveLoginInfo(Context context, String loginId, String password, ResponseCallback<JsonObject> callback) {
        ConfigStore.put(KEY_LAST_LOGIN_ID, loginId);
        // Answers at once, on the calling thread, with an empty object; the password argument is
        // ignored.
        callback.onResponse(new JsonObject());
    }

    @Override
    public void cancelRequest() {
        if (currentCall != null) {
            currentCall.cancel();
        }
    }

    private ITokenApi createApi() {
        // Built on each call, so it uses whatever platform URL the session holds at that moment.
        return (ITokenApi) NetHelper.createApi(UserSession.getInstance().getPlatformUrl(), ITokenApi.class);
    }

    /**
     * 发送请求并记下当前请求，便于取消；取消后以“登录已取消”回调失败
     */
    @SuppressWarnings("unchecked")
    private void send(Context context, final Call<ResponseBody> call, final ResponseCallback callback) {
        currentCall = call;
        new SimpleRequest(context, call, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                callback.onResponse(data);
            }

            @Override
            public void onFailure(int code, String message, JsonObject errorData) {
                // A cancelled call reports the fixed cancel message instead of the original one;
                // other failures pass through unchanged.
                callback.onFailure(code, call != null && call.isCanceled() ? "登录已取消" : message, errorData);
            }
        }).call();
    }
}
