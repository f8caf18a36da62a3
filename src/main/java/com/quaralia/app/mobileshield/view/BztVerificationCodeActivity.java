/*
 * Resets the login password in two chained requests: the typed code is checked first, and only
 * when that succeeds does setPassword send the encrypted new password. Sending a code disables the
 * button and runs a 60-second CountDownTimer that relabels it each second; a failed send ends the
 * countdown at once. The loading indicator shown before the check stays up across both requests
 * and is hidden by whichever step ends the chain. The timer is kept in a field so onDestroy can
 * stop it.
 */
package com.quaralia.app.mobileshield.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.mobileshield.restapi.BztApiCall;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.core.util.security.EncryptUtil;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.toast.ToastHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 验证手机号并设置登录密码（忘记原密码、未设置过密码时）：向本人手机号发短信验证码（sendsmsvcode），
 * 校验（checkvcode）通过后以 settype "2" 设置新密码（modifypwd），成功后返回 RESULT_OK。
 */
public class BztVerificationCodeActivity extends FrmBaseActivity implements View.OnClickListener {
    /** 短信验证码类型：重置密码 */
    private static final String VCODE_TYPE = "RESET_PWD";

    EditText etYzm;
    Button btGetcode;
    EditText etNewpassword;
    EditText etConfirmnewpassword;
    View btnConfirm;
    /**
     * Read from the session user info once in onCreate; it is both displayed and used as the
     * target of the code.
     */
    private String mobile;
    private CountDownTimer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.bztverificationcodeactivity);
        pageControl.getNbBar().setTitle(getString(R.string.vcode_title));
        mobile = UserSession.getInstance().getUserInfo().optString("mobile");

        ((TextView) findViewById(R.id.tv_phone)).setText(getString(R.string.vcode_phone, mobile));
        etYzm = findViewById(R.id.et_yzm);
        btGetcode = findViewById(R.id.bt_getcode);
        etNewpassword = findViewById(R.id.et_newpassword);
        etConfirmnewpassword = findViewById(R.id.et_confirmnewpassword);
        btnConfirm = findViewById(R.id.btn_confirm);
        btGetcode.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btGetcode) {
            sendCode();
        } else if (v == btnConfirm) {
            String code = etYzm.getText().toString();
            // Final so the check callback can pass it to setPassword once the code is accepted.
            final String newPwd = etNewpassword.getText().toString();
            // The checks run in the order code, password, match; the first failure shows its
            // message and nothing is sent.
            if (TextUtils.isEmpty(code)) {
                ToastHelper.show(getContext(), getString(R.string.vcode_empty));
                return;
            }
            if (TextUtils.isEmpty(newPwd)) {
                ToastHelper.show(getContext(), getString(R.string.setpwd_empty));
                return;
            }
            if (!newPwd.equals(etConfirmnewpassword.getText().toString())) {
                ToastHelper.show(getContext(), getString(R.string.setpwd_not_same));
                return;
            }
            showLoading();
            // The same VCODE_TYPE is used here and in sendCode, so both requests name the same
            // code type.
            new SimpleRequest(getActivity(), BztApiCall.checkVcode(VCODE_TYPE, code), new ResponseCallback<JsonElement>() {
                @Override
                public void onResponse(JsonElement data) {
                    // Loading is not hidden here; the callbacks of setPassword hide it.
                    setPassword(newPwd);
                }

                @Override
                public void onFailure(int code, String msg, JsonObject errorData) {
                    hideLoading();
                    ToastHelper.show(getContext(), msg);
                }
            }).call();
        }
    }

    /**
     * 发送验证码，60 秒内不能再次获取；发送失败时马上可以重新获取
     */
    private void sendCode() {
        // The button is disabled and the countdown started before the request goes out, so
        // repeated taps while it is pending cannot send again.
        btGetcode.setEnabled(false);
        timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds by integer division: 59,400 ms left shows 59.
                btGetcode.setText(getString(R.string.vcode_again, millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                btGetcode.setEnabled(true);
                btGetcode.setText(R.string.login_getcode);
            }
        }.start();
        new SimpleRequest(getActivity(), BztApiCall.sendsmsvcode(VCODE_TYPE, mobile), new ResponseCallback<JsonElement>() {
            @Override
            public void onResponse(JsonElement data) {
                ToastHelper.show(getContext(), getString(R.string.vcode_sent));
            }

            @Override
            public void onFailure(int code, String msg, JsonObject errorData) {
                ToastHelper.show(getContext(), msg);
                // cancel stops further ticks, then calling onFinish directly re-enables the button
                // and restores its label without waiting for the 60 seconds.
                timer.cancel();
                timer.onFinish();
            }
        }).call();
    }

    private void setPassword(String newPwd) {
        // settype "2" with an empty old password, sent only after the code check has passed.
        new SimpleRequest(getActivity(), BztApiCall.editPassWord("2", "", EncryptUtil.encrypt(newPwd)), new ResponseCallback<JsonElement>() {
            @Override
            public void onResponse(JsonElement data) {
                hideLoading();
                ToastHelper.show(getContext(), getString(R.string.setpwd_success));
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(int code, String msg, JsonObject errorData) {
                hideLoading();
                ToastHelper.show(getContext(), msg);
            }
        }).call();
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            // The timer is null until the first send; cancelling stops ticks from updating views
            // after the page is destroyed.
            timer.cancel();
        }
        super.onDestroy();
    }
}
