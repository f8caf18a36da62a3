/*
 * Runs the password login screen: it reads a login id and password, checks the id against a
 * mobile-number pattern, and passes both to a LoginPresenter. Along with them it sends a map whose
 * mshieldsms is 0 and whose verificationcode is empty. The presenter replies through onLoginFail
 * or onLoginSuccess. Success records the id in a comma-separated ConfigStore list, marks the
 * session as logged in and opens MainActivity. The id travels in the extra bztloginid both ways:
 * it can arrive in the starting intent to prefill the field, and it is returned with RESULT_OK
 * when the user taps the bottom link or presses back.
 */
package com.quaralia.app.mobileshield.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.R;
import com.quaralia.app.contract.LoginContract;
import com.quaralia.app.presenter.LoginPresenter;
import com.quaralia.app.util.LaunchHelper;
import com.quaralia.app.view.MainActivity;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.core.util.keyboard.KeyboardUtil;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.toast.ToastHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录界面
 */
public class BztPswLoginActivity extends FrmBaseActivity implements LoginContract.View {


    @BindView(R.id.et_loginid)
    EditText etLoginid;
    @BindView(R.id.et_pwd)
    EditText etPwd;
    @BindView(R.id.btn_login)
    Button btnLogin;
    @BindView(R.id.tv_secret)
    TextView tvSecret;
    @BindView(R.id.iv_verification_code)
    ImageView ivVerificationCode;
    /**
     * iv_showpwd : 点击显示密码
     */
    @BindView(R.id.iv_showpwd)
    ImageView ivShowPwd;

    private LoginContract.Presenter presenter;

    @Override
    protected boolean enableSlidClose() {
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayout(R.layout.bztpswloginactivity);
        pageControl.getNbBar().hide();
        // The extra is read with get and toString, so a value of any type is accepted, but it must
        // be non-null or toString throws.
        if (getIntent().hasExtra("bztloginid")) {
            etLoginid.setText(getIntent().getExtras().get("bztloginid").toString());
        }

        // initView runs after setLayout has provided the bound views and before the presenter is
        // created.
        initView();

        presenter = new LoginPresenter(pageControl, this);
        presenter.start();
    }


