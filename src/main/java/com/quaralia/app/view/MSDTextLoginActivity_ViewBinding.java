/*
 * Binds the phone-number screen's views by id into MSDTextLoginActivity's fields. It routes three
 * ids to onViewClicked through debounced listeners, which filter rapid repeat taps. unbind clears
 * both the fields and the listeners, and can run only once; a second call throws
 * IllegalStateException.
 */
package com.quaralia.app.view;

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

public class MSDTextLoginActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null marks the binding as cleared, so unbind can tell a first call from a
   * repeat.
   */
  private MSDTextLoginActivity target;

  /**
   * Views that received listeners, kept so unbind can detach them later.
   */
  private View btnLoginView;
  private View ivBackView;
  private View changeLoginTypeView;

  @UiThread
  public MSDTextLoginActivity_ViewBinding(final MSDTextLoginActivity target, View source) {
    this.target = target;

    View view;
    target.etLoginid = Utils.findRequiredViewAsType(source, R.id.et_loginid, "field 'etLoginid'", EditText.class);
    target.ivHead = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'ivHead'", ImageView.class);
    target.tvHead = Utils.findRequiredViewAsType(source, R.id.tv_head, "field 'tvHead'", TextView.class);
    // One lookup fills the btnLogin field and also gets the listener; castView checks the view is
    // a Button.
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'btnLogin' and method 'onViewClicked'");
    target.btnLogin = Utils.castView(view, R.id.btn_next, "field 'btnLogin'", Button.class);
    btnLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // iv_back and tv_changelogintype get listeners only, because the activity has no fields for
    // them.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onViewClicked'");
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_changelogintype, "method 'onViewClicked'");
    changeLoginTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MSDTextLoginActivity target = this.target;
    // target is cleared before the fields, so a repeated unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etLoginid = null;
    target.ivHead = null;
    target.tvHead = null;
    target.btnLogin = null;

    // Detaching the listeners drops the inner classes' references to the activity.
    btnLoginView.setOnClickListener(null);
    btnLoginView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    changeLoginTypeView.setOnClickListener(null);
    changeLoginTypeView = null;
  }
}
