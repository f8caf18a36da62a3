/*
 * Shows the SMS-code login screen. The user enters a mobile number, requests a code and signs in
 * through LoginPresenter, which reports back through showLastLoginId, onLoginFail and
 * onLoginSuccess. onCreate also requests missing runtime permissions, shows the privacy dialog
 * until it is agreed to, unpacks or re-saves bundled data on first run or version change, and
 * loads app configuration into ConfigStore. The screen stays registered with EventBus until
 * onDestroy, so a sticky password-change event opens BztPswLoginActivity. That screen is started
 * for a result, and its bztloginid fills the number field.
 */
package com.quaralia.app.mobileshield.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import retrofit2.Call;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.R;
import com.quaralia.app.contract.LoginContract;
import com.quaralia.app.init.InitJumpHelper;
import com.quaralia.app.mobileshield.restapi.BztApiCall;
import com.quaralia.app.mobileshield.utils.CompressUtil;
import com.quaralia.app.presenter.LoginPresenter;
import com.quaralia.app.restapi.EmpApiCall;
import com.quaralia.app.util.LaunchHelper;
import com.quaralia.app.view.MainActivity;
import com.quaralia.app.widget.dialog.SecretDialog;
import com.quaralia.core.application.AppManager;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.core.util.common.AppUtil;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.core.util.keyboard.KeyboardUtil;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.toast.ToastHelper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BztLoginActivity extends FrmBaseActivity implements LoginContract.View {
	@BindView(R.id.iv_lock)
	ImageView ivLock;
	@BindView(R.id.et_loginid)
	EditText etLoginid;
	@BindView(R.id.et_yzm)
	EditText etYzm;
	@BindView(R.id.bt_getcode)
	Button btGetcode;
	@BindView(R.id.btn_login)
	Button btnLogin;
	@BindView(R.id.tv_secret)
	TextView tvSecret;
	private LoginContract.Presenter presenter;
	/**
	 * Request code for both launches of BztPswLoginActivity, checked in onActivityResult.
	 */
	public static int namerqcode = 9998;
	private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;
	CountDownTimer timer;
	private static final int MY_PERMISSIONS_REQUEST_CALL_CAMERA = 2;
	/**
	 * Counts rapid taps on the app logo. The handler below resets it to zero once a second passes
	 * without a tap.
	 */
	private int clickCount = 0;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			clickCount = 0;
		}
	};
	/**
	 * Permissions wanted at start. setPermission adds only the ones not yet granted to
	 * mPermissionList.
	 */
	String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE};
	List<String> mPermissionList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setLayout(R.layout.bztloginactivity);
		// Registering in onCreate lets EventBus deliver a pending sticky event straight away, on
		// the main thread.
		EventBus.getDefault().register(this);

		pageControl.getNbBar().hide();
		initView();
		this.presenter = new LoginPresenter(pageControl, this);
		this.presenter.start();
		setPermission();

		// The dialog appears on every launch until ConfigStore holds "1" under secretagree.
		if (!"1".equals(ConfigStore.get("secretagree"))) {
			showSecret();
		}
		try{
			//true 第一次安装 false 第n次安装app或者版本更新
			SharedPreferences sp = pageControl.getContext().getSharedPreferences("SHARE_APP_TAG",0);
			Boolean isFirst = sp.getBoolean("FIRSTStart",true);
			if (isFirst){
				// commit writes the flag synchronously, before the data is unpacked.
				sp.edit().putBoolean("FIRSTStart",false).commit();
				Log.i("kkk", "onCreate:第一次安装App " );
				CompressUtil.deCompressExtData(pageControl.getActivity());
			}else{
				Log.i("kkk", "onCreate:第n次打开App " );
			}

			String lastAppVersion = ConfigStore.get("ejs_lastappversion");
			String appversionName = AppUtil.getAppVersion(pageControl.getContext());
			// If the stored version differs from the running one, data is saved again and the
			// version is recorded. lastAppVersion is assumed to be non-null here, and any
			// exception is caught below.
			if(!lastAppVersion.equals(appversionName)){
				CompressUtil.saveDataToExt(AppManager.getInstance().getCurrentActivity());
				ConfigStore.put("ejs_lastappversion",AppUtil.getAppVersion(pageControl.getContext()));
			}

		}catch (Exception e){
			e.printStackTrace();
		}
		//appinit
		Call<ResponseBody> call = EmpApiCall.getAppConfig();
		// When getAppConfig returns null, no configuration request is made.
		if (call != null) {
			new SimpleRequest(call, new ResponseCallback<JsonObject>() {
				@Override
				public void onResponse(JsonObject dataJson) {
					if (dataJson != null && dataJson.has("commonparams")) {
						JsonObject jo = dataJson.get("commonparams").getAsJsonObject();
						// Every key in commonparams is copied into ConfigStore after the switch,
						// including the two handled specially. business-rest-url also goes to
						// UserSession, and a non-empty app-init-jump-url triggers
						// InitJumpHelper.jump. Each value is read as a string.
						for (Map.Entry<String, JsonElement> entry : jo.entrySet()) {
							String key = entry.getKey();
							String value = entry.getValue().getAsString();
							switch (key) {
								case "business-rest-url":
									UserSession.getInstance().setBusinessRestUrl(value);
									break;
								case "app-init-jump-url":
									if (!TextUtils.isEmpty(value)) {
										InitJumpHelper.jump();
									}
									break;
								default:
									break;
							}
							ConfigStore.put(key, value);
						}
						// Stored after the loop, so the platform URL is saved only when
						// commonparams is present.
						ConfigStore.put("key_PlatformURL", UserSession.getInstance().getPlatformUrl());
					}
				}

				// A failed config request changes nothing.
				@Override
				public void onFailure(int statusCode, String message, @Nullable JsonObject errorData) {

				}
			}).call();
		}
	}

	public void initView() {
		SpannableString ss = new SpannableString(getString(R.string.login_secret_hint));//SpannableString是一个字符串，而且字符串是可以选择的字符串，也就是可以操作修改的，还可以直接用于TextView等的显示
		// The "red" value switches the code button, login button, lock image and hint style to the
		// alternate drawables and colors. Any other value uses the default ones.
		if ("red".equals(ConfigStore.get(LaunchHelper.customerImageColorKey))) {
			btGetcode.setBackground(getResources().getDrawable(R.drawable.getcode_new_year_bg));
			btGetcode.setTextColor(getResources().getColor(R.color.new_year_text_color));
			// Styles characters 8 through 13 of the hint; the end index 14 is exclusive. The range
			// is fixed, so it must fit the hint string in resources.
			ss.setSpan(new TextAppearanceSpan(getContext(), R.style.loginSecretTextStyleNewYear), 8, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 需要改变的区域文字
			btnLogin.setBackground(getResources().getDrawable(R.color.new_year_text_color));
			ivLock.setBackground(getResources().getDrawable(R.mipmap.img_lock_new_year_btn));
		} else {
			btGetcode.setBackground(getResources().getDrawable(R.drawable.getcode_bg));
			btGetcode.setTextColor(getResources().getColor(R.color.text_color));
			ss.setSpan(new TextAppearanceSpan(getContext(), R.style.loginSecretTextStyle), 8, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // 需要改变的区域文字
			btnLogin.setBackground(getResources().getDrawable(R.color.text_color));
			ivLock.setBackground(getResources().getDrawable(R.mipmap.img_lock_btn));
		}
		tvSecret.setText(ss, TextView.BufferType.SPANNABLE);
	}

	public void showSecret() {
		new SecretDialog(this).show();
	}

	/**
	 * Accepts only 11-digit numbers. "13812345678" passes, "12812345678" fails on the second digit
	 * and "1381234567" fails on length. Empty or null returns false without matching.
	 */
	public boolean isMobileNO(String mobile) {
		if (TextUtils.isEmpty(mobile)) {
			return false;
		} else {
			//"1[3-9]"代表第1位为数字1、第2位为3～9中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
			String telRegex = "^(1[3-9])\\d{9}$";
			return mobile.matches(telRegex);
		}
	}

	public void sendSMSCode(String phoneNumber) {
		// Sixty seconds, ticking once a second. While it runs the button stays disabled and shows
		// the seconds left; for example, 42500 ms left reads 42s through integer division.
		// onFinish re-enables the button and restores its text.
		timer = new CountDownTimer(60 * 1000, 1000) {
			@Override
			@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
			public void onTick(long millisUntilFinished) {
				btGetcode.setBackground(getContext().getDrawable(R.drawable.getcodeunclick_bg));
				btGetcode.setTextColor(Color.parseColor("#d7d7d7"));
				btGetcode.setEnabled(false);
				btGetcode.setText("重新获取(" + millisUntilFinished / 1000 + "s)");
			}

			@Override
			@SuppressLint("NewApi")
			public void onFinish() {
				btGetcode.setBackground(getDrawable(R.drawable.getcode_bg));
				btGetcode.setTextColor(Color.parseColor("#4162FF"));
				btGetcode.setEnabled(true);
				btGetcode.setText("获取验证码");
			}
		}.start();
		// Focus moves to the code field as soon as the countdown starts.
		etYzm.setFocusable(true);
		etYzm.setFocusableInTouchMode(true);
		etYzm.requestFocus();
		// The phone number is sent with the type "LOGIN_REG".
		Call<ResponseBody> sendsmsvcode = BztApiCall.sendsmsvcode("LOGIN_REG", phoneNumber);
		new SimpleRequest(sendsmsvcode, new ResponseCallback<JsonElement>() {

			@Override
			public void onResponse(JsonElement data) {
				ToastHelper.show(BztLoginActivity.this.getContext(), "验证码已发送至您的手机");
			}

			@Override
			public void onFailure(int code, String msg, JsonObject errorData) {
				ToastHelper.show(BztLoginActivity.this.getActivity(), msg);
			}
		}).call();
	}


	@OnClick({R.id.iv_app_logo, R.id.ll_bottom, R.id.bt_getcode,R.id.btn_login})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.iv_app_logo:
				// Each tap cancels the pending reset and schedules a new one a second later, so
				// only taps less than a second apart keep counting. The tenth tap in a row sees
				// clickCount 9 and toggles ejs_autotest between "1" and "0", with empty counting
				// as off. Later taps in the same run are past 9 and do not toggle again.
				handler.removeMessages(0);
				handler.sendEmptyMessageDelayed(0, 1000);
				if (clickCount == 9) {
					String autotest = ConfigStore.get("ejs_autotest");
					if (TextUtils.isEmpty(autotest) || "0".equals(autotest)) {
						toast("调试模式已开启!");
						ConfigStore.put("ejs_autotest", "1");
					} else {
						toast("调试模式已关闭!");
						ConfigStore.put("ejs_autotest", "0");
					}
				}
				clickCount++;
				break;
			case R.id.ll_bottom:
				Intent intent = new Intent(getContext(), BztPswLoginActivity.class);
				// Passes on the typed number so the password-login screen can prefill it.
				intent.putExtra("bztloginid", etLoginid.getText().toString());
				startActivityForResult(intent, namerqcode);
				break;
			case R.id.bt_getcode:
				if (TextUtils.isEmpty(etLoginid.getText().toString())) {
					ToastHelper.show(getContext(), "请输入手机号");
					return;
				}
				if (!isMobileNO(etLoginid.getText().toString())) {
					ToastHelper.show(getContext(), "请输入正确的手机号");
					return;
				}
				sendSMSCode(etLoginid.getText().toString());
				break;
			case R.id.btn_login:
				// The same number checks as for requesting a code, plus a check that the code is
				// not empty.
				if (TextUtils.isEmpty(etLoginid.getText().toString())) {
					ToastHelper.show(getContext(), "请输入手机号");
					return;
				}
				if (!isMobileNO(etLoginid.getText().toString())) {
					ToastHelper.show(getContext(), "请输入正确的手机号");
					return;
				}
				if(TextUtils.isEmpty(etYzm.getText().toString())){
					ToastHelper.show(getContext(), "请输入验证码");
					return;
				}
				login();
				break;
		}
	}

	public void login() {
		// The loading indicator appears even when the presenter is already logging in. In that
		// case no new request is made, and hiding the indicator is left to the running login's
		// result.
		showLoading(getString(R.string.login_ing));

		if (!presenter.isLogging()) {
			Map<String, String> loginParams = new HashMap<>();
			// The code goes both as the second login argument and in the map under
			// verificationcode, with mshieldsms set to "1".
			loginParams.put("mshieldsms", "1");
			loginParams.put("verificationcode", etYzm.getText().toString());
			this.presenter.login(etLoginid.getText().toString(), etYzm.getText().toString(), loginParams);
		}
	}

	@Override
	public void showLastLoginId(String loginId) {
		if (!TextUtils.isEmpty(loginId)) {
			etLoginid.setText(loginId);
		}
	}

	@Override
	public void onLoginFail(String err) {
		hideLoading();
		// No toast is shown once the screen is closing.
		if (!isFinishing()) {
			toast(TextUtils.isEmpty(err) ? getString(R.string.login_fail) : err);
		}

	}

	@Override
	public void onLoginSuccess() {
		hideLoading();
		KeyboardUtil.hideKeyboard(etYzm);
		// The session is marked logged in before MainActivity is opened.
		UserSession.getInstance().setLoggedIn(true);

		MainActivity.go(getContext(), true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so it no longer updates the button, and unregisters from EventBus to
		// match the register call in onCreate.
		if (timer != null) {
			timer.cancel();
		}
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		if (requestCode == MY_PERMISSIONS_REQUEST_CALL_PHONE) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// 已申请
				ToastHelper.show(this, "权限已申请");
			} else {
				ToastHelper.show(this, "权限已拒绝");
				// Permission Denied 权限已拒绝
			}
		} else if (requestCode == MY_PERMISSIONS_REQUEST_CALL_CAMERA) {
			// Here permissions is the parameter, not the field, so index i pairs each result with
			// its own permission. A toast appears for each denied permission for which Android
			// still allows a rationale.
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
						ToastHelper.show(this, "权限未申请,部分功能不可用");
					}
				}
			}
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * 申请权限
	 */
	public void setPermission() {

		for (int i = 0; i < permissions.length; i++) {
			if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
				mPermissionList.add(permissions[i]);
			}
		}

		if (mPermissionList.size() > 0) {//有权限没有通过，需要申请
			// All missing permissions go in one request under MY_PERMISSIONS_REQUEST_CALL_CAMERA,
			// which is the branch that handles them in onRequestPermissionsResult.
			ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[mPermissionList.size()]), MY_PERMISSIONS_REQUEST_CALL_CAMERA);
		}
	}

	/**
	 * Starts this screen from any context, with needCheckUpdate as an extra.
	 */
	public static void go(Context context, boolean needCheckUpdate) {
		Intent intent = new Intent(context, BztLoginActivity.class);
		intent.putExtra("needCheckUpdate", needCheckUpdate);
		context.startActivity(intent);
	}

	@OnClick(R.id.tv_secret)
	public void onViewClicked() {
		// Opens the page stored under secret_url in ConfigStore.
		EJSWebLoader.go(getContext(), ConfigStore.get("secret_url"));
	}

	@Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
	public void onReceiveMsg(MessageEvent event) {
		switch (event.type) {
			case 20200226:  //修改密码成功
				if (isFinishing()) break; // 已被 finishAll 关闭的旧登录页不处理，留给新的登录页
				// Removing the sticky event means it is handled once and not delivered again on a
				// later registration.
				EventBus.getDefault().removeStickyEvent(event);
				Intent intent = new Intent(getContext(), BztPswLoginActivity.class);
				intent.putExtra("bztloginid", etLoginid.getText().toString());
				startActivityForResult(intent, namerqcode);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (namerqcode == requestCode) {
			// Any result carrying bztloginid updates the number field, whatever its result code.
			if (data != null && data.hasExtra("bztloginid")) {
				Object loginId = data.getExtras().get("bztloginid");
				etLoginid.setText(loginId.toString());
			}
		}
	}
}
