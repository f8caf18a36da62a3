package com.quaralia.app.view;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;

import com.quaralia.app.R;
import com.quaralia.app.contract.LoginContract;
import com.quaralia.app.presenter.LoginPresenter;
import com.quaralia.app.restapi.LoginApiCall;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.keyboard.KeyboardUtil;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.toast.ToastHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * 登录——密码
 */
public class MSDTextLoginPasswordActivity extends FrmBaseActivity implements LoginContract.View {

    @BindView(R.id.et_pwd1)
    EditText etPwd1;

    @BindView(R.id.et_pwd2)
    EditText etPwd2;

    @BindView(R.id.et_pwd3)
    EditText etPwd3;

    @BindView(R.id.et_pwd4)
    EditText etPwd4;

    @BindView(R.id.tv_info)
    TextView tvInfo;

    List<EditText> pwdInputs;

    private LoginContract.Presenter presenter;

    String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pwdInputs = new ArrayList<>();
        pwdInputs.add(etPwd1);
        pwdInputs.add(etPwd2);
        pwdInputs.add(etPwd3);
        pwdInputs.add(etPwd4);

        setLayout(R.layout.msdtextloginpasswordactivity);

        phone = getIntent().getExtras().getString("phone");
        sendSmsCode();

        String info = "我们已向 " + phone + " 发送验证码短信，请查看短信并输入验证码";
        tvInfo.setText(info);

        presenter = new LoginPresenter(pageControl, this);
        presenter.start();

        etPwd1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    etPwd2.setFocusable(true);
                    etPwd2.setFocusableInTouchMode(true);
                    etPwd2.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etPwd2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    etPwd3.setFocusable(true);
                    etPwd3.setFocusableInTouchMode(true);
                    etPwd3.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etPwd3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    etPwd4.setFocusable(true);
                    etPwd4.setFocusableInTouchMode(true);
                    etPwd4.requestFocus();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etPwd4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    submitLogin();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    public void sendSmsCode() {
        Call<ResponseBody> call = LoginApiCall.postSendSMSCode(phone);
        SimpleRequest request = new SimpleRequest(pageControl.getContext(), call, new ResponseCallback<JsonElement>() {
            @Override
            public void onResponse(JsonElement result) {

            }

            @Override
            public void onFailure(int code, String msg, JsonObject json) {
                ToastHelper.show(getActivity(), msg);
            }
        });
        request.call();
    }

    public void submitLogin() {
        showLoading(getString(R.string.login_ing));
        if (!presenter.isLogging()) {
            Map<String, String> params = new HashMap<>();
            params.put("mshieldsms", "1");
            params.put("verificationcode", etPwd1.getText().toString() + etPwd2.getText().toString() + etPwd3.getText().toString() + etPwd4.getText().toString());
            presenter.login(phone, etPwd1.getText().toString() + etPwd2.getText().toString() + etPwd3.getText().toString() + etPwd4.getText().toString(), params);
        }
    }

    @Override
    public void onLoginFail(String msg) {
        hideLoading();
        etPwd1.setText("");
        etPwd2.setText("");
        etPwd3.setText("");
        etPwd4.setText("");
        etPwd1.setFocusable(true);
        etPwd1.setFocusableInTouchMode(true);
        etPwd1.requestFocus();
        if (!isFinishing()) {
            toast(TextUtils.isEmpty(msg) ? getString(R.string.login_fail) : msg);
        }
    }

    @Override
    public void showLastLoginId(String id) {

    }

    @Override
    public void onLoginSuccess() {
        hideLoading();
        KeyboardUtil.hideKeyboard(etPwd4);
        UserSession.getInstance().setLoggedIn(true);
        MainActivity.go(getContext(), true);
    }
}
