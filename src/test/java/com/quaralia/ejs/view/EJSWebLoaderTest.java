/*
 * Checks the loader activity that hosts a web fragment: how its start intent becomes the loaded
 * url and nav-bar visibility, how back is handled, and how plug-in router actions start it. open()
 * builds the activity from a recorded intent, idles the main looper, and returns the fragment in
 * the container. loaded() reads the url last loaded into that fragment's web view.
 */
package com.quaralia.ejs.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.quaralia.app.R;
import com.quaralia.app.view.EjsWebFragment;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.plugin.router.PluginRouter;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An H5 page in its own screen (EJSWebLoader), opened directly and through the ejs plug-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EJSWebLoaderTest {
    private static final String PAGE = "http://127.0.0.1:8088/rest/h5/pages/set/secret.html";

    private static EjsWebFragment open(Intent intent) {
        EJSWebLoader loader = Robolectric.buildActivity(EJSWebLoader.class, intent).setup().get();
        // Idling runs the posted fragment commit and load so the fragment and its url can be read.
        shadowOf(Looper.getMainLooper()).idle();
        return (EjsWebFragment) loader.getSupportFragmentManager().findFragmentById(R.id.ejs_fragment_container);
    }

    private static String loaded(EjsWebFragment page) {
        return shadowOf(page.getEjsWebView()).getLastLoadedUrl();
    }

    @Test
    public void goOpensThePageAndBackClosesIt() {
        Activity from = Robolectric.setupActivity(Activity.class);
        EJSWebLoader.go(from, PAGE);
        EjsWebFragment page = open(shadowOf(from).getNextStartedActivity());
        assertEquals(PAGE, loaded(page));
        // With no bean or pageStyle, the nav bar root stays visible.
        assertEquals(View.VISIBLE, page.getNbViewHolder().rootView.getVisibility());
        // 网页有历史时返回键后退，否则关闭界面
        shadowOf(page.getEjsWebView()).setCanGoBack(true);
        page.getActivity().onBackPressed();
        // Exactly one goBack, and the activity stays open.
        assertEquals(1, shadowOf(page.getEjsWebView()).getGoBackInvocations());
        assertFalse(page.getActivity().isFinishing());
        shadowOf(page.getEjsWebView()).setCanGoBack(false);
        page.getActivity().onBackPressed();
        // Without history, back finishes the activity instead.
        assertTrue(page.getActivity().isFinishing());
    }

    @Test
    public void beanAndRowGuidExtras() {
        // 推送通知：地址已带rowGuid时不重复，未带时按?或&补上；pageStyle 0 隐藏导航栏
        Intent push = new Intent(RuntimeEnvironment.getApplication(), EJSWebLoader.class).putExtra("rowGuid", "r1");
        // The same intent is reused with a new bean each time; only the bean's url changes between
        // opens.
        push.putExtra("bean", new EJSBean(PAGE + "?rowGuid=r1"));
        assertEquals(PAGE + "?rowGuid=r1", loaded(open(push)));
        push.putExtra("bean", new EJSBean(PAGE));
        assertEquals(PAGE + "?rowGuid=r1", loaded(open(push)));
        EJSBean bean = new EJSBean(PAGE + "?a=1");
        bean.pageStyle = 0;
        EjsWebFragment page = open(push.putExtra("bean", bean));
        // The url already has a query, so "&" is used: "?a=1" becomes "?a=1&rowGuid=r1".
        assertEquals(PAGE + "?a=1&rowGuid=r1", loaded(page));
        assertEquals(View.GONE, page.getNbViewHolder().rootView.getVisibility());
    }

    @Test
    public void pluginActionsOpenThePage() {
        final List<String> answers = new ArrayList<>();
        // Collects "ok" per success and "code:message" per failure, checked in order at the end.
        ResponseCallback<JsonObject> callback = new ResponseCallback<JsonObject>() {
            public void onResponse(JsonObject data) {
                answers.add("ok");
            }

            public void onFailure(int code, String message, JsonObject errorData) {
                answers.add(code + ":" + message);
            }
        };
        Activity from = Robolectric.setupActivity(Activity.class);
        Context app = RuntimeEnvironment.getApplication();
        Map<String, String> params = new HashMap<>();
        // Key "pageurl" here; the openPage calls below use "pageUrl".
        params.put("pageurl", PAGE);
        PluginRouter.getInstance().dispatchByName(from, "ejs.provider.openNewPage", params, callback);
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(PAGE, loaded(open(started)));
        // Started from an Activity, so FLAG_ACTIVITY_NEW_TASK is clear.
        assertEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // 从非Activity的context打开时新建任务
        params.clear();
        params.put("pageUrl", PAGE + "?b=2");
        PluginRouter.getInstance().dispatchByName(app, "ejs.page.openPage", params, callback);
        // The start is recorded on the application context, not on the activity.
        started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PAGE + "?b=2", loaded(open(started)));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // 缺少地址：失败，不打开界面
        params.clear();
        PluginRouter.getInstance().dispatchByName(from, "ejs.page.openPage", params, callback);
        // No address key: no intent is started.
        assertNull(shadowOf(from).getNextStartedActivity());
        // Two successes, then failure code -1 with its message.
        assertEquals("[ok, ok, -1:页面地址为空]", answers.toString());
    }
}
