/*
 * Binds the confirm button of BztNoPasswordEditActivity and routes its debounced clicks to
 * onViewClicked. unbind clears the field and the listener, and it may be called only once.
 */
package com.quaralia.app.mobileshield.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.app.R;

public class BztNoPasswordEditActivity_ViewBinding implements Unbinder {
  private BztNoPasswordEditActivity target;

  private View viewBtnConfirm;

  @UiThread
  public BztNoPasswordEditActivity_ViewBinding(BztNoPasswordEditActivity target) {
    // The one-argument form searches the activity's whole decor view, so the layout must already
    // be set when it runs, or the required lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BztNoPasswordEditActivity_ViewBinding(final BztNoPasswordEditActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm' and method 'onViewClicked'");
    target.btnConfirm = Utils.castView(view, R.id.btn_confirm, "field 'btnConfirm'", Button.class);
    viewBtnConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BztNoPasswordEditActivity target = this.target;
    // A null target means unbind already ran; the field is nulled right after this check so that a
    // second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnConfirm = null;

    // Detaching the listener drops the anonymous class's captured reference to the activity.
    viewBtnConfirm.setOnClickListener(null);
    viewBtnConfirm = null;
  }
}
