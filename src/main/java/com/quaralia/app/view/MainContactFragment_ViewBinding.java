/*
 * Binds views of MainContactFragment to its fields from a given root view, and clears them again.
 * The constructor looks up each id and casts it to the field's type. It passes the field name for
 * the error raised when a view is missing or has the wrong class. unbind nulls the same fields,
 * and it may run only once, since it clears the stored target and throws on a second call.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.quaralia.app.R;

public class MainContactFragment_ViewBinding implements Unbinder {
    /**
     * Holds the fragment until unbind; null afterwards marks the binding as cleared.
     */
    private MainContactFragment target;

    @UiThread
    public MainContactFragment_ViewBinding(MainContactFragment target, View source) {
        this.target = target;

        // Each lookup is required: a missing id or a wrong view class throws here rather than
        // leaving the field null.
        target.pagerContainer = Utils.findRequiredViewAsType(source, R.id.pager_container, "field 'pagerContainer'", ViewPager.class);
        target.llSlide = Utils.findRequiredViewAsType(source, R.id.llSlide, "field 'llSlide'", LinearLayout.class);
        target.tvOrg = Utils.findRequiredViewAsType(source, R.id.tvOrg, "field 'tvOrg'", TextView.class);
        target.tvMyOU = Utils.findRequiredViewAsType(source, R.id.tvMyOU, "field 'tvMyOU'", TextView.class);
        target.tvRecent = Utils.findRequiredViewAsType(source, R.id.tvRecent, "field 'tvRecent'", TextView.class);
        target.tvGroup = Utils.findRequiredViewAsType(source, R.id.tvGroup, "field 'tvGroup'", TextView.class);
        target.tvDevice = Utils.findRequiredViewAsType(source, R.id.tvDevice, "field 'tvDevice'", TextView.class);
        // viewSlide stays a plain View, so no cast is done.
        target.viewSlide = Utils.findRequiredView(source, R.id.viewSlide, "field 'viewSlide'");
        target.llDevice = Utils.findRequiredViewAsType(source, R.id.llDevice, "field 'llDevice'", LinearLayout.class);
        target.llGroup = Utils.findRequiredViewAsType(source, R.id.llGroup, "field 'llGroup'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MainContactFragment target = this.target;
        // A second unbind fails loudly instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every bound field drops the fragment's references to the views from the old
        // layout.
        target.pagerContainer = null;
        target.llSlide = null;
        target.tvOrg = null;
        target.tvMyOU = null;
        target.tvRecent = null;
        target.tvGroup = null;
        target.tvDevice = null;
        target.viewSlide = null;
        target.llDevice = null;
        target.llGroup = null;
    }
}
