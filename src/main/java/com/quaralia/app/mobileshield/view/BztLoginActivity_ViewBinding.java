/*
 * Binds a login screen's widgets to fields on a BztLoginActivity and routes their clicks to its
 * onViewClicked handlers. The constructor looks up each view id under a root view, assigns the
 * typed fields, and attaches debouncing click listeners. Every clickable view is also kept in a
 * private field so that unbind can detach its listener later. Unbind clears the activity's fields
 * and these listeners, and it may run only once per binding.
 */
package com.quaralia.app.mobileshield.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.app.R;

public class BztLoginActivity_ViewBinding implements Unbinder {
	private BztLoginActivity target;

	/**
	 * These five view fields exist only so unbind can remove the listeners attached in the
	 * constructor.
	 */
	private View viewAppLogo;

	private View viewGetcode;

	private View viewLogin;

	private View viewBottom;

	private View viewSecret;

	@UiThread
	public BztLoginActivity_ViewBinding(BztLoginActivity target) {
		// The window's decor view serves as the search root, so each id is looked up across the
		// whole activity layout.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public BztLoginActivity_ViewBinding(final BztLoginActivity target, View source) {
		this.target = target;

		View view;
		target.etYzm = Utils.findRequiredViewAsType(source, R.id.et_yzm, "field 'etYzm'", EditText.class);
		target.etLoginid = Utils.findRequiredViewAsType(source, R.id.et_loginid, "field 'etLoginid'", EditText.class);
		// findRequiredView throws if the id is absent, and the description string names the field
		// and method for that error.
		view = Utils.findRequiredView(source, R.id.bt_getcode, "field 'btGetcode' and method 'onViewClicked'");
		target.btGetcode = Utils.castView(view, R.id.bt_getcode, "field 'btGetcode'", Button.class);
		viewGetcode = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onViewClicked(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onViewClicked'");
		target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", Button.class);
		viewLogin = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onViewClicked(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.tv_secret, "field 'tvSecret' and method 'onViewClicked'");
		target.tvSecret = Utils.castView(view, R.id.tv_secret, "field 'tvSecret'", TextView.class);
		viewSecret = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				// This listener calls the no-argument onViewClicked overload, while the other four
				// pass the clicked view.
				target.onViewClicked();
			}
		});
		target.ivLock = Utils.findRequiredViewAsType(source, R.id.iv_lock, "field 'ivLock'", ImageView.class);
		// ll_bottom and iv_app_logo are bound only for their listeners, and no target field
		// receives them.
		view = Utils.findRequiredView(source, R.id.ll_bottom, "method 'onViewClicked'");
		viewBottom = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onViewClicked(v);
			}
		});
		view = Utils.findRequiredView(source, R.id.iv_app_logo, "method 'onViewClicked'");
		viewAppLogo = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onViewClicked(v);
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		BztLoginActivity target = this.target;
		// A second unbind call throws, because the first call already set target to null.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.etYzm = null;
		target.etLoginid = null;
		target.btGetcode = null;
		target.btnLogin = null;
		target.tvSecret = null;
		target.ivLock = null;

		// Clearing each listener first means the views no longer hold the anonymous listeners,
		// which capture target.
		viewGetcode.setOnClickListener(null);
		viewGetcode = null;
		viewLogin.setOnClickListener(null);
		viewLogin = null;
		viewSecret.setOnClickListener(null);
		viewSecret = null;
		viewBottom.setOnClickListener(null);
		viewBottom = null;
		viewAppLogo.setOnClickListener(null);
		viewAppLogo = null;
	}
}