    public void initView() {
        // Characters 8 to 13 of the hint (end index 14 is exclusive) get a text style, so the
        // string resource must be at least 14 characters long or setSpan throws.
        SpannableString spannableStringSecret = new SpannableString(getString(R.string.login_secret_hint));
        // A stored colour value of exactly red picks the new-year styles for the hint span, the
        // login button and the verification-code image; any other value, including none, uses the
        // default ones.
        if ("red".equals(ConfigStore.get(LaunchHelper.customerImageColorKey))) {
            spannableStringSecret.setSpan(new TextAppearanceSpan(getContext(), R.style.loginSecretTextStyleNewYear), 8, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            btnLogin.setBackground(getResources().getDrawable(R.color.new_year_text_color));
            ivVerificationCode.setBackground(getResources().getDrawable(R.mipmap.img_verification_code_new_year_btn));
        } else {
            spannableStringSecret.setSpan(new TextAppearanceSpan(getContext(), R.style.loginSecretTextStyle), 8, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            btnLogin.setBackground(getResources().getDrawable(R.color.text_color));
            ivVerificationCode.setBackground(getResources().getDrawable(R.mipmap.img_verification_code_btn));
        }
        tvSecret.setText(spannableStringSecret, TextView.BufferType.SPANNABLE);

    }

    @OnClick({R.id.btn_login, R.id.tv_secret, R.id.iv_showpwd, R.id.ll_bottom})
    public void onViewClicked(View view) {

        switch (view.getId()) {
            case R.id.btn_login:
                onClickLogin();
                break;
            case R.id.tv_secret:
                // Opens the URL stored under secret_url in the app's web loader.
                EJSWebLoader.go(getContext(), ConfigStore.get("secret_url"));
                break;
            case R.id.iv_showpwd:
                onClickShowPwd();
                break;
            // Returns the id currently typed, untrimmed, to the caller with RESULT_OK and closes
            // the screen, matching what the back key does in onKeyDown.
            case R.id.ll_bottom:
                Intent intent = new Intent();
                //把返回数据存入Intent
                intent.putExtra("bztloginid", etLoginid.getText().toString());
                //设置返回数据
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    public void onClickLogin() {

        // The id is trimmed and lower-cased before it is sent, and the phone check below uses the
        // same trimmed id, so " 13812345678" passes.
        String sLoginID = etLoginid.getText().toString().trim().toLowerCase();
        String sPwd = etPwd.getText().toString().trim();

        // The checks run in the order empty id, phone pattern, empty password; the first one that
        // fails shows a toast and stops the login.
        if (TextUtils.isEmpty(sLoginID)) {
            toast(getString(R.string.login_id_empty));
            return;
        }
        if (!isMobileNO(sLoginID)) {
            ToastHelper.show(getContext(), "请输入正确的手机号");
            return;
        }
        if (TextUtils.isEmpty(sPwd)) {
            toast(getString(R.string.login_pwd_empty));
            return;
        }

        // The loading dialog is shown before the isLogging check, so a tap while a login is in
        // progress shows it again without sending a second request.
        showLoading(getString(R.string.login_ing));
        if (!presenter.isLogging()) {
            Map<String, String> mshield = new HashMap<String, String>();
            mshield.put("mshieldsms", "0");
            mshield.put("verificationcode", "");
            presenter.login(sLoginID, sPwd, mshield);
        }
    }

    /**
     * Accepts exactly 11 digits, starting with 1 followed by 3 to 9: 13812345678 passes,
     * 12812345678 fails on its second digit, and 1381234567 fails for having ten digits.
     */
    public boolean isMobileNO(String mobiles) {
        if (TextUtils.isEmpty(mobiles)) return false;
        else
            return mobiles.matches("^(1[3-9])\\d{9}$");
    }

    @Override
    public void onLoginFail(String err) {
        hideLoading();
        // Makes the login button clickable again after a failure.
        btnLogin.setClickable(true);
        // No toast is shown once the activity is finishing, and an empty error text falls back to
        // the login_fail string.
        if (!isFinishing()) {
            toast(TextUtils.isEmpty(err) ? getString(R.string.login_fail) : err);
        }

    }

    @Override
    public void onLoginSuccess() {
        // Adds the id to a comma-separated list in ConfigStore unless it is already there: with
        // logincounts a,b and id c, the list becomes a,b,c. An empty stored string still splits
        // into one empty element, so the first branch runs, and the isEmpty check keeps the result
        // as c rather than ,c.
        String counts = ConfigStore.get("logincounts");
        String[] arr = counts.split(",");
        if (arr.length > 0) {
            boolean listed = false;
            for (int i = 0; i < arr.length; i++) {

                // Compares against the raw field text, not the trimmed, lower-cased id that was
                // sent to the presenter.
                if (arr[i].equals(etLoginid.getText().toString())) {
                    listed = true;
                }
            }
            if (!listed) {
                ConfigStore.put("logincounts", (TextUtils.isEmpty(counts) ? "" : counts + ",") + etLoginid.getText().toString());

            }
        } else {
            ConfigStore.put("logincounts", etLoginid.getText().toString());
        }
        hideLoading();
        // Hides the keyboard from whichever field has focus, using the password field when the id
        // field does not.
        KeyboardUtil.hideKeyboard(etLoginid.hasFocus() ? etLoginid : etPwd);

        // The session flag is set before MainActivity is started.
        UserSession.getInstance().setLoggedIn(true);
        MainActivity.go(getContext(), true);
    }

    @Override
    public void showLastLoginId(String loginId) {

    }

    public void onClickShowPwd() {
        // The check compares against the bare visible-password variation, which is exactly what
        // the first branch sets, so taps alternate between visible and masked.
        if (etPwd.getInputType() != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            etPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            ivShowPwd.setImageResource(R.mipmap.img_open_eyes_btn);
        } else {
            etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            ivShowPwd.setImageResource(R.mipmap.img_close_eyes_btn);
        }
        // Places the cursor at the end of the text after the input type has changed.
        Editable etable = etPwd.getText();
        Selection.setSelection(etable, etable.length());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back returns the typed id with RESULT_OK, like the bottom link; super then handles the
        // key, and other keys pass through unchanged.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            //把返回数据存入Intent
            intent.putExtra("bztloginid", etLoginid.getText().toString());
            //设置返回数据
            setResult(Activity.RESULT_OK, intent);
        }


        return super.onKeyDown(keyCode, event);
    }


}
