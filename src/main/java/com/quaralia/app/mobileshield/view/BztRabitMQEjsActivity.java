/*
 * Web page activity that records itself in a static field and starts LongRunningService when
 * created. When destroyed, it clears the field and stops the service only if it is still the
 * recorded instance.
 */
package com.quaralia.app.mobileshield.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.quaralia.app.mobileshield.service.LongRunningService;
import com.quaralia.ejs.view.EJSWebLoader;

/**
 * 消息队列H5页面：打开时启动30分钟超时计时（LongRunningService），超时由AlarmReceiver提示并关闭本页
 */
public class BztRabitMQEjsActivity extends EJSWebLoader {
    // 当前打开的页面，未打开时为null
    public static Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        startService(new Intent(this, LongRunningService.class));
    }

    @Override
    protected void onDestroy() {
        // An older instance destroyed after a newer one has opened must not wipe the newer
        // reference or stop the service it started.
        if (activity == this) {
            activity = null;
            // 停止服务时取消超时提醒
            stopService(new Intent(this, LongRunningService.class));
        }
        super.onDestroy();
    }
}
