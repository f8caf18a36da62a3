/*
 * Robolectric tests of LiveActivity's own screen. Each test starts the activity with an intent
 * that carries two easy actions (shake, then nod), a per-step timeout and a tip-page flag, then
 * drives it with clicks, synthetic camera frames and the main looper. The helpers act, await,
 * camera and asked, and the list played, come from BztFaceVerityTest by static import. setUp calls
 * setUpHost, which registers the front camera, the sound durations and the camera grant, and
 * empties played, the list the assertions read. The last controller a test starts stays in live
 * for tearDown to end.
 */
package com.dalvavex.sdk.live.widget;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.dalvavex.sdk.live.enums.ActionDifficult;
import com.dalvavex.sdk.live.enums.ActionType;
import com.dalvavex.sdk.live.widget.bean.Action;
import com.dalvavex.sdk.live.widget.stage.LiveFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static com.quaralia.app.mobileshield.restapi.BztFaceVerityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The widget's own parts: tip page, back button, camera refusal, countdown, error line,
 * help dialog (pauses detection, closing restarts the steps), success sound.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {
    /**
     * Holds the controller of the activity started last; start replaces it.
     */
    private ActivityController<LiveActivity> live;

    @Before
    public void setUp() {
        setUpHost(200);
        // Clears the listener set through LiveActivity's static setter, so a listener from one
        // test does not carry into the next.
        LiveActivity.setListener(null);
    }

    @After
    public void tearDown() {
        // Ends only the latest activity; a test that starts a second one has to end the first
        // itself, as the first test does.
        live.pause().stop().destroy();
    }

    /** 摇头、点头，每步限时 timeout 秒 */
    private LiveActivity start(boolean showTip, int timeout) {
        // The shake comes first, so the first prompt sound recorded is jy_shake.
        ArrayList<Action> actions = new ArrayList<>(Arrays.asList(
                new Action(ActionType.SHAKE, ActionDifficult.EASY), new Action(ActionType.NOD, ActionDifficult.EASY)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class)
                .putExtra("actionArray", actions).putExtra("timeout", timeout).putExtra("showTip", showTip);
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // when the test returns.
        live = Robolectric.buildActivity(LiveActivity.class, intent).setup();
        return live.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void tipPageBackButtonAndCameraRefusal() throws Exception {
        // Once jy_succeed has been recorded, every sound reports 5000 ms, so the success sound is
        // still playing when back is pressed below.
        setUpHost(5000);
        LiveActivity activity = start(true, 0);
        assertEquals("请摘掉眼镜，按提示操作", text(activity.findViewById(R.id.txt_tip)));
        View startButton = activity.findViewById(R.id.btn_start);
        startButton.performClick();
        idle();
        // After a tap the start button stays disabled, so a second tap cannot start a second
        // detection.
        assertFalse(startButton.isEnabled());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content) instanceof LiveFragment);
        // 成功音（5 秒）未放完时返回：关闭不卡住，没有结果
        act(activity, -1, () -> played.contains("jy_succeed"));
        // Just before this, act has fed frames for each prompt until the success sound was
        // recorded.
        activity.findViewById(R.id.btn_back).performClick();
        // Ended here because start below overwrites live.
        live.pause().stop().destroy();
        // A result code of 0 is Activity.RESULT_CANCELED, so the back press leaves no result.
        assertTrue(activity.isFinishing() && shadowOf(activity).getResultCode() == 0);
        // 拒绝相机权限：提示后关闭
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        activity = start(false, 0);
        // The permission callback is called directly with a denied grant instead of waiting for a
        // request.
        activity.onRequestPermissionsResult(9999, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("无相机权限无法使用此功能", text(dialog.findViewById(android.R.id.message)));
        // The positive button of the refusal dialog closes the activity with no result.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing() && shadowOf(activity).getResultCode() == 0);
    }

    @Test
    public void restoreRebuildsTipPageAndHelpDialog() throws Exception {
        // 系统重建页面（进程恢复）：提示页和帮助对话框都能重建，重建后从提示页重来
        start(true, 0);
        // A recreate while the tip page is shown must bring the tip page back with its start
        // button.
        live.recreate();
        live.get().findViewById(R.id.btn_start).performClick();
        // asked() is 1 once the shake prompt has been recorded.
        await(() -> asked() == 1);
        live.get().findViewById(R.id.img_help).performClick();
        idle();
        // A second recreate, with the help dialog open.
        live.recreate();
        live.get().findViewById(R.id.btn_start).performClick();
        // played is not cleared between the two runs, so its second entry is the prompt of the
        // restarted run, which is shake again, the first step.
        await(() -> played.size() == 2);
        assertEquals("jy_shake", played.get(1));
    }

    @Test
    public void stepsShowCountdownErrorLineHelpAndSuccessSound() throws Exception {
        // No tip page, so detection starts at once, with 9 seconds per step.
        LiveActivity activity = start(false, 9);
        TextView count = activity.findViewById(R.id.txt_second);
        TextView error = activity.findViewById(R.id.txt_error);
        View help = activity.findViewById(R.id.img_help);
        // 提示音时显示 9，放完后倒数
        await(() -> asked() == 1);
        // While the prompt plays the countdown holds the full 9; it begins counting once the 200
        // ms sound ends.
        assertEquals("9", text(count));
        await(() -> "8".equals(text(count)));
        // 没有人脸：错误行两秒
        byte[] flat = new byte[640 * 480 * 3 / 2];
        Arrays.fill(flat, (byte) 128);
        camera(activity).onPreviewFrame(flat, null);
        await(() -> "人脸不达标：图片上没有人脸".equals(text(error)));
        // Two seconds of looper time clear the error line.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("", text(error));
        // 摇头得分：进度弧跟着动；完成：成功音，然后点头
        act(activity, -1, () -> (int) ReflectionHelpers.getField(activity.findViewById(R.id.face_frame), "progress") > 0);
        // asked() becomes 0 when the nod prompt is recorded, which happens after the success
        // sound.
        act(activity, -1, () -> asked() == 0);
        assertEquals(Arrays.asList("jy_shake", "jy_succeed", "jy_nod"), played);
        // 帮助：暂停检测（不超时），点头演示
        help.performClick();
        idle();
        assertFalse(help.isEnabled());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("缓慢点头", text(dialog.findViewById(R.id.tv_help)));
        // Ten seconds pass, more than the 9-second limit, and the result code is still 0, so no
        // timeout fired while help was open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, shadowOf(activity).getResultCode());
        // 关闭帮助：从第一步重来
        dialog.findViewById(R.id.btn_close).performClick();
        // A fourth sound shows the steps restarted, and it is the shake prompt again.
        await(() -> played.size() == 4);
        assertEquals("jy_shake", played.get(3));
        assertTrue(help.isEnabled() && !dialog.isShowing());
    }
}
