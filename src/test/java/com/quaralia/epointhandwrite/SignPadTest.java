/*
 * Exercises the hand-sign plug-in from a web page. open() sends an openNewPage call over the
 * bridge on port 52 and returns the activity the page started for a result, which is then built by
 * hand. Helpers drive the pad through touch events, the bottom menu grid, popup buttons and
 * confirm, drive the menu activity's entries, and read back the PNG file, the result intent or the
 * OnPageResult answer. returnTo() hands one activity's recorded result to another, because
 * Robolectric does not deliver results between activities. The main looper is idled after each
 * action and for set spans where the pad works on timers; files go under the app's files
 * directory.
 */
package com.quaralia.epointhandwrite;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.util.audio.AudioRecordManager;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.app.view.EjsWebFragment;
import com.quaralia.ejs.jsbridge.JsBridgeTest;
import com.quaralia.epointhandwrite.adapter.SignPagerAdapter;
import com.quaralia.plugin.router.PluginRouter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.PhotoPicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The hand-sign pad plug-in, driven as an H5 page drives it: the page calls
 * epointhandwrite.provider.openNewPage through the JS bridge, then the pad or the menu it opened is used;
 * what they return reaches the page's OnPageResult.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignPadTest {
    private Application app;
    private EjsWebFragment page;
    private String dir;
    /**
     * Failure codes from the direct plug-in invocation; onResponse ignores successes.
     */
    private final List<Integer> failures = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        page = JsBridgeTest.openPage();
        // Passed as "directory"; saved signatures land in dir/SignPad.
        dir = app.getFilesDir().getAbsolutePath();
    }

    private final ResponseCallback<JsonObject> callback = new ResponseCallback<JsonObject>() {
        @Override
        public void onResponse(JsonObject data) {
        }

        @Override
        public void onFailure(int code, String message, JsonObject errorData) {
            failures.add(code);
        }
    };

    private IntentForResult open(String... keyValues) {
        Map<String, String> params = new HashMap<>();
        // Takes key, value pairs, so keyValues must have an even length.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        // Port 52 is fixed; the test reads the started activity from the page's activity rather
        // than the bridge answer.
        JsBridgeTest.prompt(page, "EpointJSBridge://epointhandwrite:52/openNewPage?" + new JSONObject(params));
        return shadowOf(page.getActivity()).getNextStartedActivityForResult();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create through resume; idling then lets layout and posted work finish so
        // views have a size.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    private EpointSignPadActivity pad(Intent intent) {
        // Grants storage first so the pad proceeds past its permission request; the
        // refused-permission test builds the pad without this.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return start(EpointSignPadActivity.class, intent);
    }

    private EpointSignPadActivity openPad(String orientation) {
        return pad(open("method", "goHandWritePage", "directory", dir, "signorientation", orientation).intent);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static EpointSignFragment sheet(EpointSignPadActivity pad, int index) {
        ViewPager pager = (ViewPager) pad.findViewById(R.id.viewpager);
        // Zero-based page index; the tests use 0 to 2 of the three pages the counter shows.
        return (EpointSignFragment) ((SignPagerAdapter) pager.getAdapter()).getItem(index);
    }

    /** Taps an entry of the pad's bottom menu: 0 white board, 1 width, 2 colour, 3 eraser, 4 undo, 5 clear. */
    private static void menu(Activity activity, int position) {
        // The pad and the menu activity keep their grids under different ids; one helper covers
        // both.
        GridView grid = (GridView) activity.findViewById(activity instanceof EpointSignPadActivity ? R.id.bottomnavbar : R.id.gv_menu);
        // The position is passed both as position and as id.
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
    }

    private void popup(int button) {
        // Buttons are numbered from 1: popup(6) taps btn_six, popup(1) btn_one.
        int[] ids = {R.id.btn_one, R.id.btn_two, R.id.btn_three, R.id.btn_four, R.id.btn_five, R.id.btn_six};
        // Always the latest popup window, so it must follow the menu tap that opened it.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(ids[button - 1]).performClick();
    }

    /** A straight stroke from (x0, y0) to (x1, y1), given as fractions of the view's size. */
    private static void stroke(View v, float x0, float y0, float x1, float y1) {
        int w = v.getWidth(), h = v.getHeight();
        // All events share one timestamp; only positions change.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0 * w, y0 * h, 0));
        // Ten moves at f = 0.1 … 1.0; from x0 = 0.1 to x1 = 0.9 the fifth move lands at 0.5·w.
        for (int i = 1; i <= 10; i++) {
            float f = i / 10f;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, (x0 + (x1 - x0) * f) * w, (y0 + (y1 - y0) * f) * h, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x1 * w, y1 * h, 0));
        idle();
    }

    /** One character in the white board's current cell, committed one second after the last stroke. */
    private static void character(View board) {
        stroke(board, 0.3f, 0.3f, 0.7f, 0.7f);
        stroke(board, 0.7f, 0.3f, 0.3f, 0.7f);
        // 1100 ms runs past the one-second commit delay.
        idle(1100);
    }

    /** Taps the nav bar's confirm; returns the saved PNG's path, or null when the pad stayed open. */
    private static String confirm(EpointSignPadActivity pad) {
        pad.getNbViewHolder().nbRight[0].performClick();
        idle();
        Intent result = shadowOf(pad).getResultIntent();
        // Needs both a finishing pad and a result intent; otherwise null, as for an empty pad.
        return pad.isFinishing() && result != null ? result.getStringExtra("path") : null;
    }

    private static Bitmap png(String path) throws Exception {
        byte[] bytes = Files.readAllBytes(new File(path).toPath());
        // Decodes the written file as a bitmap for pixel checks.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static String menuResult(Activity menu) {
        assertTrue(menu.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(menu).getResultCode());
        Intent data = shadowOf(menu).getResultIntent();
        // The list must appear identically under "resultData" and "infolist ".
        assertEquals(data.getStringExtra("resultData"), data.getStringExtra("infolist "));
        return data.getStringExtra("resultData");
    }

    private EpointSignMenuActivity openMenu() {
        IntentForResult started = open("method", "goEntrancePage", "directory", dir);
        assertEquals(EpointSignMenuActivity.class.getName(), started.intent.getComponent().getClassName());
        // 1234 for the menu entrance, against 1235 for the pad opened without requestcode.
        assertEquals(1234, started.requestCode);
        return start(EpointSignMenuActivity.class, started.intent);
    }

    /** The signature entry: the pad it starts (request code 0), whose result the menu then gets. */
    private EpointSignPadActivity signEntry(EpointSignMenuActivity menu) {
        menu(menu, 0);
        IntentForResult sign = shadowOf(menu).getNextStartedActivityForResult();
        // Request code 0 is what the menu sees when the pad's result comes back.
        assertEquals(0, sign.requestCode);
        return pad(sign.intent);
    }

    private static void returnTo(Activity to, Activity from) {
        // Passes the source's start intent back as the request, with its recorded result code and
        // data.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    /** The picture entry: PhotoPicker (request 233) hands on to the system's image picker, which answers. */
    private void pictureEntry(EpointSignMenuActivity menu, int resultCode, Intent picked) {
        menu(menu, 2);
        IntentForResult photos = shadowOf(menu).getNextStartedActivityForResult();
        // 233 is the PhotoPicker request code the menu uses.
        assertEquals(233, photos.requestCode);
        Activity picker = start(PhotoPicker.PickerActivity.class, photos.intent);
        IntentForResult system = shadowOf(picker).getNextStartedActivityForResult();
        // The system picker's start is answered directly with the given code and data.
        shadowOf(picker).receiveResult(system.intent, resultCode, picked);
        returnTo(menu, picker);
    }

    private static String json(String format, Object... args) {
        // Lets formats use single quotes: "{'a':'%s'}" with "x" becomes {"a":"x"}.
        return String.format(format, args).replace('\'', '"');
    }

    private static boolean inked(Bitmap png, int x0, int x1) {
        // Scans columns x0 inclusive to x1 exclusive over the full height; true if any pixel isn't
        // opaque white, so transparent pixels count as ink too.
        int[] pixels = new int[(x1 - x0) * png.getHeight()];
        png.getPixels(pixels, 0, x1 - x0, x0, 0, x1 - x0, png.getHeight());
        return Arrays.stream(pixels).anyMatch(p -> p != Color.WHITE);
    }

    @Test
    public void openNewPageOpensThePadWithItsOptions() throws Exception {
        // requestcode 7 replaces the default 1235; strokewidth and signorientation go to the
        // config store.
        IntentForResult started = open("method", "goHandWritePage", "requestcode", "7", "directory", dir,
                "strokewidth", "3", "signorientation", "0", "isopaque", "1", "showwhiteboard", "1");
        assertEquals(EpointSignPadActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(7, started.requestCode);
        assertEquals("4", ConfigStore.get("strokewidth"));
        assertEquals("0", ConfigStore.get("signorientation"));

        // showwhiteboard: the pad opens on the white board; page counter "1/3"
        EpointSignPadActivity pad = pad(started.intent);
        idle(20);
        View board = sheet(pad, 0).getWhiteBoard();
        assertEquals(View.VISIBLE, board.getVisibility());
        assertEquals("1/3", ((TextView) pad.findViewById(R.id.tv_num)).getText().toString());

        // one character in the grid; isopaque keeps the saved background transparent
        character(board);
        Bitmap png = png(confirm(pad));
        // With the white board the PNG is one grid cell per character: a tenth of the board each
        // way, e.g. a 1000×800 board gives 100×80.
        assertEquals(board.getWidth() / 10, png.getWidth());
        assertEquals(board.getHeight() / 10, png.getHeight());
        // Corner fully transparent under isopaque; the centre, where both diagonals cross, has
        // ink.
        assertEquals(0, Color.alpha(png.getPixel(0, 0)));
        assertTrue(Color.alpha(png.getPixel(png.getWidth() / 2, png.getHeight() / 2)) > 0);

        // without requestcode the pad comes back under 1235, a strokewidth not a number stores the default;
        // a null parameter map answers dataError
        assertEquals(1235, open("method", "goHandWritePage", "strokewidth", "thick").requestCode);
        assertEquals("4", ConfigStore.get("strokewidth"));
        // Invokes the action directly with a null map, bypassing the bridge, so the failure
        // reaches this test's callback.
        PluginRouter.getInstance().getActions().get("epointhandwrite.provider").findAction("openNewPage")
                .invoke(page.getActivity(), null, callback);
        // Exactly one failure, code -1.
        assertEquals(Arrays.asList(-1), failures);
    }

    @Test
    public void padSavesThePagesDrawnAsOnePng() throws Exception {
        EpointSignPadActivity pad = openPad("0");
        View one = sheet(pad, 0).getSignPadView();
        // Size of one page; the merged PNG puts three of them side by side.
        int w = one.getWidth(), h = one.getHeight();
        // page 1: widest pen in red, then the eraser across the middle of the line
        menu(pad, 1);
        // The sixth width entry stores "7"; after the colour menu, the sixth colour stores "5",
        // which the pixel check reads as red.
        popup(6);
        menu(pad, 2);
        popup(6);
        assertEquals("7", ConfigStore.get("strokewidth"));
        assertEquals("5", ConfigStore.get("penColor"));
        stroke(one, 0.1f, 0.25f, 0.9f, 0.25f);
        // Eraser on; the vertical stroke crosses the red line at mid-width, so (w/2, h/4) reads
        // white.
        menu(pad, 3);
        stroke(one, 0.5f, 0.1f, 0.5f, 0.4f);
        // the pen comes back before the finger of an eraser touch lifts
        one.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w / 2f, h / 4f, 0));
        menu(pad, 3);
        // The pixel at this point is still asserted white, so switching the pen back mid-touch
        // adds no dot.
        one.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, w / 2f, h / 4f, 0));
        // page 2: blue; page 3: a stroke cleared away, then a black one
        pad.findViewById(R.id.btn_go).performClick();
        assertEquals("2/3", ((TextView) pad.findViewById(R.id.tv_num)).getText().toString());
        menu(pad, 2);
        popup(2);
        stroke(sheet(pad, 1).getSignPadView(), 0.1f, 0.5f, 0.9f, 0.5f);
        pad.findViewById(R.id.btn_go).performClick();
        View three = sheet(pad, 2).getSignPadView();
        stroke(three, 0.1f, 0.75f, 0.9f, 0.75f);
        // Clear wipes page 3's first stroke; its row at 3h/4 is asserted white.
        menu(pad, 5);
        menu(pad, 2);
        popup(1);
        stroke(three, 0.5f, 0.1f, 0.5f, 0.9f);

        String path = confirm(pad);
        // Saved as dir/SignPad/Signature_<digits>.png.
        assertTrue(path, path.matches(dir + "/SignPad/Signature_\\d+\\.png"));
        // The same path is stored under "ejs_SignFilePath" and returned as resultData.
        assertEquals(path, ConfigStore.get("ejs_SignFilePath"));
        assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
        assertEquals(path, shadowOf(pad).getResultIntent().getStringExtra("resultData"));
        Bitmap png = png(path);
        // Pages laid left to right: page k's x is offset by k·w, so page 3's centre is at 2w +
        // w/2.
        assertEquals(3 * w, png.getWidth());
        assertEquals(h, png.getHeight());
        assertEquals(Color.RED, png.getPixel(w * 3 / 10, h / 4));
        assertEquals(Color.WHITE, png.getPixel(w / 2, h / 4));
        assertEquals(Color.BLUE, png.getPixel(w + w * 3 / 10, h / 2));
        assertEquals(Color.BLACK, png.getPixel(2 * w + w / 2, h / 2));
        assertEquals(Color.WHITE, png.getPixel(2 * w + w * 3 / 10, h * 3 / 4));
    }

    @Test
    public void menuReturnsTheListOfEachEntry() throws Exception {
        EpointSignMenuActivity menu = openMenu();
        EpointSignPadActivity pad = signEntry(menu);
        stroke(sheet(pad, 0).getSignPadView(), 0.1f, 0.5f, 0.9f, 0.5f);
        String path = confirm(pad);
        // The menu wraps the pad's path in a one-entry list of url, type and time.
        returnTo(menu, pad);
        assertEquals(json("[{'url':'%s','type':'opinion_sign','time':''}]", path), menuResult(menu));

        // voice: two seconds in the record dialog
        menu = openMenu();
        menu(menu, 1);
        View record = ShadowDialog.getLatestDialog().findViewById(R.id.frm_record_button);
        record.performClick();
        // Two seconds between start and stop; the entry's time reads "2".
        idle(2000);
        record.performClick();
        // The voice entry's url is the recorder's current file path.
        String voice = AudioRecordManager.getInstance().getFilePath();
        assertEquals(json("[{'url':'%s','type':'opinion_voice','time':'2'}]", voice), menuResult(menu));

        // two photos
        menu = openMenu();
        Intent picked = new Intent();
        // ClipData carries the two picks; both become opinion_image entries in pick order.
        ClipData clip = ClipData.newRawUri("", Uri.fromFile(new File(dir, "a.jpg")));
        clip.addItem(new ClipData.Item(Uri.fromFile(new File(dir, "b.jpg"))));
        picked.setClipData(clip);
        pictureEntry(menu, Activity.RESULT_OK, picked);
        assertEquals(json("[{'url':'%1$s/a.jpg','type':'opinion_image','time':''},{'url':'%1$s/b.jpg','type':'opinion_image','time':''}]", dir), menuResult(menu));
    }

    @Test
    public void pageHearsThePathOfTheSignature() throws Exception {
        // Registered before the pad opens so its result can be delivered on this port.
        String port = JsBridgeTest.register(page, "OnPageResult");
        EpointSignPadActivity pad = openPad("0");
        stroke(sheet(pad, 0).getSignPadView(), 0.1f, 0.5f, 0.9f, 0.5f);
        String path = confirm(pad);
        // The page's activity receives the pad result; the answer carries the default request code
        // 1235 and the PNG path.
        returnTo(page.getActivity(), pad);
        JSONObject heard = JsBridgeTest.result(page, port);
        assertEquals(1235, heard.getInt("requestCode"));
        assertEquals(path, heard.getString("resultData"));
    }

    @Test
    public void pageHearsTheMenusList() throws Exception {
        String port = JsBridgeTest.register(page, "OnPageResult");
        EpointSignMenuActivity menu = openMenu();
        menu(menu, 1);
        View record = ShadowDialog.getLatestDialog().findViewById(R.id.frm_record_button);
        record.performClick();
        idle(2000);
        record.performClick();
        // The menu's list is forwarded unchanged as resultData.
        returnTo(page.getActivity(), menu);
        assertEquals(menuResult(menu), JsBridgeTest.result(page, port).getString("resultData"));
    }

    @Test
    public void refusedStoragePermissionShowsCannotSign() {
        // No grant here, so the pad asks for storage permissions.
        EpointSignPadActivity pad = start(EpointSignPadActivity.class, open("method", "goHandWritePage").intent);
        ShadowActivity.PermissionsRequest asked = shadowOf(pad).getLastRequestedPermission();
        assertTrue(Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        int denied = PackageManager.PERMISSION_DENIED;
        // Denies both entries of the request, which should produce the cannot_sign toast.
        pad.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{denied, denied});
        assertEquals(app.getString(R.string.cannot_sign), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagesMergeSideBySideOrStacked() throws Exception {
        // signorientation 1 stacks the pages drawn on, any other value lays them side by side; blank pages take no room
        for (String orientation : new String[]{"1", "0"}) {
            EpointSignPadActivity pad = openPad(orientation);
            View one = sheet(pad, 0).getSignPadView();
            int w = one.getWidth(), h = one.getHeight();
            stroke(one, 0.1f, 0.5f, 0.9f, 0.5f);
            pad.findViewById(R.id.btn_go).performClick();
            stroke(sheet(pad, 1).getSignPadView(), 0.1f, 0.5f, 0.9f, 0.5f);
            Bitmap png = png(confirm(pad));
            // Example: two w×h pages give w×2h stacked or 2w×h side by side.
            assertEquals(orientation, "1".equals(orientation) ? w : 2 * w, png.getWidth());
            assertEquals(orientation, "1".equals(orientation) ? 2 * h : h, png.getHeight());
        }
        // white-board pages are always stacked
        EpointSignPadActivity pad = openPad("0");
        menu(pad, 0);
        View board = sheet(pad, 0).getWhiteBoard();
        character(board);
        pad.findViewById(R.id.btn_go).performClick();
        character(sheet(pad, 1).getWhiteBoard());
        Bitmap png = png(confirm(pad));
        // Two characters on two board pages: one cell wide, two cells tall.
        assertEquals(board.getWidth() / 10, png.getWidth());
        assertEquals(2 * (board.getHeight() / 10), png.getHeight());
    }

    @Test
    public void undoTakesBackOnlyTheLastStrokeOrCharacter() throws Exception {
        EpointSignPadActivity pad = openPad("0");
        View one = sheet(pad, 0).getSignPadView();
        int w = one.getWidth(), h = one.getHeight();
        stroke(one, 0.1f, 0.25f, 0.9f, 0.25f);
        stroke(one, 0.1f, 0.75f, 0.9f, 0.75f);
        // Undo removes only the lower stroke.
        menu(pad, 4);
        Bitmap png = png(confirm(pad));
        assertEquals(Color.BLACK, png.getPixel(w / 2, h / 4));
        assertEquals(Color.WHITE, png.getPixel(w / 2, h * 3 / 4));
        // Corner (1, 1) is white: without isopaque the background is opaque.
        assertEquals(Color.WHITE, png.getPixel(1, 1));

        pad = openPad("0");
        menu(pad, 0);
        View board = sheet(pad, 0).getWhiteBoard();
        // Width of one grid cell, which each character takes in the PNG.
        int cell = board.getWidth() / 10;
        character(board);
        character(board);
        menu(pad, 4);
        png = png(confirm(pad));
        // After undo only the first cell has ink.
        assertTrue(inked(png, 0, cell));
        assertFalse(inked(png, cell, png.getWidth()));
    }

    @Test
    public void boardKeepsCharactersInsideTheGrid() throws Exception {
        // a full line wraps and one undo takes back its last character; the tenth on the last line stays in the grid
        EpointSignPadActivity pad = openPad("0");
        menu(pad, 0);
        View board = sheet(pad, 0).getWhiteBoard();
        // Ten characters fill the first line; the undo then removes the tenth and the next
        // character fills its cell again.
        for (int i = 0; i < 10; i++) character(board);
        menu(pad, 4);
        character(board);
        for (int i = 0; i < 8; i++) menu(pad, 3);
        for (int i = 0; i < 10; i++) character(board);
        Bitmap png = png(confirm(pad));
        // Ten cells each way, the grid's full size, so no character fell outside.
        assertEquals(10 * (board.getWidth() / 10), png.getWidth());
        assertEquals(10 * (board.getHeight() / 10), png.getHeight());
        // detached boards stop the cursor blinking every 600 ms
        ((ViewGroup) pad.findViewById(android.R.id.content)).removeAllViews();
        idle(1000);
        // 0 means no task is queued; otherwise the next one must be more than one blink period
        // away.
        long next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis();
        assertTrue(next == 0 || next > SystemClock.uptimeMillis() + 600);
    }

    @Test
    public void emptyPadShowsInputHint() {
        // untouched, cleared, every stroke undone, a white board with no character: no file, the pad stays
        EpointSignPadActivity pad = openPad("0");
        View one = sheet(pad, 0).getSignPadView();
        // Nothing drawn yet, so confirm leaves the pad open.
        assertNull(confirm(pad));
        stroke(one, 0.1f, 0.5f, 0.9f, 0.5f);
        menu(pad, 5);
        assertNull(confirm(pad));
        stroke(one, 0.1f, 0.5f, 0.9f, 0.5f);
        menu(pad, 4);
        assertNull(confirm(pad));
        menu(pad, 0);
        assertNull(confirm(pad));
        // One hint toast per refused confirm, four in total.
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.input_hint), ShadowToast.getTextOfLatestToast());
        // The SignPad directory exists but holds no file.
        assertEquals(0, new File(dir, "SignPad").list().length);
    }

    @Test
    public void cancelledMenuEntryReturnsAnEmptyList() {
        EpointSignMenuActivity menu = openMenu();
        EpointSignPadActivity pad = signEntry(menu);
        // Back instead of confirm: the menu still finishes OK, with "[]".
        pad.getNbViewHolder().backButton.performClick();
        returnTo(menu, pad);
        assertEquals("[]", menuResult(menu));

        menu = openMenu();
        menu(menu, 1);
        // Cancelling the record dialog also ends the menu with an empty list.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertEquals("[]", menuResult(menu));

        menu = openMenu();
        // A cancelled pick with no data gives the same empty list.
        pictureEntry(menu, Activity.RESULT_CANCELED, null);
        assertEquals("[]", menuResult(menu));
    }
}
