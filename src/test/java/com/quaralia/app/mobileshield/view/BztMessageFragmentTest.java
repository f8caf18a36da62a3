/*
 * Tests the native message list fragment against the AppServer. The first load and a
 * pull-to-refresh both fill the RecyclerView from msglist, and unread rows show a dot. A tap opens
 * the news page with the role and message parameters. A user with no messages gets the status view
 * with the no-message text.
 */
package com.quaralia.app.mobileshield.view;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.core.config.ConfigStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.quaralia.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The native message list BztMessageFragment.
 */
@RunWith(RobolectricTestRunner.class)
public class BztMessageFragmentTest extends ShieldTestSupport {

    @Test
    public void pullToRefreshLoadsMsglistAndATapOpensThePageForTheRoleAndType() throws Exception {
        loginAs(DEMO);
        // The page URL built on tap takes roletype from this key, which the asserted "&roletype=1"
        // depends on.
        ConfigStore.put("ejs_roleType", "1"); // as the login writes it
        BztMessageFragment fragment = BztMessageFragment.newInstance();
        Activity activity = host(fragment);
        final RecyclerView rv = fragment.getView().findViewById(R.id.rv);
        final SwipeRefreshLayout refresh = fragment.getView().findViewById(R.id.swipeRefreshLayout);
        // Waits for the first load to finish so the refresh below does not overlap it.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 3);
        // Turns the spinner on as the layout does before calling onRefresh; the wait below then
        // depends on the fragment switching it off when the list arrives.
        refresh.setRefreshing(true);
        fragment.onRefresh(); // what the layout calls when pulled
        waitFor(() -> !refresh.isRefreshing());
        assertEquals(3, rv.getAdapter().getItemCount());
        // With items present the status view stays hidden.
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.frm_status).getVisibility());

        View first = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("您的个人证书申请已通过审核", ((TextView) first.findViewById(R.id.tv_msg_title)).getText().toString());
        // The first message is unread and shows the dot; the third has been read and shows none.
        assertEquals(View.VISIBLE, first.findViewById(R.id.v_msg_unread).getVisibility());
        assertEquals(View.GONE, rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.v_msg_unread).getVisibility());
        first.performClick();
        String page = openedPage(activity);
        // The URL is passed as the assertion message so a failure shows it; the rowGuid value
        // itself is not checked.
        assertTrue(page, page.contains("pages/news/news_msgtype_admin_one.html?msgpage=adminmsgone&rowGuid="));
        assertTrue(page, page.endsWith("&isdeal=0&selfmodule=selfmodule&roletype=1"));
    }

    @Test
    public void anEmptyListShowsTheEmptyState() throws Exception {
        // This user's server state yields an empty message list.
        server.setUserState("13900000006", "0", 0, "0");
        loginAs("13900000006");
        BztMessageFragment fragment = BztMessageFragment.newInstance();
        Activity activity = host(fragment);
        View status = fragment.getView().findViewById(R.id.frm_status);
        waitFor(() -> status.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.msg_no_message),
                ((TextView) fragment.getView().findViewById(R.id.frm_status_text)).getText().toString());
        // The empty result also stops the refresh spinner.
        assertFalse(((SwipeRefreshLayout) fragment.getView().findViewById(R.id.swipeRefreshLayout)).isRefreshing());
    }
}
