/*
 * Drives the login screen. onCreate hides the toolbar, status bar and nav bar, loads the layout,
 * wires listeners in initViews, requests any missing runtime permissions, and starts a
 * LoginPresenter that calls back through showLastLoginId, onLoginSuccess and onLoginFail. doLogin
 * checks the account and password before handing them to the presenter. On success the account is
 * appended to the comma-separated "logincounts" config value, which the arrow popup reads back. An
 * image result for request 98 is encoded and posted to the server, and a result for request 99 is
 * judged by its code; both success paths mark the session logged in and open MainActivity.
 */
package com.quaralia.app.view;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.arcsoft.facerecognition.AFR_FSDKEngine;
import com.quaralia.app.AppApplication;
import com.quaralia.app.R;
import com.quaralia.app.presenter.LoginPresenter;
import com.quaralia.app.contract.LoginContract;
import com.quaralia.app.restapi.LoginApiCall;
import com.quaralia.app.util.BitmapUtil;
import com.quaralia.app.widget.dialog.SecretAgreementDialog;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.keyboard.KeyboardUtil;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.ui.baseactivity.FrmBaseActivity;
import com.quaralia.ui.widget.toast.ToastHelper;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * Login screen with account and password entry, a list of remembered accounts, handling of
 * face-login results and runtime permission requests. The presenter reports back through the
 * LoginContract.View callbacks.
 */
public class LoginActivity extends FrmBaseActivity implements View.OnClickListener, LoginContract.View {
	@BindView(R.id.et_loginid)
	EditText etLoginid;
    @BindView(R.id.et_pwd)
	EditText etPwd;
    @BindView(R.id.iv_head)
	ImageView ivHead;
    @BindView(R.id.tv_head)
	TextView tvHead;
    @BindView(R.id.iv_clear)
	ImageView ivClear;
    @BindView(R.id.iv_showpwd)
	ImageView ivShowPwd;
    @BindView(R.id.btn_login)
	Button btnLogin;
	@BindView(R.id.btn_next)
	Button btnNext;
	@BindView(R.id.ll_choose_view)
	LinearLayout llChooseView;
	@BindView(R.id.ll_choose_right)
	LinearLayout llChooseRight;
	@BindView(R.id.iv_back)
	ImageView ivBack;


	/**
	 * Created in onCreate after initViews, so listeners that reach it (doLogin, clearInput) rely
	 * on onCreate having finished.
	 */
	private LoginContract.Presenter presenter;

	/**
	 * Found by id in initViews rather than bound, and compared by identity in onClick to open the
	 * remembered-account popup.
	 */
	ImageView arrowButton;

	/**
	 * Order matters: initViews touches the bound views, so it runs after setLayout, and the
	 * presenter is built before start() so its callbacks have a target. The agreement dialog
	 * appears on each creation until the "secretagree" config value equals "1".
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pageControl.setToolbarEnabled(false);
		pageControl.setStatusBarEnabled(false);
		pageControl.getNbBar().hide();
		setLayout(R.layout.mobile_login_activity);
		       initViews();

       checkPermissions();
		presenter = new LoginPresenter(pageControl, this);
		presenter.start();
		if (!ConfigStore.get("secretagree").equals("1")) {
			showSecretAgreement();
		}
	}

	/**
	 * Reads the agreement URL from config and shows the dialog through the support fragment
	 * manager under the tag "myAlert". The cast assumes pageControl's activity is an
	 * AppCompatActivity.
	 */
	public void showSecretAgreement() {
		SecretAgreementDialog dialog = new SecretAgreementDialog();
		String url = ConfigStore.get("secret_url");
		dialog.setUrl(url).show(((AppCompatActivity) pageControl.getActivity()).getSupportFragmentManager(), "myAlert");
	}

	@Override
	protected boolean enableSlidClose() {
		return false;
	}

