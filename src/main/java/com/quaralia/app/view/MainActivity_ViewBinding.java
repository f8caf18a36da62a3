package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.app.R;
import com.quaralia.app.mobileshield.utils.EpointViewPager;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    private View scanButtonView;

    @UiThread
    public MainActivity_ViewBinding(final MainActivity target, View source) {
        this.target = target;

        View view;
        target.llTabParent = Utils.findRequiredViewAsType(source, R.id.ll_tab_parent, "field 'llTabParent'", LinearLayout.class);
        target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
        target.pagerContainer = Utils.findRequiredViewAsType(source, R.id.pager_container, "field 'pagerContainer'", EpointViewPager.class);
        view = Utils.findRequiredView(source, R.id.iv_scan_code, "method 'onViewClicked'");
        scanButtonView = view;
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
        MainActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.llTabParent = null;
        target.mDrawerLayout = null;
        target.pagerContainer = null;

        scanButtonView.setOnClickListener(null);
        scanButtonView = null;
    }
}
