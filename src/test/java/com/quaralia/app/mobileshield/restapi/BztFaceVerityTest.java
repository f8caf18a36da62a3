/*
 * Drives the face check end to end under Robolectric: a web page calls bzt.ZJFaceVerity through
 * the JS bridge, LiveActivity is built from the intent the loader started for a result, and a
 * simulated user answers the voice prompts by feeding synthetic NV21 frames to the camera
 * fragment. Sounds are observed, not heard: the media info provider in setUpHost records into
 * played each known raw sound it is asked about, asked() reads the latest prompt from that list,
 * and act picks the pose for it. These static helpers also serve LiveActivityTest, so played and
 * turn live as long as the class; only setUpHost empties played.
 */
package com.quaralia.app.mobileshield.restapi;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import com.dalvavex.sdk.detect.DetectFragment;
import com.dalvavex.sdk.live.widget.LiveActivity;
import com.dalvavex.sdk.live.widget.R;
import com.jyface.so.JYManager;
import com.quaralia.app.view.EjsWebFragment;
import com.quaralia.ejs.jsbridge.JsBridgeTest;
import com.quaralia.ejs.view.EJSWebLoader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The face check and its rules: a page calls bzt.ZJFaceVerity, the user follows the voice prompts
 * before the front camera, the page gets the packet or the failure.
 */
@RunWith(RobolectricTestRunner.class)
public class BztFaceVerityTest {
    /**
     * Order matters: indices 0 to 2 are the action prompts and match the rows of POSES, and index
     * 3 is the success sound, which asked() skips.
     */
    private static final List<String> SOUNDS = Arrays.asList("jy_nod", "jy_shake", "jy_mouth", "jy_succeed");
    /**
     * Synchronized, and read through toArray in asked, so each check works on one consistent
     * snapshot.
     */
    public static final List<String> played = Collections.synchronizedList(new ArrayList<>());
    /**
     * Counts frames across all calls to act, so consecutive frames alternate between an action's
     * two poses.
     */
    private static int turn;
    private EjsWebFragment page;
    private EJSWebLoader loader;
    private ActivityController<LiveActivity> live;

