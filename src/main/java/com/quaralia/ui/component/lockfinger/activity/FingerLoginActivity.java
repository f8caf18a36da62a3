package com.quaralia.ui.component.lockfinger.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.quaralia.app.R;

/**
 * 指纹解锁页（布局 frm_finger_login）。设备无指纹传感器可用，以确认按钮代替指纹验证；
 * 验证后打开传入的页面（如有）并关闭本页
 */
public class FingerLoginActivity extends AppCompatActivity {
    private static final String EXTRA_NEXT = "next";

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
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frm_finger_login);
        findViewById(R.id.frm_finger_verify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onVerified();
            }
        });
    }

    private void onVerified() {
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
