/*
 * Lets the user change the login password through three password fields with show/hide toggles, a
 * submit button and a forgot-password link, all routed through onViewClicked. Submitting checks
 * the inputs locally and sends the encrypted old and new passwords. On success it starts
 * BztLoginActivity, finishes open activities through AppManager and posts a sticky MessageEvent of
 * type 20200226, which BztLoginActivity answers by opening BztPswLoginActivity. The
 * forgot-password screen is started for a result, and an OK result closes this screen with OK too.
 */
package com.quaralia.app.mobileshield.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import retrofit2.Call;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.R;
import com.quaralia.app.mobileshield.restapi.BztApiCall;
import com.quaralia.core.application.AppManager;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.core.util.security.EncryptUtil;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.toast.ToastHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

public class BztEditPasswordActivity extends FrmBaseActivity {
	@BindView(R.id.et_password)
	EditText etPassword;
	@BindView(R.id.et_newpassword)
	EditText etNewpassword;
	@BindView(R.id.et_confirmnewpassword)
	EditText etConfirmnewpassword;
	@BindView(R.id.iv_showpwd)
	ImageView ivShowpwd;
	@BindView(R.id.iv_showpwd2)
	ImageView ivShowpwd2;
	@BindView(R.id.iv_showpwd3)
	ImageView ivShowpwd3;

	/**
	 * Request code for the forgot-password launch, matched again in onActivityResult.
	 */
	public int recode = 9999;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.bzteditpasswordactivity);
		pageControl.getNbBar().setTitle("修改登录密码");
	}


	@OnClick({R.id.iv_showpwd, R.id.iv_showpwd2, R.id.iv_showpwd3, R.id.btn_login, R.id.tv_forgotpassword})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.iv_showpwd:
				onClickShowPwd(etPassword, ivShowpwd);
				break;
			case R.id.iv_showpwd2:
				onClickShowPwd(etNewpassword, ivShowpwd2);
				break;
			case R.id.iv_showpwd3:
				onClickShowPwd(etConfirmnewpassword, ivShowpwd3);
				break;
			case R.id.btn_login:
				// Checks run in this order and stop at the first failure. For example, old "abc"
				// with new "abc" stops at the equality check. An empty confirm field with a
				// non-empty new password fails the mismatch check, because confirm has no empty
				// check of its own.
				if (TextUtils.isEmpty(etPassword.getText().toString())) {
					ToastHelper.show(getContext(), "请输入原密码！");
					return;
				}
				if (TextUtils.isEmpty(etNewpassword.getText().toString())) {
					ToastHelper.show(getContext(), "请输入新密码！");
					return;
				}
				if (etPassword.getText().toString().equals(etNewpassword.getText().toString())) {
					ToastHelper.show(getContext(), "新密码不能和原密码相同！");
					return;
				}
				if (!etNewpassword.getText().toString().equals(etConfirmnewpassword.getText().toString())) {
					ToastHelper.show(getContext(), "2次密码输入不一致！");
					return;
				}
				// Both callbacks below hide this loading indicator.
				showLoading();
				// Only the old and new passwords are sent, each through EncryptUtil.encrypt, after
				// the constant "1". The confirm field is compared locally only.
				Call<ResponseBody> editPassWord = BztApiCall
						.editPassWord("1", EncryptUtil.encrypt(etPassword.getText().toString()), EncryptUtil.encrypt(etNewpassword.getText().toString()));
				new SimpleRequest(pageControl.getActivity(), editPassWord, new ResponseCallback<JsonElement>() {

					@Override
					public void onResponse(JsonElement data) {
						hideLoading();
						Intent intent = new Intent(getContext(), BztLoginActivity.class);
						startActivity(intent);
						// finishAll runs before the event is posted. The event is sticky, so the
						// login screen started just above still receives it when it registers
						// later.
						AppManager.getInstance().finishAll(getContext());
						MessageEvent event = new MessageEvent(20200226);
						EventBus.getDefault().postSticky(event);
					}

					@Override
					public void onFailure(int code, String msg, JsonObject errorData) {
						hideLoading();
						// The server message is shown and the screen stays open for another try.
						ToastHelper.show(BztEditPasswordActivity.this.getActivity(), msg);
					}
				}).call();
				break;
			case R.id.tv_forgotpassword:
				Intent intent = new Intent(getContext(), BztVerificationCodeActivity.class);
				intent.putExtra("isexitapp", "0");
				startActivityForResult(intent, recode);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result from the forgot-password flow is passed up to this screen's caller and the
		// screen closes; any other result leaves it open.
		if (recode == requestCode && resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		}

	}

	/**
	 * Toggles one field between visible and masked text and swaps the eye icon to match. Any input
	 * type other than the plain visible-password value counts as masked, so a tap on such a field
	 * reveals it.
	 */
	public void onClickShowPwd(EditText et, ImageView iv) {
		if (et.getInputType() != InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) // 显示密码
		{
			et.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			iv.setImageResource(R.mipmap.img_open_eyes_btn);
		} else {
			et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); // 隐藏密码
			iv.setImageResource(R.mipmap.img_close_eyes_btn);
		}
		// Puts the cursor back at the end of the text after the type change.
		Editable etable = et.getText();
		Selection.setSelection(etable, etable.length());
	}
}
