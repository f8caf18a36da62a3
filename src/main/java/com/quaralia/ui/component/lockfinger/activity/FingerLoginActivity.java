/*
 * Lock screen that asks the system fingerprint service to verify the user when the verify button
 * is tapped. The static go methods start it, optionally carrying a target page class as an extra;
 * on success onVerified opens that class, if any, and finishes. The signal field marks whether a
 * verification is running, so repeated taps share one request, and the success and error callbacks
 * clear it so a later tap can start again. A missing sensor service or no enrolled fingerprints
 * only shows an error hint, and back only sends the task to the background.
 */
package com.quaralia.ui.component.lockfinger.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.quaralia.app.R;

/**
 * 指纹解锁页（布局 frm_finger_login）：点按钮后由系统 FingerprintManager 验证指纹；
 * 验证通过后打开传入的页面（如有）并关闭本页，未通过或设备未录入指纹时留在本页
 */
public class FingerLoginActivity extends AppCompatActivity {
    /**
     * Intent extra key holding the Class of the page to open after unlocking; when it is absent
     * nothing is opened.
     */
    private static final String EXTRA_NEXT = "next";

    private TextView hintView;
    // 进行中的验证，null 表示没有
    private CancellationSignal signal;

    public static void go(Context context) {
        go(context, null);
    }

    /**
     * @param next 解锁后打开的页面，null 表示只关闭锁屏回到原页面
     */
    public static void go(Context context, Class<?> next) {
        Intent intent = new Intent(context, FingerLoginActivity.class);
        if (next != null) {
            intent.putExtra(EXTRA_NEXT, next);
        }
        // Starting an activity from a non-Activity context, such as an application context,
        // requires FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frm_finger_login);
        hintView = findViewById(R.id.frm_finger_hint);
        findViewById(R.id.frm_finger_verify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCheck();
            }
        });
    }

    private void startCheck() {
        // FingerprintManager exists only from API 23 (M); below that manager stays null and the
        // no-fingerprint branch is taken.
        FingerprintManager manager = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE) : null;
        // Also covers devices with no enrolled fingerprints, where authentication could not
        // succeed; the user stays on this page with an error hint.
        if (manager == null || !manager.hasEnrolledFingerprints()) {
            showHint(getString(R.string.frm_finger_none), R.color.frm_text_error);
            return;
        }
        showHint(getString(R.string.frm_finger_hint), R.color.frm_text_secondary);
        // 上一次验证仍在进行时继续等它，不再另起一次
        if (signal != null) {
            return;
        }
        signal = new CancellationSignal();
        // Passes no crypto object, flags 0 and a null handler, so callbacks are delivered on the
        // main thread; signal is the handle through which this request could be cancelled.
        manager.authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                signal = null;
                onVerified();
            }

            @Override
            public void onAuthenticationFailed() {
                // A non-matching finger does not end the request; the sensor keeps listening, so
                // signal stays set and only the hint changes.
                showHint(getString(R.string.frm_finger_error), R.color.frm_text_error);
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // 验证已结束（如失败次数过多），再点按钮重新开始
                signal = null;
                showHint(errString, R.color.frm_text_error);
            }
        }, null);
    }

    private void showHint(CharSequence text, int color) {
        hintView.setText(text);
        hintView.setTextColor(ContextCompat.getColor(this, color));
    }

    private void onVerified() {
        // Reads back the Class stored by go; getSerializableExtra returns null when no target was
        // passed, and then only this screen is closed.
        Class<?> next = (Class<?>) getIntent().getSerializableExtra(EXTRA_NEXT);
        if (next != null) {
            startActivity(new Intent(this, next));
        }
        finish();
    }

    /**
     * 未解锁时返回键不能绕过锁屏，只把应用退到后台
     */
    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }
}
