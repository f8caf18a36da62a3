/*
 * Binds InitActivity's two image views and skip button to the views found by id in the source
 * view, and routes btnJump clicks to onBtnJumpClick through a debouncing listener. unbind clears
 * those fields and the listener and may run only once.
 */
package com.quaralia.app.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.quaralia.app.R;

public class InitActivity_ViewBinding implements Unbinder {
    private InitActivity target;

    private View btnJumpView;

    @UiThread
    public InitActivity_ViewBinding(final InitActivity target, View source) {
        this.target = target;

        View view;
        target.ivInit = Utils.findRequiredViewAsType(source, R.id.iv_init, "field 'ivInit'", ImageView.class);
        target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageView'", ImageView.class);
        // One lookup serves both the field and the click handler; the view is kept in btnJumpView
        // so unbind can detach the listener.
        view = Utils.findRequiredView(source, R.id.btnJump, "field 'btnJump' and method 'onBtnJumpClick'");
        target.btnJump = Utils.castView(view, R.id.btnJump, "field 'btnJump'", Button.class);
        btnJumpView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBtnJumpClick();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        InitActivity target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivInit = null;
        target.imageView = null;
        target.btnJump = null;

        btnJumpView.setOnClickListener(null);
        btnJumpView = null;
    }
}
