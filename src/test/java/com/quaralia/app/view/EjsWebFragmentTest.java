/*
 * Robolectric tests that host two H5 tabs in a ViewPager inside a bare AppCompatActivity: the home
 * tab is a MobileshieldMainEJSFragment and the messages tab loads NEWS. setUp seeds the per-role
 * home page URLs in ConfigStore before any fragment is built, because the home tab takes its URL
 * from ConfigStore when it is created. Each test switches pages through select(), which idles the
 * main looper so lifecycle and load callbacks run. JS bridge events are checked in pairs:
 * register(page, name) returns a port, and result(page, port) returns the payload that the page
 * received for that port.
 */
package com.quaralia.app.view;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.quaralia.app.R;
import com.quaralia.app.adapter.MainPagerAdapter;
import com.quaralia.app.bean.MainPageBean;
import com.quaralia.app.mobileshield.view.MobileshieldMainEJSFragment;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.control.WebLoaderControl;
import com.quaralia.ui.baseactivity.control.SearchBar;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.quaralia.ejs.jsbridge.JsBridgeTest.register;
import static com.quaralia.ejs.jsbridge.JsBridgeTest.result;
import static org.robolectric.Shadows.shadowOf;

/**
 * H5 pages in tabs, hosted as MainActivity hosts them (home: MobileshieldMainEJSFragment, messages: EjsWebFragment).
 */
@RunWith(RobolectricTestRunner.class)
public class EjsWebFragmentTest {
    private static final String PAGES = "http://127.0.0.1:8088/rest/h5/pages/";
    /**
     * The test expects these query parameters to theme the nav bar: ejs_nav_bgcolor=1a3c6e gives
     * an opaque 0xFF1A3C6E background, ejs_nav_line=0 hides the bottom line, and ejs_pagetitle
     * gives the title text.
     */
    private static final String NEWS = PAGES + "news/news_list.html?ejs_nav_bgcolor=1a3c6e&ejs_nav_line=0&ejs_show_speech=1&ejs_pagetitle=消息";
    private AppCompatActivity main;
    private ViewPager pager;
    /**
     * Index i is pager position i; the order of the beans built in setUp follows this array.
     */
    private final EjsWebFragment[] tabs = new EjsWebFragment[2];

