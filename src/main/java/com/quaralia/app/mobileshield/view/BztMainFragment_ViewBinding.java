/*
 * Wires the views of BztMainFragment's layout to the fragment and removes that wiring again. The
 * constructor looks up each required id under the given root view and stores typed references in
 * the fragment's fields. Eight views get a debounced click listener that forwards to the
 * fragment's single onClick(View), so that method has to tell them apart by view id. The clickable
 * views are also kept in this object's own fields so unbind can detach their listeners. unbind may
 * run once per binding: it clears the fragment's fields and the listeners, and a second call
 * throws.
 */
package com.quaralia.app.mobileshield.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.app.R;

public class BztMainFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind; a null value here is how a repeated unbind is
   * detected.
   */
  private BztMainFragment target;

  /**
   * Held only so unbind can remove this view's listener; each view field below follows the same
   * pattern.
   */
  private View viewRlRygl;

  private View viewRlSqgl;

  private View viewTvTitle;

  private View viewBtnGuide;

  private View viewRlZsgl;

  private View viewRlXzzs;

  private View viewRlHelp;

  private View viewIvScan;

  /**
   * There is no one-argument form here, so the caller must pass the inflated root view to search.
   */
  @UiThread
  public BztMainFragment_ViewBinding(final BztMainFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the quoted description when the id is absent under source, and
    // castView fails when the view is not a RelativeLayout, so layout and field types must stay in
    // step.
    view = Utils.findRequiredView(source, R.id.rl_rygl, "field 'rlRygl' and method 'onClick'");
    target.rlRygl = Utils.castView(view, R.id.rl_rygl, "field 'rlRygl'", RelativeLayout.class);
    viewRlRygl = view;
    // The debouncing listener drops a tap that arrives while another debounced click is still
    // pending in the same main-thread pass, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_sqgl, "field 'rlSqgl' and method 'onClick'");
    target.rlSqgl = Utils.castView(view, R.id.rl_sqgl, "field 'rlSqgl'", RelativeLayout.class);
    viewRlSqgl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_title, "field 'tvTitle' and method 'onClick'");
    target.tvTitle = Utils.castView(view, R.id.tv_title, "field 'tvTitle'", TextView.class);
    viewTvTitle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // These eight views are bound as fields only and get no click listener.
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.ivZsgl = Utils.findRequiredViewAsType(source, R.id.iv_zsgl, "field 'ivZsgl'", ImageView.class);
    target.ivYzgl = Utils.findRequiredViewAsType(source, R.id.iv_yzgl, "field 'ivYzgl'", ImageView.class);
    target.ivRygl = Utils.findRequiredViewAsType(source, R.id.iv_rygl, "field 'ivRygl'", ImageView.class);
    target.ivSqgl = Utils.findRequiredViewAsType(source, R.id.iv_sqgl, "field 'ivSqgl'", ImageView.class);
    target.ivHelp = Utils.findRequiredViewAsType(source, R.id.iv_help, "field 'ivHelp'", ImageView.class);
    target.rlGuide = Utils.findRequiredViewAsType(source, R.id.rl_guide, "field 'rlGuide'", RelativeLayout.class);
    target.tvGuide = Utils.findRequiredViewAsType(source, R.id.tv_guide, "field 'tvGuide'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_guide, "field 'btnGuide' and method 'onClick'");
    target.btnGuide = Utils.castView(view, R.id.btn_guide, "field 'btnGuide'", Button.class);
    viewBtnGuide = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // From here on the views get a click listener but no field in the fragment, so the fragment
    // reaches them only through the View passed to onClick.
    view = Utils.findRequiredView(source, R.id.rl_zsgl, "method 'onClick'");
    viewRlZsgl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_xzzs, "method 'onClick'");
    viewRlXzzs = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_help, "method 'onClick'");
    viewRlHelp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_scan, "method 'onClick'");
    viewIvScan = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and the field nulled first, so a second unbind hits the
    // exception.
    BztMainFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment's fields are nulled so it keeps no references to these views.
    target.rlRygl = null;
    target.rlSqgl = null;
    target.tvTitle = null;
    target.tvName = null;
    target.ivZsgl = null;
    target.ivYzgl = null;
    target.ivRygl = null;
    target.ivSqgl = null;
    target.ivHelp = null;
    target.rlGuide = null;
    target.tvGuide = null;
    target.btnGuide = null;

    // Listeners are removed before the references are dropped, because each anonymous listener
    // captures the fragment.
    viewRlRygl.setOnClickListener(null);
    viewRlRygl = null;
    viewRlSqgl.setOnClickListener(null);
    viewRlSqgl = null;
    viewTvTitle.setOnClickListener(null);
    viewTvTitle = null;
    viewBtnGuide.setOnClickListener(null);
    viewBtnGuide = null;
    viewRlZsgl.setOnClickListener(null);
    viewRlZsgl = null;
    viewRlXzzs.setOnClickListener(null);
    viewRlXzzs = null;
    viewRlHelp.setOnClickListener(null);
    viewRlHelp = null;
    viewIvScan.setOnClickListener(null);
    viewIvScan = null;
  }
}