    /** 前置摄像头（安装方向 270°）、200ms 的提示音、成功音、相机权限 */
    public static void setUpHost(int succeedMillis) {
        // Camera id 0 is a front camera mounted at 270 degrees, so its landscape frames are turned
        // upright into portrait.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 270;
        ShadowCamera.addCameraInfo(0, info);
        played.clear();
        // Each data source handed to MediaPlayer is matched against the android.resource URI of
        // each sound's raw id, and a match is appended to played.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            for (String name : SOUNDS) {
                int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "raw", "com.quaralia.app");
                if (ds.equals(DataSource.toDataSource("android.resource://com.quaralia.app/" + id))) played.add(name);
            }
            // The first argument is the duration and the second the preparation delay: 200 ms per
            // sound until any jy_succeed has been recorded, then succeedMillis for every sound.
            return new ShadowMediaPlayer.MediaInfo(played.contains("jy_succeed") ? succeedMillis : 200, 0);
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** 前置摄像头的 NV21 帧（640x480，转正后 480x640）：暗底上的亮脸，左上角 (x, y) */
    private static byte[] frame(int x, int y, boolean mouthOpen) {
        // 460800 bytes, 640*480 luma plus half as many chroma; 128 leaves the chroma neutral, and
        // the loop below overwrites all the luma.
        byte[] f = new byte[640 * 480 * 3 / 2];
        Arrays.fill(f, (byte) 128);
        for (int j = 0; j < 480; j++) {
            for (int i = 0; i < 640; i++) {
                // Upright, sensor row j becomes column j and sensor column i becomes row 639 - i,
                // so (dx, dy) is the offset from the face's top-left (x, y); for frame(140, 200,
                // false), j = 140 and i = 439 give (0, 0), a face pixel.
                int dx = j - x, dy = 639 - i - y;
                boolean dark = mouthOpen && dx >= 70 && dx < 130 && dy >= 160 && dy < 200;
                // The face is a 200x240 block at luma 200 on a background of 40; an open mouth is
                // a 60x40 block at luma 60 inside it.
                f[j * 640 + i] = (byte) (dx >= 0 && dx < 200 && dy >= 0 && dy < 240 ? (dark ? 60 : 200) : 40);
            }
        }
        return f;
    }

    /** 点头、摇头、张嘴各两个姿势 */
    private static final byte[][][] POSES = {
            {frame(140, 200, false), frame(140, 240, false)},
            {frame(140, 200, false), frame(170, 200, false)},
            {frame(140, 200, false), frame(140, 200, true)}};

    /**
     * The fragment at content holds the DetectFragment as its child at container; the cast fails
     * if another fragment is there.
     */
    public static DetectFragment camera(LiveActivity activity) {
        return (DetectFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content)
                .getChildFragmentManager().findFragmentById(R.id.container);
    }

    /** 最近一次动作提示音：0 点头 1 摇头 2 张嘴，-1 还没有 */
    public static int asked() {
        // A success sound leaves k unchanged, so [jy_shake, jy_succeed, jy_nod] gives 0, the nod.
        int k = -1;
        for (Object name : played.toArray()) k = SOUNDS.indexOf(name) < 3 ? SOUNDS.indexOf(name) : k;
        return k;
    }

    /** 用户做动作（-1：照最近的提示音做），一帧一帧，直到 done */
    public static void act(LiveActivity activity, int action, Callable<Boolean> done) throws Exception {
        // At most 600 rounds of 50 ms looper time each, 30 simulated seconds, plus 5 ms of real
        // sleep so work on other threads can run.
        for (int i = 0; i < 600 && !done.call(); i++) {
            // With -1 the latest prompt is read again each round, so the poses switch as soon as a
            // new prompt is recorded.
            int a = action == -1 ? asked() : action;
            // No frame is fed while no prompt has played yet, or when await passes -2.
            if (a >= 0) camera(activity).onPreviewFrame(POSES[a][turn++ % 2], null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        assertTrue(done.call());
    }

    /** 不做动作，等到 done */
    public static void await(Callable<Boolean> done) throws Exception {
        // -2 never feeds a frame, so the null activity is never used.
        act(null, -2, done);
    }

    @Before
    public void setUp() {
        setUpHost(200);
        Activity from = Robolectric.setupActivity(Activity.class);
        // The URL is only loaded into the page; the test talks to the page through the JS bridge.
        EJSWebLoader.go(from, "http://127.0.0.1:8088/rest/h5/pages/home/home_visitor.html");
        loader = Robolectric.buildActivity(EJSWebLoader.class, shadowOf(from).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        page = (EjsWebFragment) loader.getSupportFragmentManager().findFragmentById(com.quaralia.app.R.id.ejs_fragment_container);
    }

    @After
    public void tearDown() {
        // Tests that never call ask leave live null.
        if (live != null) live.pause().stop().destroy();
    }

    /** 页面调用 ZJFaceVerity，按它的 intent（加上 extras）启动 */
    private LiveActivity ask(String port, Intent extras) {
        // The port after the method name comes back as the responseId of the answer, which
        // answered checks.
        JsBridgeTest.prompt(page, "EpointJSBridge://bzt:" + port + "/ZJFaceVerity?{}");
        // The test's extras are merged into the intent the page built, which is how stopWhenWrong
        // and timeout get in.
        Intent intent = shadowOf(loader).getNextStartedActivityForResult().intent.putExtras(extras);
        live = Robolectric.buildActivity(LiveActivity.class, intent).setup();
        return live.get();
    }

    private Callable<Boolean> answered(String port) {
        // String.valueOf turns a missing last script into "null", so the check just stays false.
        return () -> String.valueOf(shadowOf(page.getEjsWebView()).getLastEvaluatedJavascript()).contains("\"responseId\":\"" + port + "\"");
    }

    @Test
    public void pageGetsThePacketOfTheThreeActions() throws Exception {
        LiveActivity activity = ask("21", new Intent());
        // 要求摇头时点头：帮助按钮抖动，这一步重来
        await(() -> asked() == 1);
        // While the shake prompt is current the user nods (action 0) until the help button starts
        // an animation, then follows the prompts to the end.
        View help = activity.findViewById(R.id.img_help);
        act(activity, 0, () -> !shadowOf(help).getAnimations().isEmpty());
        act(activity, -1, answered("21"));
        // Each prompt is followed by a success sound, and the shake prompt appears only once in
        // the list.
        assertEquals(Arrays.asList("jy_shake", "jy_succeed", "jy_nod", "jy_succeed", "jy_mouth", "jy_succeed"), played);
        JSONObject result = JsBridgeTest.result(page, "21");
        DataInputStream packet = new DataInputStream(new ByteArrayInputStream(Base64.decode(result.getString("faceData"), Base64.NO_WRAP)));
        assertEquals(0x4a594c50, packet.readInt()); // "JYLP"
        // A field the test does not check is read and dropped.
        packet.readInt();
        assertEquals(3, packet.readInt());
        // 摇头、点头、张嘴的图
        for (int type : new int[]{1, 0, 2}) {
            // The images come in the order done, shake, nod and mouth, with the indices used in
            // SOUNDS.
            assertEquals(type, packet.readInt());
            assertEquals(100, packet.readInt());
            // The two ints are read left to right, and their product is the number of bytes
            // skipped.
            packet.skipBytes(packet.readInt() * packet.readInt());
        }
        // The activity's result code is 1 after a full pass, and it finishes within a second.
        assertEquals(1, shadowOf(activity).getResultCode());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void engineRefusalAnswersTheFailure() throws Exception {
        // 引擎没有授权（appKey 为空）：类别 10001
        JYManager.initialize(RuntimeEnvironment.getApplication(), "");
        LiveActivity activity = ask("22", new Intent());
        await(answered("22"));
        JSONObject data = JsBridgeTest.answer(page, "22");
        // The bridge answer carries code 0 and a message that starts with the category number; the
        // activity's result code is that same category.
        assertEquals(0, data.getInt("code"));
        assertEquals("10001活体检测异常终止", data.getString("msg"));
        assertEquals(10001, shadowOf(activity).getResultCode());
    }

    @Test
    public void stepsGoInOrderAndAWrongActionOrATimeoutEndsWithItsCategory() throws Exception {
        // stopWhenWrong：要求摇头时做第二步的点头，类别 10002
        LiveActivity activity = ask("23", new Intent().putExtra("stopWhenWrong", true));
        // Nodding (action 0) during the shake step ends the run at once because of stopWhenWrong.
        await(() -> asked() == 1);
        act(activity, 0, answered("23"));
        assertEquals("10002错误动作（做了其他非指令动作）", JsBridgeTest.answer(page, "23").getString("msg"));
        assertEquals(10002, shadowOf(activity).getResultCode());
        // Ended here because ask below overwrites live.
        live.pause().stop().destroy();
        // 每步限时 1 秒，不做动作：类别 10000
        activity = ask("24", new Intent().putExtra("timeout", 1));
        // await feeds no frames, so the one-second step runs out.
        await(answered("24"));
        assertEquals("10000活体检测动作超时", JsBridgeTest.answer(page, "24").getString("msg"));
        assertEquals(10000, shadowOf(activity).getResultCode());
    }
}
