package com.quaralia.app.mobileshield.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.quaralia.app.util.SofHolder;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.stub.server.AppServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the shield screen tests: stand-in server, logged-in user, waiting, a fragment host.
 */
public abstract class ShieldTestSupport {
    static final String DEMO = "13800000000";
    AppServer server;

    /** Each test is a new app process: drop the subscribers that earlier tests' activities left. */
    private static void freshEventBus() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    @Before
    public void startServer() throws Exception {
        freshEventBus();
        server = AppServer.start(0);
        UserSession.getInstance().setPlatformUrl(server.baseUrl());
        ConfigStore.put("news_url", server.baseUrl() + "h5/pages/news/news_list.html");
        SofHolder.mKeyWithPin = null; // no certificate on this device
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        freshEventBus();
    }

    void loginAs(String phone) {
        UserSession.getInstance().setToken(server.issueToken(phone));
        UserSession.getInstance().setUserInfo("{\"loginid\":\"" + phone + "\",\"mobile\":\"" + phone + "\"}");
        UserSession.getInstance().setLoggedIn(true);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap as a user makes it (ButterKnife's debouncing clears on the next loop turn). */
    static void tap(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    static AppCompatActivity host(Fragment fragment) {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    /** The H5 page the activity opened last through ejs.provider.openNewPage, or null. */
    static String openedPage(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : ((EJSBean) intent.getSerializableExtra("bean")).pageUrl;
    }
}
