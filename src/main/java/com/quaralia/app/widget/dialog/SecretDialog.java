/*
 * Shows the privacy-policy prompt with three actions: open the policy page, agree, or disagree.
 * Agreeing stores "1" under the secretagree config key and closes the dialog. Disagreeing closes
 * it and finishes the owner activity when the dialog was built with one. The link falls back to
 * the configured secret_url whenever no url was given.
 */
package com.quaralia.app.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.quaralia.app.R;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.ejs.view.EJSWebLoader;

/**
 * 隐私政策弹窗：同意后保存 secretagree=1；不同意则关闭所在页面
 */
public class SecretDialog extends Dialog {
    private static final String KEY_SECRET_AGREE = "secretagree";

    private final String url;

    public SecretDialog(Context context) {
        this(context, null);
    }

    /**
     * @param url 隐私政策地址，为空时点击链接时再取配置 secret_url（首次启动时配置可能尚未下载）
     */
    SecretDialog(Context context, String url) {
        super(context);
        this.url = url;
        // Only an Activity context records an owner, so disagreeing from any other context just
        // dismisses.
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
        // Back and outside taps cannot close it, so the user must choose one of the buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.secret_dialog);
        findViewById(R.id.tv_secret_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The config is read at tap time, not at construction, so a value saved after the
                // dialog opened is still used.
                EJSWebLoader.go(getContext(), TextUtils.isEmpty(url) ? ConfigStore.get("secret_url") : url);
            }
        });
        findViewById(R.id.tv_secret_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfigStore.put(KEY_SECRET_AGREE, "1");
                dismiss();
            }
        });
        findViewById(R.id.tv_secret_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Activity owner = getOwnerActivity();
                if (owner != null) {
                    owner.finish();
                }
            }
        });
    }
}
