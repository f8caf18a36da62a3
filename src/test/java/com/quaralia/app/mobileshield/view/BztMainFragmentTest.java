/*
 * Robolectric tests that drive the native home fragment against the AppServer from
 * ShieldTestSupport, logging in as a phone number and asserting which H5 page, dialog or bus event
 * each tap produces. Most tests go through openWithMainPage, which hosts the fragment twice. The
 * first instance fetches the main page and caches it in ConfigStore. The second instance is the
 * one whose view the helpers read through the shared root field. Dialog and sheet helpers read
 * whatever Robolectric recorded most recently, so each assertion depends on which dialog appeared
 * last. The user state set on the server before login decides the guide row and how the entries
 * behave.
 */
package com.quaralia.app.mobileshield.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaralia.app.R;
import com.quaralia.app.mobileshield.utils.BztConfigKeys;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.ui.component.scan.ScanCaptureActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.quaralia.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The native home BztMainFragment.
 */
@RunWith(RobolectricTestRunner.class)
public class BztMainFragmentTest extends ShieldTestSupport {
    /**
     * View of the second fragment hosted by openWithMainPage; text() reads from it, so text() and
     * taps on root only make sense after that helper has run, and each later call replaces it.
     */
    private View root;

    /** Logs in, lets a first home cache mainpage, then opens the home again as a returning user would. */
    private Activity openWithMainPage(String phone) throws Exception {
        loginAs(phone);
        // Sets the flag to "1", the value the first test finds after the find-certificate dialog
        // was shown, so both hosted fragments start as a returning user's would.
        ConfigStore.put(BztConfigKeys.ejs_isShowAlert, "1");
        // Cleared so the wait below can only end once this login's first fragment has written
        // ejs_issm again; a value left from an earlier login would end it at once.
        ConfigStore.remove("ejs_issm");
        host(BztMainFragment.newInstance());
        // Polls until the first instance has fetched the main page and stored it; only then is a
        // second instance hosted.
        waitFor(() -> !ConfigStore.get("ejs_issm").isEmpty());
        // A fresh instance, which starts with the main page already cached; its view becomes root.
        BztMainFragment fragment = BztMainFragment.newInstance();
        Activity activity = host(fragment);
        root = fragment.getView();
        return activity;
    }

    /**
     * Returns the message of the most recently created alert dialog, or null if none was ever
     * shown; an already dismissed dialog still counts as the latest.
     */
    private static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    private static void confirmDialog() {
        // Idling after the click lets the button's follow-up, such as opening a page or a sheet,
        // run before the next assertion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The sheet is the latest Dialog and its entries are the children of frm_sheet_items in
     * display order, so index 1 is the second entry.
     */
    private static void pickSheetItem(int index) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((ViewGroup) sheet.findViewById(R.id.frm_sheet_items)).getChildAt(index).performClick();
    }

    @Test
    public void creationComparesLocalCertificatesWithCertlistAndOffersToFindMissingOnes() throws Exception {
        // Logs in without openWithMainPage, so this is the fragment's first start with nothing
        // cached.
        loginAs(DEMO);
        Activity activity = host(BztMainFragment.newInstance());
        // The local certificates are compared with certlist asynchronously, so the dialog is
        // awaited instead of being expected right after hosting.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(activity.getString(R.string.dialog_findcert_msg), dialogMessage());
        // After the dialog has been shown the flag reads "1", the state openWithMainPage sets up
        // for returning users.
        assertEquals("1", ConfigStore.get(BztConfigKeys.ejs_isShowAlert));
        confirmDialog();
        assertTrue(openedPage(activity).endsWith("pages/certificate/cert_missing_list.html"));
        // the main page is fetched and cached on this first start too
        waitFor(() -> "1".equals(ConfigStore.get("ejs_roleType")));
    }

    @Test
    public void mainPageIsCachedUnderTheRoleKeyAndTheEntriesOpenTheirPages() throws Exception {
        // DEMO is an admin with two certificates on the server, which the cached role type and
        // certificate count reflect.
        Activity activity = openWithMainPage(DEMO);
        assertEquals("1", ConfigStore.get("ejs_roleType"));
        assertEquals("2", ConfigStore.get("ejs_certnum"));
        // admin layout with the unit name; everything done, so no guide row
        assertEquals(View.VISIBLE, root.findViewById(R.id.rl_rygl).getVisibility());
        assertEquals("演示科技有限公司", text(R.id.tv_title));
        assertEquals(View.GONE, root.findViewById(R.id.rl_guide).getVisibility());
        tap(root, R.id.rl_rygl);
        assertTrue(openedPage(activity).endsWith("pages/businessmanage/manage_index.html"));
        tap(root, R.id.rl_zsgl);
        assertTrue(openedPage(activity).endsWith("pages/certificate/cert_admin_index.html"));
        // the unit name offers claiming or joining a company
        tap(root, R.id.tv_title);
        // The second entry of the sheet opened from the unit name is the join-company page.
        pickSheetItem(1);
        assertTrue(openedPage(activity).endsWith("pages/joincompany/company_index.html"));
        // scanning while the server holds certificates this device lacks: find them first
        tap(root, R.id.iv_scan);
        // The scan button shows the find-certificate dialog and does not start the scanner,
        // because this user's certificates are missing on the device.
        assertEquals(activity.getString(R.string.dialog_findcert_msg), dialogMessage());
    }

