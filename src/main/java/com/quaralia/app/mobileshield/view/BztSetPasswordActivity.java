/*
 * Screen for choosing a first login password. After local checks it encrypts the entry and sends
 * it through BztApiCall.editPassWord with an empty old password; on success it stores the
 * IsShowPassword flag, returns RESULT_OK and closes. Skipping stores the same flag without setting
 * a result. The intent extras decide whether skipping is offered and what the back key does.
 */
package com.quaralia.app.mobileshield.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.quaralia.app.R;
import com.quaralia.app.mobileshield.restapi.BztApiCall;
import com.quaralia.app.mobileshield.utils.BztConfigKeys;
import com.quaralia.core.application.AppManager;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.security.EncryptUtil;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.toast.ToastHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * 首次登录设置登录密码（mcert/app/user/modifypwd，settype "0"：无原密码）。
 * extras："show" 为 "1" 时强制设置（不能跳过）；"isexitapp" 为 "1" 时返回键退出应用。
 * 设置成功或跳过后记下 IsShowPassword=1，本次登录不再提示。
 */
public class BztSetPasswordActivity extends FrmBaseActivity implements View.OnClickListener {
    EditText etNewpassword;
    EditText etConfirmnewpassword;
    View btnConfirm;
    View tvSkip;
    /**
     * Read once in onCreate; onBackPressed compares it with "1".
     */
    private String isExitApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.bztsetpasswordactivity);
        pageControl.getNbBar().setTitle(getString(R.string.setpwd_title));
        isExitApp = getIntent().getStringExtra("isexitapp");

        etNewpassword = findViewById(R.id.et_newpassword);
        etConfirmnewpassword = findViewById(R.id.et_confirmnewpassword);
        btnConfirm = findViewById(R.id.btn_confirm);
        tvSkip = findViewById(R.id.tv_skip);
        btnConfirm.setOnClickListener(this);
        tvSkip.setOnClickListener(this);
        // An extra "show" equal to "1" hides the skip link; any other value, including an absent
        // one, shows it.
        tvSkip.setVisibility("1".equals(getIntent().getStringExtra("show")) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v == tvSkip) {
            // Skipping sets no result, so the caller receives the default canceled result.
            ConfigStore.put(BztConfigKeys.IsShowPassword, "1");
            finish();
        } else if (v == btnConfirm) {
            String newPwd = etNewpassword.getText().toString();
            // The empty check runs before the match test, so two empty boxes report the empty
            // message, not a mismatch.
            if (TextUtils.isEmpty(newPwd)) {
                ToastHelper.show(getContext(), getString(R.string.setpwd_empty));
                return;
            }
            if (!newPwd.equals(etConfirmnewpassword.getText().toString())) {
                ToastHelper.show(getContext(), getString(R.string.setpwd_not_same));
                return;
            }
            showLoading();
            // Only the encrypted form is sent; the old password is empty because settype "0" needs
            // none.
            new SimpleRequest(getActivity(), BztApiCall.editPassWord("0", "", EncryptUtil.encrypt(newPwd)), new ResponseCallback<JsonElement>() {
                @Override
                public void onResponse(JsonElement data) {
                    hideLoading();
                    ConfigStore.put(BztConfigKeys.IsShowPassword, "1");
                    ToastHelper.show(getContext(), getString(R.string.setpwd_success));
                    setResult(Activity.RESULT_OK);
                    finish();
                }

                @Override
                public void onFailure(int code, String msg, JsonObject errorData) {
                    // The page stays open with the entries kept so the user can retry, and the
                    // flag is not stored.
                    hideLoading();
                    ToastHelper.show(getContext(), msg);
                }
            }).call();
        }
    }

    @Override
    public void onBackPressed() {
        if ("1".equals(isExitApp)) {
            // Closes all activities instead of returning to a previous page.
            AppManager.getInstance().finishAll(getContext());
        } else {
            super.onBackPressed();
        }
    }
}
