/*
 * Binds BztPswLoginActivity's views. Two text fields and the verification-code image are bound as
 * fields only, three views as fields with click handling, and the bottom link with click handling
 * only. Every click goes through a debounced listener to onViewClicked(View), which switches on
 * the view id. unbind clears the six fields and the four listeners, and it may run only once.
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

public class BztPswLoginActivity_ViewBinding implements Unbinder {
  private BztPswLoginActivity target;

  private View viewBtnLogin;

  private View viewTvSecret;

  private View viewIvShowPwd;

  private View viewLlBottom;

  @UiThread
  public BztPswLoginActivity_ViewBinding(BztPswLoginActivity target) {
    // Searches the activity's decor view, so the content layout must already be set when this is
    // called.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BztPswLoginActivity_ViewBinding(final BztPswLoginActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup fails with the quoted description if the id is missing or the view is not of the
    // given class, so layout and field types must stay in step.
    target.etLoginid = Utils.findRequiredViewAsType(source, R.id.et_loginid, "field 'etLoginid'", EditText.class);
    target.etPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'etPwd'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_login, "field 'btnLogin' and method 'onViewClicked'");
    target.btnLogin = Utils.castView(view, R.id.btn_login, "field 'btnLogin'", Button.class);
    viewBtnLogin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_secret, "field 'tvSecret' and method 'onViewClicked'");
    target.tvSecret = Utils.castView(view, R.id.tv_secret, "field 'tvSecret'", TextView.class);
    viewTvSecret = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.ivVerificationCode = Utils.findRequiredViewAsType(source, R.id.iv_verification_code, "field 'ivVerificationCode'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.iv_showpwd, "field 'ivShowPwd' and method 'onViewClicked'");
    target.ivShowPwd = Utils.castView(view, R.id.iv_showpwd, "field 'ivShowPwd'", ImageView.class);
    viewIvShowPwd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // ll_bottom has no matching field in the activity; only its view is kept here so that unbind
    // can remove its listener.
    view = Utils.findRequiredView(source, R.id.ll_bottom, "method 'onViewClicked'");
    viewLlBottom = view;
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
    BztPswLoginActivity target = this.target;
    // The target is nulled right after this check, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etLoginid = null;
    target.etPwd = null;
    target.btnLogin = null;
    target.tvSecret = null;
    target.ivVerificationCode = null;
    target.ivShowPwd = null;

    // Removing the listeners releases the activity captured by each anonymous listener.
    viewBtnLogin.setOnClickListener(null);
    viewBtnLogin = null;
    viewTvSecret.setOnClickListener(null);
    viewTvSecret = null;
    viewIvShowPwd.setOnClickListener(null);
    viewIvShowPwd = null;
    viewLlBottom.setOnClickListener(null);
    viewLlBottom = null;
  }
}
