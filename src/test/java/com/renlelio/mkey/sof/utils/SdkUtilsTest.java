/*
 * Tests two certificate SDK utilities: a countdown button that is detached mid-countdown and then
 * reattached must come back enabled with its initial label, and a request whose parameters cannot
 * be sorted must report exactly one failure code without being sent.
 */
package com.renlelio.mkey.sof.utils;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.interfaces.NetResultCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 证书 SDK 的工具类：短信倒计时按钮、带签名的请求。
 */
@RunWith(RobolectricTestRunner.class)
public class SdkUtilsTest {
    @Test
    public void buttonDetachedWhileCountingCanBeTappedAgain() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        CountDownButton button = new CountDownButton(activity);
        root.addView(button);
        // start begins the countdown; removing and re-adding the view then drives the button's
        // detach and attach handling.
        button.start();
        root.removeView(button);   // 返回栈、列表复用
        root.addView(button);
        // Passing requires the button to be reset at once on reattach, without waiting for the
        // countdown to finish.
        assertTrue(button.isEnabled());
        assertEquals("获取短信验证码", button.getText().toString());
    }

    @Test
    public void unsignableRequestFailsOnceAndIsNotSent() throws Exception {
        final List<String> results = new ArrayList<>();
        Map<String, Object> params = new HashMap<>();
        // HashMap accepts a null key, so the bad parameter reaches requestAsync instead of failing
        // here.
        params.put(null, "1");   // 参数无法排序
        NetUtils.requestAsync(null, "http://127.0.0.1:1/", params, new NetResultCallBack() {
            public void getSuccessResult(NetResultVo vo) { results.add(vo.getResultCode()); }
            public void getFailureResult(NetResultVo vo) { results.add(vo.getResultCode()); }
        });
        // Sleeps one second for the background work, then idles the main looper to deliver any
        // callback posted there. The list must hold only "1001", so a second callback, success or
        // failure, fails the test.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("1001"), results);
    }
}
