/*
 * Connects BztEditPasswordActivity to its layout. The constructor finds each view by id, stores
 * the fields in the activity, and gives the three eye icons, the submit button and the
 * forgot-password link a click listener that forwards to the activity's onViewClicked. The
 * clickable views are also kept here so that unbind can detach their listeners and clear the
 * activity's fields. unbind works only once.
 */
package com.quaralia.app.mobileshield.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.app.R;

public class BztEditPasswordActivity_ViewBinding implements Unbinder {
	private BztEditPasswordActivity target;

	private View viewShowpwd;
	private View viewShowpwd2;
	private View viewShowpwd3;
	private View viewLogin;
	private View viewForgotpassword;

	@UiThread
	public BztEditPasswordActivity_ViewBinding(BztEditPasswordActivity target) {
		// Uses the window's decor view as the search root, so every view in the activity layout
		// can be found.
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public BztEditPasswordActivity_ViewBinding(final BztEditPasswordActivity target, View source) {
		this.target = target;

		View view;
		// A missing id or a view of another type makes the lookup fail, with the quoted
		// description in the message. Layout ids and field types must therefore match the
		// activity.
		target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
		target.etNewpassword = Utils.findRequiredViewAsType(source, R.id.et_newpassword, "field 'etNewpassword'", EditText.class);
		target.etConfirmnewpassword = Utils.findRequiredViewAsType(source, R.id.et_confirmnewpassword, "field 'etConfirmnewpassword'", EditText.class);
		view = Utils.findRequiredView(source, R.id.iv_showpwd, "field 'ivShowpwd' and method 'onViewClicked'");
		target.ivShowpwd = Utils.castView(view, R.id.iv_showpwd, "field 'ivShowpwd'", ImageView.class);
		viewShowpwd = view;
		// DebouncingOnClickListener drops a click that comes too soon after another, so a quick
		// double tap reaches onViewClicked once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onViewClicked(clickedView);
			}
		});
		view = Utils.findRequiredView(source, R.id.iv_showpwd2, "field 'ivShowpwd2' and method 'onViewClicked'");
		target.ivShowpwd2 = Utils.castView(view, R.id.iv_showpwd2, "field 'ivShowpwd2'", ImageView.class);
		viewShowpwd2 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onViewClicked(clickedView);
			}
		});
		view = Utils.findRequiredView(source, R.id.iv_showpwd3, "field 'ivShowpwd3' and method 'onViewClicked'");
		target.ivShowpwd3 = Utils.castView(view, R.id.iv_showpwd3, "field 'ivShowpwd3'", ImageView.class);
		viewShowpwd3 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onViewClicked(clickedView);
			}
		});
		// The button and the link get listeners only. The activity has no fields for them, so only
		// this class keeps the views.
		view = Utils.findRequiredView(source, R.id.btn_login, "method 'onViewClicked'");
		viewLogin = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onViewClicked(clickedView);
			}
		});
		view = Utils.findRequiredView(source, R.id.tv_forgotpassword, "method 'onViewClicked'");
		viewForgotpassword = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View clickedView) {
				target.onViewClicked(clickedView);
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		BztEditPasswordActivity target = this.target;
		// A non-null target marks a live binding. Clearing it first makes a second unbind call
		// throw instead of touching cleared views.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.etPassword = null;
		target.etNewpassword = null;
		target.etConfirmnewpassword = null;
		target.ivShowpwd = null;
		target.ivShowpwd2 = null;
		target.ivShowpwd3 = null;

		// Detaching the listeners stops later clicks from reaching the activity after its fields
		// are set to null.
		viewShowpwd.setOnClickListener(null);
		viewShowpwd = null;
		viewShowpwd2.setOnClickListener(null);
		viewShowpwd2 = null;
		viewShowpwd3.setOnClickListener(null);
		viewShowpwd3 = null;
		viewLogin.setOnClickListener(null);
		viewLogin = null;
		viewForgotpassword.setOnClickListener(null);
		viewForgotpassword = null;
	}
}
