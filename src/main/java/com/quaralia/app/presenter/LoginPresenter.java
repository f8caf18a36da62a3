/*
 * Runs the login flow for a login page as a chain of nested asynchronous requests: token, then
 * user profile, then personal configuration, then saving the login details. Each step starts only
 * from the previous step's success callback. A failure at any step ends the chain with
 * view.onLoginFail. The isLoggingIn flag is raised when login begins and lowered on every path
 * that reaches the view, so isLogging tells callers whether an attempt is still running.
 */
package com.quaralia.app.presenter;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.quaralia.app.contract.LoginContract;
import com.quaralia.app.model.LoginModel;
import com.quaralia.app.util.UpdateChecker;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.ui.baseactivity.control.PageControl;
import com.google.gson.JsonObject;

import java.util.Map;

import org.json.JSONObject;

public class LoginPresenter implements LoginContract.Presenter {
    private PageControl control;
    private LoginContract.View view;
    private LoginContract.Model model;

    public LoginPresenter(PageControl control, LoginContract.View view) {
        this.control = control;
        this.view = view;
        model = new LoginModel();
    }

    @Override
    public void start() {
        // The update check runs only when the launching intent carries needCheckUpdate set to
        // true. It is then forced, and nothing is shown when no update exists.
        if (control.getActivity().getIntent().getBooleanExtra("needCheckUpdate", false)) {
            UpdateChecker updateChecker = new UpdateChecker(control);
            updateChecker.setForceCheck(true);
            updateChecker.setShowNoUpdateTip(false);
            updateChecker.checkUpdate();
        }
        view.showLastLoginId(model.getLastLoginId());
    }

    @Override
    public void login(final String loginId, final String password, final Map<String, String> paramMap) {
        // Set before any request so that isLogging reports true while the chain below is
        // outstanding. Each callback branch that reaches the view resets it.
        isLoggingIn = true;
        model.clearLoginState();
        model.requestToken(control.getContext(), loginId, password, paramMap, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                model.requestUserInfo(control.getContext(), new ResponseCallback<JsonObject>() {
                    @Override
                    public void onResponse(JsonObject userBaseInfo) {
                        if (userBaseInfo != null) {
                            // When the plugin named qim|fastmsg is enabled, the profile must carry
                            // a non-empty sequenceid. A missing key or an empty value fails the
                            // login with a fixed message, and nothing is stored in the session.
                            if (UserSession.getInstance().isPluginEnabled("qim|fastmsg")) {
                                if (!userBaseInfo.has("sequenceid") || TextUtils.isEmpty(userBaseInfo.get("sequenceid").getAsString())) {
                                    isLoggingIn = false;
                                    view.onLoginFail("缺少即时通讯id");
                                    return;
                                }
                            }
                            // Stores the raw profile JSON in the session and its roletype under
                            // ejs_roleType. The configuration request below reads loginid,
                            // userguid and displayname back from the session, and optString yields
                            // empty strings for absent keys.
                            UserSession.getInstance().setUserInfo(userBaseInfo.toString());
                            ConfigStore.put("ejs_roleType", userBaseInfo.get("roletype").getAsString());
                            //登录后获取用户配置
                            final JSONObject userInfo = UserSession.getInstance().getUserInfo();
                            model.requestPersonalConfig(control.getContext(), userInfo.optString("loginid"), userInfo.optString("userguid"),
                                    userInfo.optString("displayname"), new ResponseCallback() {
                                        @Override
                                        public void onResponse(Object personalConfigData) {
                                            // The username and password captured by the outer
                                            // method are saved here. Only this call's success
                                            // reports onLoginSuccess.
                                            model.saveLoginInfo(control.getContext(), loginId, password, new ResponseCallback<JsonObject>() {
                                                @Override
                                                public void onResponse(JsonObject data) {
                                                    isLoggingIn = false;
                                                    view.onLoginSuccess();
                                                }

                                                @Override
                                                public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject error) {
                                                    isLoggingIn = false;
                                                    view.onLoginFail(errorMessage);
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject error) {
                                            isLoggingIn = false;
                                            view.onLoginFail(errorMessage);
                                        }
                                    });
                        } else {
                            isLoggingIn = false;
                            // A null profile counts as a failure and is reported with a null
                            // message.
                            view.onLoginFail(null);
                        }

                    }

                    @Override
                    public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject error) {
                        isLoggingIn = false;
                        view.onLoginFail(errorMessage);
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, @Nullable String errorMessage, @Nullable JsonObject error) {
                isLoggingIn = false;
                view.onLoginFail(errorMessage);
            }
        });
    }

    @Override
    public void cancelLogin() {
        model.cancelRequest();
    }

    /**
     * A field rather than a local because the anonymous callbacks update it after login() has
     * already returned.
     */
    private boolean isLoggingIn = false;

    @Override
    public boolean isLogging() {
        return isLoggingIn;
    }
}
