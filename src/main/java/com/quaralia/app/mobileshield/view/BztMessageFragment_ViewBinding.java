/*
 * Connects a BztMessageFragment to its views: the constructor finds the list and the refresh
 * container in the given view and assigns them to the fragment's fields, and unbind drops those
 * references together with its own target.
 */
package com.quaralia.app.mobileshield.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.app.R;

/**
 * Binds the list and the pull-to-refresh container of a BztMessageFragment; unbind clears both.
 */
public class BztMessageFragment_ViewBinding implements Unbinder {
  private BztMessageFragment target;

  @UiThread
  public BztMessageFragment_ViewBinding(BztMessageFragment target, View source) {
    this.target = target;

    // Throws if the id is missing or the view has another type, so a mismatched layout fails at
    // bind time rather than later.
    target.rv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'rv'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BztMessageFragment target = this.target;
    // A second unbind throws instead of passing silently, because the first one already cleared
    // target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rv = null;
    target.swipeRefreshLayout = null;
  }
}
