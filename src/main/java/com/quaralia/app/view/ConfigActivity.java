/*
 * Screen for viewing and editing the platform URL kept by UserSession, which ContactApiCall and
 * MessageApiCall read on every request. It shows the current URL in an EditText. On save it stores
 * the text, confirms with a toast and closes.
 */
package com.quaralia.app.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.quaralia.app.R;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.ui.baseactivity.FrmBaseActivity;

/**
 * 隐藏的配置页（登录页头像连点10次进入）：查看、修改平台地址
 */
public class ConfigActivity extends FrmBaseActivity {
    private EditText etPlatformUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.config_activity);
        pageControl.getNbBar().setTitle(getString(R.string.config_title));
        etPlatformUrl = findViewById(R.id.et_platform_url);
        etPlatformUrl.setText(UserSession.getInstance().getPlatformUrl());
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            // The text is trimmed before saving, so spaces around a pasted address never reach the
            // request base URL.
            @Override
            public void onClick(View v) {
                // 留空则恢复默认地址
                UserSession.getInstance().setPlatformUrl(etPlatformUrl.getText().toString().trim());
                toast(getString(R.string.config_saved));
                // Simply closes the page; nothing restarts, and later requests pick up the new
                // URL.
                finish();
            }
        });
    }

    public static void go(Context context) {
        context.startActivity(new Intent(context, ConfigActivity.class));
    }
}