    /** 与MainActivity相同：首页、消息两个tab放在ViewPager中，全部预先创建 */
    @Before
    public void setUp() {
        // Seeds homepage_admin, homepage_clerks and homepage_visitor; a later test switches
        // ejs_roleType to "1" and expects homepage_admin.
        for (String role : new String[]{"admin", "clerks", "visitor"}) {
            ConfigStore.put("homepage_" + role, PAGES + "home/home_" + role + ".html");
        }
        main = Robolectric.setupActivity(AppCompatActivity.class);
        // The home tab reads homepage_visitor here, so the puts above must run first.
        tabs[0] = MobileshieldMainEJSFragment.newInstance(new EJSBean(ConfigStore.get("homepage_visitor")));
        tabs[1] = EjsWebFragment.newInstance(new EJSBean(NEWS));
        List<MainPageBean> beans = new ArrayList<>();
        for (EjsWebFragment tab : tabs) {
            beans.add(new MainPageBean());
            // Each bean carries its fragment, so the adapter shows the tabs in array order.
            beans.get(beans.size() - 1).fragment = tab;
        }
        pager = new ViewPager(main);
        // Fragments supplied by a pager adapter are attached to the container by its view id, so
        // the pager needs one.
        pager.setId(R.id.pager_container);
        main.setContentView(pager);
        // With two pages and a limit of 1, both fragments are created at once, so tab 1 already
        // has its nav bar before it is shown.
        pager.setOffscreenPageLimit(1);
        pager.setAdapter(new MainPagerAdapter(main.getSupportFragmentManager(), beans));
        // Runs the queued fragment transactions so both tabs exist when a test starts.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
    /**
     * Jumps without a smooth scroll, then idles so the visibility and resume callbacks of both
     * tabs run before any assertion.
     */
    private void select(int i) {
        pager.setCurrentItem(i, false);
        idle();
    }

    private static String loaded(EjsWebFragment page) {
        // Null until loadUrl has been called on the tab's WebView.
        return shadowOf(page.getEjsWebView()).getLastLoadedUrl();
    }

    @Test
    public void tabPageTakesItsNavBarThemeAndLoadsWhenShown() throws Exception {
        EjsWebFragment page = tabs[1];
        // The tab is themed but has not loaded yet; it loads only when it is shown at select(1).
        assertNull(loaded(page));
        assertEquals(0xFF1A3C6E, ((ColorDrawable) page.getNbViewHolder().rootView.getBackground()).getColor());
        assertEquals("消息", page.getNbViewHolder().titleView.getText().toString());
        assertEquals(0xFFFFFFFF, page.getNbViewHolder().titleView.getCurrentTextColor());
        assertEquals(View.GONE, page.getNbViewHolder().bottomLine.getVisibility());
        select(1);
        assertEquals(NEWS, loaded(page));

        // 再次显示时不重新加载（页面已前往别处），页面收到OnPageResume
        for (EjsWebFragment tab : tabs) {
            // Appends "#detail" to each tab's last URL to simulate navigation inside the page; the
            // asserts below only pass if switching tabs does not load the original URL again.
            tab.getEjsWebView().loadUrl(loaded(tab) + "#detail");
        }
        // Registered before the tab is hidden and shown again, so the OnPageResume from select(1)
        // is what result reads afterwards.
        String port = register(page, "OnPageResume");
        select(0);
        assertEquals(ConfigStore.get("homepage_visitor") + "#detail", loaded(tabs[0]));
        select(1);
        assertEquals(NEWS + "#detail", loaded(page));
        result(page, port);
    }

    @Test
    public void navBarSearchAndPullToRefreshReachThePage() throws Exception {
        select(1);
        EjsWebFragment page = tabs[1];
        String title = register(page, "OnClickNbTitle");
        String right = register(page, "OnClickNbRight");
        String back = register(page, "OnClickNbBack");
        String search = register(page, "OnSearch");
        // The payload's which field is 0 for the title and the button index for nbRight, 1 here.
        page.getNbViewHolder().titleContainer.performClick();
        assertEquals("{\"which\":0}", result(page, title).toString());
        page.getNbViewHolder().nbRight[1].performClick();
        assertEquals("{\"which\":1}", result(page, right).toString());
        page.getNbViewHolder().backButton.performClick();
        result(page, back);
        // Back in a tab goes to the page as OnClickNbBack and leaves the host activity running.
        assertFalse(main.isFinishing());

        // The search bar is attached through the page's control, and its views are looked up in
        // the activity.
        new SearchBar(page.getPageControl()).init();
        EditText input = (EditText) main.findViewById(R.id.frm_search_input);
        input.setText("a'b");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The apostrophe comes through escaped: input a'b is delivered as a\'b.
        assertEquals("a\\'b", result(page, search).getString("keyword"));
        // Clearing the field sends OnSearch again, with an empty keyword.
        main.findViewById(R.id.frm_search_clear).performClick();
        assertEquals("", result(page, search).getString("keyword"));

        // 页面注册下拉刷新后才可下拉；下拉后页面收到OnSwipeRefresh
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) page.getView().findViewById(R.id.swipeRefreshLayout);
        assertFalse(swipe.isEnabled());
        String refresh = register(page, "OnSwipeRefresh");
        assertTrue(swipe.isEnabled());
        // 下拉到位后SwipeRefreshLayout在动画结束时通知其listener（Robolectric不运行该动画）
        swipe.setRefreshing(true);
        // setRefreshing(true) does not call the listener, and Robolectric does not run the
        // animation that would, so the private mListener is read by reflection and called
        // directly; this depends on the support library's field name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        result(page, refresh);
        // After the page has received OnSwipeRefresh, the fragment turns the spinner off.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void homeTabHidesItsNavBarAndReloadsForTheRole() {
        MobileshieldMainEJSFragment home = (MobileshieldMainEJSFragment) tabs[0];
        assertEquals(View.GONE, home.getNbViewHolder().rootView.getVisibility());
        assertEquals(ConfigStore.get("homepage_visitor"), loaded(home));
        // Role "1" selects homepage_admin; posting refushcode makes the home tab load the URL for
        // the current role.
        ConfigStore.put("ejs_roleType", "1");
        EventBus.getDefault().post(new MessageEvent(MobileshieldMainEJSFragment.refushcode));
        idle();
        assertEquals(ConfigStore.get("homepage_admin"), loaded(home));
    }

    @Test
    public void aPageWithoutUrlOpensAndHomePagesPassOnMissingLaunchExtras() {
        EjsWebFragment blank = EjsWebFragment.newInstance(new EJSBean(null));
        // Marks the NEWS fragment as a home page, so it posts MobileEvent when its load finishes.
        ConfigStore.put("home_page_url", NEWS);
        EjsWebFragment home = EjsWebFragment.newInstance(new EJSBean(NEWS));
        main.getSupportFragmentManager().beginTransaction().add(blank, "blank").add(home, "home").commitNow();
        // A bean with a null URL falls back to WebLoaderControl.FALLBACK_URL.
        assertEquals(WebLoaderControl.FALLBACK_URL, loaded(blank));
        // 调起方只带了mobile：首页加载完成后照样发出MobileEvent
        main.setIntent(new Intent().putExtra("mobile", "1"));
        StartTest.Receiver receiver = new StartTest.Receiver();
        EventBus.getDefault().register(receiver);
        // Reports progress 100 and then page finished, in the order a WebView does; each of the
        // two home pages posts one event.
        for (EjsWebFragment page : new EjsWebFragment[]{home, tabs[0]}) {
            android.webkit.WebView web = page.getEjsWebView();
            shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
            shadowOf(web).getWebViewClient().onPageFinished(web, NEWS);
        }
        EventBus.getDefault().unregister(receiver);
        assertEquals(2, receiver.events.size());
        // Event 1 comes from tabs[0]; with no params extra in the intent, its params are "" and
        // not null.
        assertEquals("", receiver.events.get(1).params);
    }
}
