package com.quaralia.app.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.restapi.MessageApiCall;
import com.quaralia.app.widget.chooseperson.ChoosePersonActivity;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.stub.server.AppServer;
import com.quaralia.ui.component.scan.ScanCaptureActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageCentreTest {
    private AppServer server;
    private FragmentActivity host;
    private MainMessageFragment fragment;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start(0);
        UserSession.getInstance().setPlatformUrl(server.baseUrl());
        UserSession.getInstance().setToken(server.issueToken("13800000000"));
        UserSession.getInstance().setUserInfo("{\"sequenceid\":\"100001\",\"displayname\":\"演示用户\"}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("condition not reached", condition.call());
    }

    private void open(String plugins) throws Exception {
        UserSession.getInstance().setEnabledPlugins(plugins);
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new MainMessageFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        waitFor(() -> rows(R.id.rv_module) == 3 && rows(R.id.rv_im) == (plugins.contains("qim") ? 2 : 0));
    }

    private RecyclerView list(int id) {
        return (RecyclerView) fragment.getView().findViewById(id);
    }

    private int rows(int id) {
        RecyclerView rv = list(id);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 4000);
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    private String row(int id, int position, int textId) {
        rows(id);
        return ((TextView) list(id).getChildAt(position).findViewById(textId)).getText().toString();
    }

    /** 长按列表项，返回菜单项 */
    private CharSequence[] longPress(int id, int position) {
        rows(id);
        list(id).getChildAt(position).performLongClick();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
    }

    private void choose(int item) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
    }

    private void post(int type, String topic) {
        MessageEvent event = new MessageEvent(type);
        event.data = topic == null ? null : Collections.<String, Object>singletonMap("topic", topic);
        EventBus.getDefault().post(event);
    }

    @Test
    public void messageCentreListsTypesAndSessionsAndOpensHistory() throws Exception {
        open("ejs,message,qim");
        assertEquals("证书消息", row(R.id.rv_module, 0, R.id.tv_msg_title));
        assertEquals("1", row(R.id.rv_module, 0, R.id.tv_msg_tips));
        assertEquals("演示科技工作群", row(R.id.rv_im, 0, R.id.tv_msg_title));
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.parting_line).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        list(R.id.rv_module).getChildAt(1).performClick();
        Intent history = shadowOf(host).getNextStartedActivity();
        assertEquals(MessageHistoryActivity.class.getName(), history.getComponent().getClassName());
        final Activity page = Robolectric.buildActivity(MessageHistoryActivity.class, history).setup().get();
        final RecyclerView rv = (RecyclerView) page.findViewById(R.id.rv_history);
        waitFor(() -> rv.getAdapter() != null);
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("企业消息", ((TextView) page.findViewById(R.id.frm_nb_title)).getText().toString());

        // 下拉刷新
        fragment.onRefresh();
        waitFor(() -> !((android.support.v4.widget.SwipeRefreshLayout) fragment.getView().findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        assertEquals(3, rows(R.id.rv_module));
    }

    @Test
    public void menusFollowTheItemStateAndReachTheServer() throws Exception {
        open("ejs,message,qim");
        assertArrayEquals(new CharSequence[]{"删除", "置顶", "关闭通知"}, longPress(R.id.rv_module, 1));
        choose(1);
        waitFor(() -> row(R.id.rv_module, 0, R.id.tv_msg_title).equals("企业消息"));
        assertArrayEquals(new CharSequence[]{"删除", "取消置顶", "关闭通知"}, longPress(R.id.rv_module, 0));
        choose(2);
        waitFor(() -> longPress(R.id.rv_module, 0)[2].equals("开启通知"));
        choose(0);
        waitFor(() -> rows(R.id.rv_module) == 2);

        // 有未读的会话可忽略未读
        assertArrayEquals(new CharSequence[]{"删除", "置顶", "忽略未读"}, longPress(R.id.rv_im, 0));
        choose(2);
        waitFor(() -> longPress(R.id.rv_im, 0).length == 2);
        choose(1);
        waitFor(() -> row(R.id.rv_im, 0, R.id.tv_msg_title).equals("演示科技工作群") && longPress(R.id.rv_im, 0)[1].equals("取消置顶"));
        choose(0);
        waitFor(() -> rows(R.id.rv_im) == 1);
    }

    @Test
    public void plusMenuAndMissingImPlugin() throws Exception {
        open("ejs,message,qim,qimvideo");
        View plus = fragment.getNbViewHolder().rightButtons[0];
        assertEquals(View.VISIBLE, plus.getVisibility());
        plus.performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(4, ((android.view.ViewGroup) menu.getContentView()).getChildCount());
        ((android.view.ViewGroup) menu.getContentView()).getChildAt(0).performClick();
        assertEquals(ScanCaptureActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        plus.performClick();
        ((android.view.ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(2).performClick();
        Intent choose = shadowOf(host).getNextStartedActivity();
        assertEquals(ChoosePersonActivity.class.getName(), choose.getComponent().getClassName());
        assertTrue(choose.getStringExtra("unableselectusers").contains("100001"));
        // 选好人员后由 qim 组件建讨论组：组件不存在时提示失败
        shadowOf(host).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("resultData", "[{\"sequenceid\":\"100002\"}]"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("创建失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eventsRefreshTheRightList() throws Exception {
        open("ejs,message,qim");
        post(8193, null);
        assertEquals(0, rows(R.id.rv_im));
        post(4099, "other-topic");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows(R.id.rv_im));
        post(4099, "EpointMsgClientTopic");
        waitFor(() -> rows(R.id.rv_im) == 2);
        post(8193, null);
        post(8193, "x");
        waitFor(() -> rows(R.id.rv_im) == 2);

        // 别处删除了消息类型：4098 或消息主题的推送让列表重新请求
        MessageApiCall.removeType("3").execute();
        post(4098, null);
        waitFor(() -> rows(R.id.rv_module) == 2);
        MessageApiCall.removeType("2").execute();
        post(4099, "topic-common-message-100001");
        waitFor(() -> rows(R.id.rv_module) == 1);
    }
}
