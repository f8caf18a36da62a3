/*
 * Handles the phone-number step of login. onCreate loads the layout and prefills the field from
 * the "phoneno" extra that LoginActivity passes. The next button checks the entered number and
 * opens MSDTextLoginPasswordActivity with it as "phone". Back and change-type both just close this
 * screen, returning to the activity below.
 */
package com.quaralia.app.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.R;
import com.quaralia.app.contract.LoginContract;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.toast.ToastHelper;

/**
 *手机号登录界面
 */
public class MSDTextLoginActivity extends FrmBaseActivity implements View.OnClickListener {
	@BindView(R.id.et_loginid)
	EditText etLoginid;
    @BindView(R.id.iv_head)
	ImageView ivHead;
    @BindView(R.id.tv_head)
	TextView tvHead;

    /**
     * The button with id btn_next is stored in the field named btnLogin, and onClick compares
     * against that field.
     */
    @BindView(R.id.btn_next)
	Button btnLogin;
	private LoginContract.Presenter presenter;

	private int headTapCount = 0;
	private Handler tapResetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			headTapCount = 0;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageControl.setToolbarEnabled(false);
		pageControl.setStatusBarEnabled(false);
		pageControl.getNbBar().hide();
		setLayout(R.layout.msdtextloginactivitylayout);
		// The extra is read through toString, so any value type passed under "phoneno" becomes its
		// text.
		if (getIntent().hasExtra("phoneno")){
			etLoginid.setText(getIntent().getExtras().get("phoneno").toString());
		}
	}

	@Override
	public void onClick(View v) {
		if(v == btnLogin)
		{
			login();
		}
	}






	/**
	 * Checks the trimmed, lower-cased id, shows a toast and returns when it is empty, otherwise
	 * shows the loading indicator and queries the presenter.
	 */
	public void login() {
		String loginId = etLoginid.getText().toString().trim().toLowerCase();

		if (TextUtils.isEmpty(loginId)) {
			toast(getString(R.string.login_id_empty));
			return;
		}

		showLoading(getString(R.string.login_ing));
		presenter.isLogging();
	}


	@OnClick({R.id.btn_next, R.id.iv_back, R.id.tv_changelogintype})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.btn_next:

				// Empty input returns silently. Exactly 11 characters moves on, and any other
				// length shows a toast. Length is measured on the untrimmed text, so spaces count.
				if (etLoginid.getText().toString().equals("")) {
					return;
				}
				if (etLoginid.getText().toString().length() == 11) {
					Intent intent = new Intent(this,MSDTextLoginPasswordActivity.class);
					intent.putExtra("phone", etLoginid.getText().toString());
					startActivity(intent);
				} else
				{
					ToastHelper.show(this, "请输入手机号码！");
				}
				break;
			case R.id.iv_back:
                finish();
				break;
			case R.id.tv_changelogintype:
                finish();
				break;
		}
	}
}
