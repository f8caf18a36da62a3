/*
 * Wraps SecretDialog in a DialogFragment so it can be shown through a fragment manager, passing
 * the stored url and making the fragment non-cancelable too.
 */
package com.quaralia.app.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * 隐私协议弹窗（DialogFragment 形式），内容与行为同 SecretDialog
 */
public class SecretAgreementDialog extends DialogFragment {
    private String url = "";

    public SecretAgreementDialog setUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        return new SecretDialog(getActivity(), url);
    }
}