	// Taps on the head image; the tenth tap within the reset delay opens the config page
	private int headTapCount = 0;
	/**
	 * Any message clears the tap count. The head-image listener reposts message 0 one second ahead
	 * on every tap, so the count resets only after a one-second pause in tapping.
	 */
	private Handler tapResetHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			headTapCount = 0;
		}
	};
	/**
	 * Needs the views to be bound already. The password field starts as hidden text, which is the
	 * same type togglePasswordVisibility switches back to.
	 */
	public void initViews() {
		arrowButton = findViewById(R.id.bt_arrow);
        btnLogin.setOnClickListener(this);
        ivClear.setOnClickListener(this );
        ivShowPwd.setOnClickListener(this);
		arrowButton.setOnClickListener(this);
		etPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);//0x81


		//添加文本输入框监听事件
		etLoginid.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear icon follows whether the account field has text. INVISIBLE keeps the
				// icon's layout space.
				if(!TextUtils.isEmpty(s)) {

					ivClear.setVisibility(View.VISIBLE);
				}
				else {
					ivClear.setVisibility(View.INVISIBLE);
				}
				// The next button turns blue only at exactly 11 characters, e.g. 10 or 12
				// characters leave it grey. The colour is only a hint; the button stays clickable.
				if (s.length() == 11){
					btnNext.setBackgroundColor(Color.parseColor("#4162ff"));
				}
				else{
					btnNext.setBackgroundColor(Color.parseColor("#e1e1e1"));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		etPwd.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The login button colour tracks whether any password text exists. As with the
				// next button, clicking works either way.
				if (s.length() == 0){
					btnLogin.setBackgroundColor(Color.parseColor("#e1e1e1"));
				}
				else{
					btnLogin.setBackgroundColor(Color.parseColor("#4162ff"));
				}

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		//给输入框添加键盘回车事件
		etPwd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
				// IME_ACTION_GO covers soft keyboards, and the key-event branch catches a hardware
				// Enter on key down only, so the matching key-up does not log in a second time.
				// Returning true consumes every editor action, including ones that did not log in.
				if (keyCode == EditorInfo.IME_ACTION_GO
						|| (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN)) {
					doLogin();
				}
				return true;
			}
		});
		ivHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap cancels the pending reset and schedules a new one a second away. The
				// check runs before the increment, so the tenth tap (count 9) opens
				// ConfigActivity; later taps inside the window push the count past 9 and do not
				// reopen it.
				tapResetHandler.removeMessages(0);
				tapResetHandler.sendEmptyMessageDelayed(0, 1000);
				if(headTapCount==9)
					ConfigActivity.go(getContext());
				headTapCount+=1;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view identity for the listeners set in initViews.
		if(v == btnLogin)
		{
			doLogin();
		}
		else if(v == ivClear)
		{
			clearInput();
		}
		else if(v == ivShowPwd)
		{
			togglePasswordVisibility();
		} else if (v == arrowButton) {
			// Remembered accounts live in one comma-separated string, e.g. "a,b" gives two rows.
			// An empty stored value splits into a single empty entry, so the popup then shows one
			// blank row.
			final String counts = ConfigStore.get("logincounts");
			final String[] loginIds = counts.split(",");
			final ListPopupWindow popupWindow = new ListPopupWindow(this);
			popupWindow.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, loginIds));
			popupWindow.setAnchorView(etLoginid);
			popupWindow.setModal(true);
			// Picking a row copies that account into the field, which also fires the text watcher
			// that updates the clear icon and the next-button colour.
			popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					etLoginid.setText(loginIds[position]);
					popupWindow.dismiss();
				}
			});

			popupWindow.show();
		}
	}

	@Override
	public void showLastLoginId(String lastLoginId)  {
		// Prefills only a non-empty id, then moves focus to the password so the user can type it
		// straight away.
		if(!TextUtils.isEmpty(lastLoginId))
		{
			etLoginid.setText(lastLoginId);
			etPwd.requestFocus();
		}
	}

    @Override
    public void onLoginSuccess() {
	    // Adds the entered account to the remembered list unless an exact, case-sensitive match
	    // already exists, e.g. "a,b" plus "c" stores "a,b,c". The isEmpty check keeps the first
	    // stored account from getting a leading comma.
	    String logins = ConfigStore.get("logincounts");
	    String[] splitCounts = logins.split(",");
	    if (splitCounts.length > 0) {
		    boolean doesExist = false;
		    for (int i = 0; i < splitCounts.length; i++) {
				if (splitCounts[i].equals(etLoginid.getText().toString())) {
					doesExist = true;
				}
		    }
		    if (!doesExist) {
				ConfigStore.put("logincounts", (TextUtils.isEmpty(logins) ? "" : logins + ",") + etLoginid.getText()
						.toString());
		    }
	    } else {
		    ConfigStore.put("logincounts", etLoginid.getText().toString());
	    }
	    hideLoading();
		// Hides the keyboard from whichever field holds focus, then marks the session logged in
		// before opening MainActivity.
		KeyboardUtil.hideKeyboard(etLoginid.hasFocus()?etLoginid:etPwd );
		UserSession.getInstance().setLoggedIn(true);
		MainActivity.go(getContext(), true);
    }

    @Override
    public void onLoginFail(String msg) {
        // Makes the button clickable again and falls back to the generic failure string when the
        // presenter gives no message. The toast is skipped once the activity is finishing.
        hideLoading();
        btnLogin.setClickable(true);
        if(!isFinishing())
        {
            msg = TextUtils.isEmpty(msg) ? getString(R.string.login_fail) : msg;
            toast(msg);
        }
    }

    public void doLogin()
	{
		// The account is trimmed and lower-cased; the password is only trimmed. Empty values stop
		// with a toast before any loading UI appears.
		String loginId = etLoginid.getText().toString().trim().toLowerCase();
		String pwd = etPwd.getText().toString().trim();

		if(TextUtils.isEmpty(loginId))
		{
			toast(getString(R.string.login_id_empty));
			return;
		}
		if (TextUtils.isEmpty(pwd))
		{
			toast(getString(R.string.login_pwd_empty));
			return;
		}

		// Loading is shown before the isLogging check, so a second tap during a running login
		// shows loading again but sends no second request.
		showLoading(getString(R.string.login_ing));
		if(!presenter.isLogging())
		{
			presenter.login(loginId, pwd, null);
		}
	}

	public void togglePasswordVisibility()
	{
		// Any input type other than visible-password text counts as hidden, so the first
		// tap reveals the password.
		if(etPwd.getInputType() != (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT))
		{
			etPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
			ivShowPwd.setImageResource(R.mipmap.img_open_eyes_btn);
		}
		else
		{
			etPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            ivShowPwd.setImageResource(R.mipmap.img_close_eyes_btn);
		}

		// Places the cursor after the last character once the input type has changed.
		Editable etext = etPwd.getText();
		Selection.setSelection(etext, etext.length());
	}

    /**
     * Resets both fields and the head area to their defaults, returns focus to the account field,
     * and asks the presenter to cancel any running login.
     */
    private void clearInput()
    {
        ivClear.setVisibility(View.GONE);

		tvHead.setText("");
		// setText runs the account watcher, which sets the clear icon to INVISIBLE after the GONE
		// above.
		etLoginid.setText("");
        etPwd.setText("");
        etLoginid.requestFocus();

        ivHead.setImageResource(R.mipmap.img_head_default_bg);
        presenter.cancelLogin();
    }
	public static void go(Context context) {
		go(context,false);
	}
	/**
	 * Opens the screen from any context and stores the flag as the "needCheckUpdate" extra; the
	 * one-argument form passes false.
	 */
	public static void go(Context context,boolean needCheckUpdate) {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("needCheckUpdate", needCheckUpdate);
		context.startActivity(intent);
	}

	/**
	 * Request 98 with RESULT_OK loads the image whose Uri the application object holds, rotated,
	 * then Base64-encodes it and posts it. Request 99 succeeds only on result code 1, and any
	 * other code counts as failure. Other request codes are handled by the superclass alone.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 98 && resultCode == Activity.RESULT_OK) {
			new AFR_FSDKEngine();
			AppApplication application = (AppApplication) getApplication();
			Uri uri = application.getUri();
			String filePathFromUri = BitmapUtil.getFilePathFromUri(getActivity(), uri);

			Bitmap bitmap = BitmapUtil.loadRotatedBitmap(filePathFromUri);
			String base64Image = BitmapUtil.encodeBitmapToBase64(bitmap);

			Call<ResponseBody> call = LoginApiCall.getPostFaceImage(base64Image);
			// Both callbacks hide loading. Success ends in the same state as a password login, and
			// failure shows the server message and clears the login state.
			new SimpleRequest(pageControl.getContext(),call,new ResponseCallback(){
				@Override
				public void onResponse(Object response) {
					onFaceSuccess((JsonObject) response);
				}

				public void onFaceSuccess(JsonObject result) {
					hideLoading();
					UserSession.getInstance().setLoggedIn(true);
					MainActivity.go(getContext(), true);
				}

				@Override
				public void onFailure(int code, String message, JsonObject source) {
					hideLoading();
					ToastHelper.show(pageControl.getActivity(), message);
					UserSession.getInstance().clearLoginState();
				}
			}).call();


		} else if (requestCode == 99) {
			if (resultCode == 1) {
				ToastHelper.show(pageControl.getActivity(), "人脸识别成功");
                hideLoading();
				UserSession.getInstance().setLoggedIn(true);
				MainActivity.go(getContext(), true);
			} else {
                hideLoading();
				ToastHelper.show(pageControl.getActivity(), "人脸识别失败");
				UserSession.getInstance().clearLoginState();
			}
		}
	}
	/**
	 * Slides the chooser panel left by its own width while the right panel slides in from that
	 * same width, both over 500 ms. Widths are read in pixels at call time, so the layout must
	 * already be measured. The password is cleared on each switch. fillAfter keeps the drawn
	 * offset, and the listeners also set X: the chooser to minus its width at the end, the right
	 * panel to 0 at start and end.
	 */
	public void showChooseRightPanel(){
		ivBack.setVisibility(View.VISIBLE);
		etPwd.setText("");
		TranslateAnimation left = new TranslateAnimation(0f, -llChooseView.getWidth(), 0f, 0f);
		left.setDuration(500);
		left.setFillAfter(true);
		left.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				llChooseView.setX(-llChooseView.getWidth());
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		llChooseView.startAnimation(left);
		llChooseRight.setVisibility(View.VISIBLE);
		TranslateAnimation right = new TranslateAnimation( llChooseView.getWidth() , 0f, 0f, 0f);
		right.setDuration(500);
		right.setFillAfter(true);
		right.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				llChooseRight.setX(0);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				llChooseRight.setX(0);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		llChooseRight.startAnimation(right);

	}
	/**
	 * Reverses showChooseRightPanel. The chooser returns from minus its width to 0, and the right
	 * panel slides out to the chooser's width, where its X is then set. Unlike the forward switch,
	 * the password is kept.
	 */
	public void showChooseLeftPanel(){
		ivBack.setVisibility(View.GONE);
		TranslateAnimation left = new TranslateAnimation( -llChooseView.getWidth(), 0, 0f, 0f);
		left.setDuration(500);
		left.setFillAfter(true);
		left.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				llChooseView.setX(0);

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				llChooseView.setX(0);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		llChooseView.startAnimation(left);
		TranslateAnimation right = new TranslateAnimation( 0f, llChooseView.getWidth(), 0f, 0f);
		right.setDuration(500);
		right.setFillAfter(true);
		right.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				llChooseRight.setX(llChooseView.getWidth());
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		llChooseRight.startAnimation(right);
	}
	/**
	 * The next button always opens the right panel, whatever length was entered. The change-type
	 * link opens MSDTextLoginActivity with the current text as "phoneno". bt_arrow is bound here
	 * too but has no case, so this method ignores it.
	 */
	@OnClick({R.id.btn_next,R.id.iv_back,R.id.tv_changelogintype,R.id.bt_arrow})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.btn_next:
				showChooseRightPanel();
			    break;
			case R.id.iv_back:
				showChooseLeftPanel();
				break;
			case R.id.tv_changelogintype:
				Intent intent=new Intent(this, MSDTextLoginActivity.class);
				intent.putExtra("phoneno",etLoginid.getText().toString());
				startActivity(intent);
				break;
		}
	}
	/**
	 * Checked on every onCreate. Only the ones not yet granted are requested.
	 */
	String[] permissions = new String[]{
			Manifest.permission.CAMERA,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.CALL_PHONE
	};
	/**
	 * Filled by checkPermissions and sent as one request with code 2.
	 */
	List<String> pendingPermissions = new ArrayList<>();
	/**
	 * For code 2, a toast appears for each denied permission the system still allows a rationale
	 * for. A permission denied with do-not-ask-again shows nothing, and several such denials show
	 * several toasts.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 检查请求结果
		if (requestCode == 1) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				ToastHelper.show(this, "权限已申请");
			} else {
				ToastHelper.show(this, "权限已拒绝");
			}
		} else if (requestCode == 2) {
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
	 * Requests only ungranted permissions, e.g. camera already granted leaves four in the request.
	 * Nothing is requested when all are granted.
	 */
	public void checkPermissions() {
		for (int i = 0; i < permissions.length; i++) {
			if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
				pendingPermissions.add(permissions[i]);
			}
		}
		if (pendingPermissions.size() > 0) {
			ActivityCompat.requestPermissions(this, pendingPermissions.toArray(new String[pendingPermissions.size()]), 2);
		}
	}

}
