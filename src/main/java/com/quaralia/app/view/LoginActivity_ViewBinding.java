/*
 * Connects LoginActivity's layout to its fields and click handler. The constructor looks up each
 * required view by id, casts it to the field's type and assigns it, then attaches debounced
 * listeners that forward to onViewClicked. unbind reverses all of this and may run only once per
 * binding; a second call throws.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.app.R;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null marks the binding as cleared.
   */
  private LoginActivity target;

  /**
   * Views that received listeners, kept so unbind can detach them.
   */
  private View btnNextView;
  private View ivBackView;
  private View changeLoginTypeView;
  private View arrowView;

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    target.etLoginid = Utils.findRequiredViewAsType(source, R.id.et_loginid, "field 'etLoginid'", EditText.class);
    target.etPwd = Utils.findRequiredViewAsType(source, R.id.et_pwd, "field 'etPwd'", EditText.class);
    target.ivHead = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'ivHead'", ImageView.class);
    target.tvHead = Utils.findRequiredViewAsType(source, R.id.tv_head, "field 'tvHead'", TextView.class);
    target.ivClear = Utils.findRequiredViewAsType(source, R.id.iv_clear, "field 'ivClear'", ImageView.class);
    target.ivShowPwd = Utils.findRequiredViewAsType(source, R.id.iv_showpwd, "field 'ivShowPwd'", ImageView.class);
    target.btnLogin = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'btnLogin'", Button.class);
    // findRequiredView fails if the id is missing from the layout, and castView checks the type.
    // btn_next is both a field and a click target, so one lookup serves both.
    view = Utils.findRequiredView(source, R.id.btn_next, "field 'btnNext' and method 'onViewClicked'");
    target.btnNext = Utils.castView(view, R.id.btn_next, "field 'btnNext'", Button.class);
    btnNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.llChooseView = Utils.findRequiredViewAsType(source, R.id.ll_choose_view, "field 'llChooseView'", LinearLayout.class);
    target.llChooseRight = Utils.findRequiredViewAsType(source, R.id.ll_choose_right, "field 'llChooseRight'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "field 'ivBack' and method 'onViewClicked'");
    target.ivBack = Utils.castView(view, R.id.iv_back, "field 'ivBack'", ImageView.class);
    ivBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // No field is assigned for this id, so it is reached only through onViewClicked.
    view = Utils.findRequiredView(source, R.id.tv_changelogintype, "method 'onViewClicked'");
    changeLoginTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // bt_arrow also gets a listener from LoginActivity.initViews. A view holds one click listener,
    // so whichever setOnClickListener call runs last is the one that stays.
    view = Utils.findRequiredView(source, R.id.bt_arrow, "method 'onViewClicked'");
    arrowView = view;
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
    LoginActivity target = this.target;
    // target is cleared before the fields, so a repeated unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etLoginid = null;
    target.etPwd = null;
    target.ivHead = null;
    target.tvHead = null;
    target.ivClear = null;
    target.ivShowPwd = null;
    target.btnLogin = null;
    target.btnNext = null;
    target.llChooseView = null;
    target.llChooseRight = null;
    target.ivBack = null;

    // Detaching the listeners drops the inner classes' references to the activity.
    btnNextView.setOnClickListener(null);
    btnNextView = null;
    ivBackView.setOnClickListener(null);
    ivBackView = null;
    changeLoginTypeView.setOnClickListener(null);
    changeLoginTypeView = null;
    arrowView.setOnClickListener(null);
    arrowView = null;
  }
}
