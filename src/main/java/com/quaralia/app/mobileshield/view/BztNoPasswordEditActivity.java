/*
 * Shows a confirm screen for changing the login password. Pressing confirm opens
 * BztVerificationCodeActivity for a result, and a RESULT_OK reply to that request closes this
 * screen as well.
 */
package com.quaralia.app.mobileshield.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.quaralia.app.R;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

public class BztNoPasswordEditActivity extends FrmBaseActivity {

    @BindView(R.id.btn_confirm)
    Button btnConfirm;

    /**
     * This is the request code matched in onActivityResult; it is public and mutable, so any
     * change has to happen before the confirm click.
     */
    public int recode = 9999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.bztnopasswordeditactivity);
        pageControl.getNbBar().setTitle("修改登录密码");

    }

    @OnClick(R.id.btn_confirm)
    public void onViewClicked() {
        Intent intent = new Intent(getContext(), BztVerificationCodeActivity.class);
        intent.putExtra("show", "0");
        intent.putExtra("isexitapp", "0");
        startActivityForResult(intent, recode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and a cancelled verification leave this screen open.
        if (requestCode == recode) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        }
    }

}
