package com.quaralia.app.view;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.stub.server.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.quaralia.app.view.MessageCentreTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactTabTest {
    private AppServer server;
    private FragmentActivity host;
    private MainContactFragment fragment;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start(0);
        UserSession.getInstance().setPlatformUrl(server.baseUrl());
        UserSession.getInstance().setToken(server.issueToken("13800000000"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void open(String plugins) {
        UserSession.getInstance().setEnabledPlugins(plugins);
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new MainContactFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int visible(int id) {
        return fragment.getView().findViewById(id).getVisibility();
    }

    /** 第 page 页列表的名称 */
    private String names(int page) throws Exception {
        ViewPager pager = (ViewPager) fragment.getView().findViewById(R.id.pager_container);
        final ListView list = (ListView) ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.lv_contact);
        waitFor(() -> list.getAdapter() != null);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(sb.length() > 0 ? "," : "").append(((java.util.Map<?, ?>) list.getAdapter().getItem(i)).get("name"));
        }
        return sb.toString();
    }

    @Test
    public void contactPagesTabsAndSearch() throws Exception {
        open("ejs,message,qim");
        assertEquals("通讯录", ((TextView) fragment.getView().findViewById(R.id.frm_nb_title)).getText().toString());
        assertEquals(View.VISIBLE, visible(R.id.llGroup));
        assertEquals(View.VISIBLE, visible(R.id.llDevice));
        assertEquals("演示用户,张三,李四,王五", names(0));
        assertEquals("演示用户,张三", names(1));
        assertEquals("张三", names(2));
        assertEquals("演示科技工作群,技术部项目组", names(3));
        assertEquals("我的电脑", names(4));

        TextView tvDevice = (TextView) fragment.getView().findViewById(R.id.tvDevice);
        tvDevice.performClick();
        assertEquals(4, ((ViewPager) fragment.getView().findViewById(R.id.pager_container)).getCurrentItem());
        assertEquals(ContextCompat.getColor(host, R.color.text_blue), tvDevice.getCurrentTextColor());

        fragment.getNbViewHolder().rightButtons[0].performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        EditText input = (EditText) search.findViewById(R.id.frm_search_input);
        input.setText("李");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final ListView result = (ListView) search.findViewById(R.id.lv_contact);
        waitFor(() -> result.getAdapter() != null && result.getAdapter().getCount() == 1);
        assertEquals("李四", ((java.util.Map<?, ?>) result.getAdapter().getItem(0)).get("name"));
    }

    @Test
    public void tabsFollowTheImPlugins() throws Exception {
        open("ejs,message,fastmsg");
        assertEquals(View.VISIBLE, visible(R.id.llGroup));
        assertEquals(View.GONE, visible(R.id.llDevice));
        assertEquals(4, ((ViewPager) fragment.getView().findViewById(R.id.pager_container)).getAdapter().getCount());
        open("ejs,message");
        assertEquals(View.GONE, visible(R.id.llGroup));
        assertEquals(3, ((ViewPager) fragment.getView().findViewById(R.id.pager_container)).getAdapter().getCount());
    }
}
