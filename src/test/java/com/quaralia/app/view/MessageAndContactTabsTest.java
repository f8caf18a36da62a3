/*
 * Drives the message and contact tabs under Robolectric against a local AppServer. Each test hosts
 * one tab fragment in a bare FragmentActivity and waits for its RecyclerViews or ListViews to fill
 * from the server. It then acts through clicks, long-press dialogs, EventBus posts or direct
 * MessageApiCall requests, and checks rows, texts and started intents. setUp gives UserSession the
 * server URL, a token and the user info before any tab opens. Each open call replaces host and
 * root, and every row helper reads them.
 */
package com.quaralia.app.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.restapi.MessageApiCall;
import com.quaralia.app.widget.chooseperson.ChoosePersonActivity;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.stub.server.AppServer;
import com.quaralia.ui.baseactivity.BaseFragment;
import com.quaralia.ui.component.scan.ScanCaptureActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageAndContactTabsTest {
    private AppServer server;
    private FragmentActivity host;
    private MainMessageFragment fragment;
    private View root;
    /**
     * Ids of the message-type list, the chat-session list, and the title TextView inside a row of
     * either list.
     */
    private static final int TYPES = R.id.rv_module, CHATS = R.id.rv_im, TITLE = R.id.tv_msg_title;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start(0);
        UserSession.getInstance().setPlatformUrl(server.baseUrl());
        // The token comes from the running server and is set before any fragment is opened, so the
        // tabs' first requests carry it.
        UserSession.getInstance().setToken(server.issueToken("13800000000"));
        // The current user is sequenceid 100001; the person chooser's unselectable list and the
        // topic-common-message-100001 push below both rely on this id.
        UserSession.getInstance().setUserInfo("{\"sequenceid\":\"100001\"}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 250 times, running queued main-looper tasks and sleeping 20 ms between checks so
     * server replies posted to the main thread get handled: roughly 5 s before the final check
     * fails with "condition not reached". The condition runs once per pass and once more in the
     * assert, so it must be repeatable.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("condition not reached", condition.call());
    }

    /**
     * Sets the enabled plugins before the fragment is created and attached. commitNow attaches it
     * synchronously, and the idle runs posted work before root is read. A second call replaces
     * host and root.
     */
    private <T extends BaseFragment> T open(T tab, String plugins) {
        UserSession.getInstance().setEnabledPlugins(plugins);
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        root = tab.getView();
        return tab;
    }

    private void openMessages() throws Exception {
        fragment = open(new MainMessageFragment(), "ejs,message,qim,qimvideo");
        // Ready once the type list shows 3 rows and the chat list 2, the starting counts every
        // message test below builds on.
        waitFor(() -> rows(TYPES) == 3 && rows(CHATS) == 2);
    }

    /**
     * Measuring and laying out at 1080×4000 makes the RecyclerView bind child views for row().
     * Returns -1 while no adapter is set, so a wait on a count keeps polling instead of throwing.
     */
    private int rows(int id) {
        RecyclerView rv = (RecyclerView) root.findViewById(id);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 4000);
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    /**
     * getChildAt indexes laid-out children; it matches the adapter position here because the tall
     * layout shows the short lists from their first row.
     */
    private View row(int id, int position) {
        rows(id);
        return ((RecyclerView) root.findViewById(id)).getChildAt(position);
    }

    private String text(int id, int position, int textId) {
        return ((TextView) row(id, position).findViewById(textId)).getText().toString();
    }

    /**
     * Returns the item labels of the AlertDialog that the long press opens; choose(i) then clicks
     * item i of that same latest dialog, so the two are used in pairs.
     */
    private CharSequence[] longPress(int id, int position) {
        row(id, position).performLongClick();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
    }

    /**
     * The frm_loading overlay turning GONE marks that a menu action's request has come back.
     */
    private boolean loaded() {
        return root.findViewById(R.id.frm_loading).getVisibility() == View.GONE;
    }

    private void choose(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /**
     * A null topic leaves data null rather than an empty map, which is the no-topic case the event
     * test posts.
     */
    private void post(int type, String topic) {
        MessageEvent event = new MessageEvent(type);
        event.data = topic == null ? null : Collections.<String, Object>singletonMap("topic", topic);
        EventBus.getDefault().post(event);
    }

    /**
     * Clicks the first right-hand nav button and returns the newest PopupWindow's content, so each
     * call opens a fresh menu.
     */
    private ViewGroup plusMenu() {
        fragment.getNbViewHolder().rightButtons[0].performClick();
        return (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    @Test
    public void typesAndSessionsHistoryAndPullToRefresh() throws Exception {
        openMessages();
        assertEquals("证书消息", text(TYPES, 0, TITLE));
        assertEquals("1", text(TYPES, 0, R.id.tv_msg_tips));
        assertEquals("演示科技工作群", text(CHATS, 0, TITLE));
        assertEquals(View.VISIBLE, root.findViewById(R.id.parting_line).getVisibility());
        // 刷新后 500ms 更新未读数
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        // Clicking the second type row starts MessageHistoryActivity; the recorded intent is
        // rebuilt into a real activity so its history list loads from the server.
        row(TYPES, 1).performClick();
        Activity page = Robolectric.buildActivity(MessageHistoryActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        RecyclerView history = (RecyclerView) page.findViewById(R.id.rv_history);
        waitFor(() -> history.getAdapter() != null);
        assertEquals(1, history.getAdapter().getItemCount());

        // Ignoring session 200001 on the server and then refreshing by hand must clear the first
        // chat row's unread badge; the row is looked up again on each poll.
        MessageApiCall.ignoreSession("200001").execute();
        fragment.onRefresh();
        waitFor(() -> row(CHATS, 0).findViewById(R.id.tv_msg_tips).getVisibility() == View.GONE);
    }

    @Test
    public void menusFollowTheItemStateAndReachTheServer() throws Exception {
        openMessages();
        // An unpinned type offers delete, pin and turn off notifications. Pinning the second row
        // moves it to position 0, where its pin label reads as unpin.
        assertArrayEquals(new CharSequence[]{"删除", "置顶", "关闭通知"}, longPress(TYPES, 1));
        choose(1);
        waitFor(() -> text(TYPES, 0, TITLE).equals("企业消息"));
        assertArrayEquals(new CharSequence[]{"删除", "取消置顶", "关闭通知"}, longPress(TYPES, 0));
        // Turning notifications off flips the third label once loading ends; deleting then leaves
        // 2 type rows.
        choose(2);
        waitFor(this::loaded);
        assertEquals("开启通知", longPress(TYPES, 0)[2]);
        choose(0);
        waitFor(() -> rows(TYPES) == 2);

        // A chat session with unread messages offers a third item to ignore unread. Once used,
        // only two items remain, so pin is item 1 and then reads as unpin.
        assertArrayEquals(new CharSequence[]{"删除", "置顶", "忽略未读"}, longPress(CHATS, 0));
        choose(2);
        waitFor(this::loaded);
        assertEquals(2, longPress(CHATS, 0).length);
        choose(1);
        waitFor(this::loaded);
        assertEquals("取消置顶", longPress(CHATS, 0)[1]);
        choose(0);
        waitFor(() -> rows(CHATS) == 1);
    }

    @Test
    public void plusMenuAndMissingImPlugin() throws Exception {
        openMessages();
        assertEquals(View.VISIBLE, fragment.getNbViewHolder().rightButtons[0].getVisibility());
        ViewGroup menu = plusMenu();
        // Four entries: entry 0 starts the scanner, entry 2 starts the person chooser with the
        // current user 100001 marked unselectable.
        assertEquals(4, menu.getChildCount());
        menu.getChildAt(0).performClick();
        assertEquals(ScanCaptureActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        plusMenu().getChildAt(2).performClick();
        Intent choose = shadowOf(host).getNextStartedActivity();
        assertEquals(ChoosePersonActivity.class.getName(), choose.getComponent().getClassName());
        assertTrue(choose.getStringExtra("unableselectusers").contains("100001"));
        // 选好人员后由 qim 组件建讨论组：本应用没有该组件，提示失败
        shadowOf(host).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("resultData", "[{\"sequenceid\":\"100002\"}]"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("创建失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eventsRefreshTheRightList() throws Exception {
        openMessages();
        // A no-topic 8193 post empties the chat list at once; a 4099 push on the client topic
        // reloads it to 2 rows.
        post(8193, null);
        assertEquals(0, rows(CHATS));
        post(4099, "EpointMsgClientTopic");
        waitFor(() -> rows(CHATS) == 2);
        // Further 8193 posts, with no topic or the unrelated topic x, must leave the list back at
        // 2 rows.
        post(8193, null);
        post(8193, "x");
        waitFor(() -> rows(CHATS) == 2);

        // 别处删除了消息类型：4098 或消息主题的推送让列表重新请求
        MessageApiCall.removeType("3").execute();
        post(4098, null);
        waitFor(() -> rows(TYPES) == 2);
        MessageApiCall.removeType("2").execute();
        // A 4099 push on the current user's common-message topic also reloads the types, now down
        // to 1 after type 2 is removed.
        post(4099, "topic-common-message-100001");
        waitFor(() -> rows(TYPES) == 1);
    }

    private ViewPager pager() {
        return (ViewPager) root.findViewById(R.id.pager_container);
    }

    /** 行数和第一行的名称 */
    private static String names(final ListView list) throws Exception {
        waitFor(() -> list.getAdapter() != null);
        // The first item must exist and be a Map holding name; the result is the row count, a
        // space, and that name.
        return list.getAdapter().getCount() + " " + ((Map<?, ?>) list.getAdapter().getItem(0)).get("name");
    }

    private String page(int position) throws Exception {
        // Reads the lv_contact list in the view of the fragment the pager adapter gives for that
        // position.
        return names((ListView) ((FragmentPagerAdapter) pager().getAdapter()).getItem(position).getView().findViewById(R.id.lv_contact));
    }

    @Test
    public void contactPagesTabsAndSearch() throws Exception {
        // With qim enabled, the device tab is shown; page 0 holds users, page 3 groups and page 4
        // devices.
        MainContactFragment contacts = open(new MainContactFragment(), "ejs,message,qim");
        assertEquals("通讯录", ((TextView) root.findViewById(R.id.frm_nb_title)).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.llDevice).getVisibility());
        assertEquals("4 演示用户", page(0));
        assertEquals("2 演示科技工作群", page(3));
        assertEquals("1 我的电脑", page(4));
        TextView tvDevice = (TextView) root.findViewById(R.id.tvDevice);
        // Tapping the device tab moves the pager to page 4 and turns that tab's text colour to
        // text_blue.
        tvDevice.performClick();
        assertEquals(4, pager().getCurrentItem());
        assertEquals(ContextCompat.getColor(host, R.color.text_blue), tvDevice.getCurrentTextColor());

        // The first right nav button starts SearchActivity; an IME search action on its input runs
        // the query and fills its own lv_contact list.
        contacts.getNbViewHolder().rightButtons[0].performClick();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        EditText input = (EditText) search.findViewById(R.id.frm_search_input);
        input.setText("李");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("1 李四", names((ListView) search.findViewById(R.id.lv_contact)));
    }

    @Test
    public void contactTabsFollowTheImPlugins() {
        // Without qim but with fastmsg, the group tab stays and the device tab goes, leaving 4
        // pages.
        MainContactFragment contacts = open(new MainContactFragment(), "ejs,message,fastmsg");
        assertEquals(View.VISIBLE, root.findViewById(R.id.llGroup).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.llDevice).getVisibility());
        assertEquals(4, pager().getAdapter().getCount());
        // 视图重建后新的pager中仍是这4页
        host.getSupportFragmentManager().beginTransaction().detach(contacts).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(contacts).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        root = contacts.getView();
        assertEquals(4, pager().getAdapter().getCount());
        // A child count of 4 shows that each page's view was added to the rebuilt pager, not only
        // counted by its adapter.
        assertEquals(4, pager().getChildCount());
        // With neither plugin, both the group and device tabs are gone and 3 pages remain. open
        // replaced root, so these checks read the new fragment.
        open(new MainContactFragment(), "ejs,message");
        assertEquals(View.GONE, root.findViewById(R.id.llGroup).getVisibility());
        assertEquals(3, pager().getAdapter().getCount());
    }
}