    @Test
    public void scanSendsTheCodeToQueryQRinfoAndOpensThePageItsTypeSelects() throws Exception {
        // This user's server state is set before login; with it, the scan button starts the
        // scanner directly.
        server.setUserState("13900000004", "1", 0, "0");
        Activity activity = openWithMainPage("13900000004");
        tap(root, R.id.iv_scan);
        // The scanner is the next activity started from the host, captured so its result can be
        // returned.
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanCaptureActivity.class.getName(), scan.getComponent().getClassName());
        // Hands back QR2001 as the scanner's OK result, the way the scan screen would.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(ScanCaptureActivity.SCAN_RESULT, "QR2001"));
        // The fragment stores the scanned code before the page opens, so waiting for it shows the
        // queryQRinfo round trip has finished.
        waitFor(() -> "QR2001".equals(ConfigStore.get("ejs_qrcodeId")));
        // The query's type for QR2001 selects the signature page with these exact parameters.
        assertTrue(openedPage(activity).endsWith("pages/sweepcode/code_signature.html?beforeUrl=down&serialLen=0"));
        // a code the server does not know
        tap(root, R.id.iv_scan);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(ScanCaptureActivity.SCAN_RESULT, "QR-UNKNOWN"));
        // A code the server does not know ends with the scan_msg dialog and opens no page.
        waitFor(() -> activity.getString(R.string.scan_msg).equals(dialogMessage()));
    }

    public static class TabReceiver {
        final List<MessageEvent> events = new ArrayList<>();

        @Subscribe
        public void on(MessageEvent event) {
            events.add(event);
        }
    }

    @Test
    public void guideRowAndEntriesFollowTheUserState() throws Exception {
        // not verified: the guide and every entry lead to verification first
        server.setUserState("13900000001", "0", 0, "0");
        // An unverified user gets the verification guide text and the empty-company title.
        Activity activity = openWithMainPage("13900000001");
        assertEquals(activity.getString(R.string.main_wsm_guide_text), text(R.id.tv_guide));
        assertEquals(activity.getString(R.string.main_empty_qy), text(R.id.tv_title));
        tap(root, R.id.btn_guide);
        assertTrue(openedPage(activity).endsWith("pages/alipay/alipay_index.html"));
        tap(root, R.id.rl_zsgl);
        // A certificate entry first asks for verification in a dialog; confirming it opens the
        // same page as the guide button.
        assertEquals(activity.getString(R.string.dialog_wsm_msg), dialogMessage());
        confirmDialog();
        assertTrue(openedPage(activity).endsWith("pages/alipay/alipay_index.html"));

        // verified, no certificate: apply, or add one through the sheet
        server.setUserState("13900000002", "1", 0, "0");
        // Hosting again for another phone replaces root; the previous scenario's activity is left
        // as it was.
        activity = openWithMainPage("13900000002");
        assertEquals(activity.getString(R.string.main_wsq_guide_btn), text(R.id.btn_guide));
        tap(root, R.id.btn_guide);
        assertTrue(openedPage(activity).endsWith("pages/certificate/cert_admin_index.html?showmb=1"));
        tap(root, R.id.rl_xzzs);
        // A verified user without a certificate is asked by a dialog before adding one; confirming
        // shows the sheet.
        assertEquals(activity.getString(R.string.dialog_addcert_msg), dialogMessage());
        confirmDialog();
        // The third sheet entry opens the personal certificate page.
        pickSheetItem(2);
        assertTrue(openedPage(activity).endsWith("pages/certificate-personal/certify_index.html"));

        // certificate not downloaded: the main screen is asked to switch to tab 1
        server.setUserState("13900000003", "1", 1, "0");
        activity = openWithMainPage("13900000003");
        assertEquals(activity.getString(R.string.main_wxz_guide_text), text(R.id.tv_guide));
        TabReceiver receiver = new TabReceiver();
        // Registered only around this tap, so the list holds just the events the guide button
        // posts.
        EventBus.getDefault().register(receiver);
        tap(root, R.id.btn_guide);
        EventBus.getDefault().unregister(receiver);
        // The first event carries type 4097 and a data map with a changetab key, the request for
        // the main screen to switch tabs.
        assertEquals(4097, receiver.events.get(0).type);
        assertTrue(receiver.events.get(0).data.containsKey("changetab"));
    }
}
