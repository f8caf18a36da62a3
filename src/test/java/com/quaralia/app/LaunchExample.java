/*
 * Walks the app from launch to the Mine tab under Robolectric with native graphics, printing each
 * screen's visible texts and saving a PNG of it under target. It starts AppServer, points
 * UserSession's platform URL at it, grants storage, and launches InitActivity with a launcher
 * intent. Robolectric only records the intents an activity starts, so each next screen is built by
 * hand from the recorded intent, which keeps its extras. Main-looper idling and
 * TestSupport.waitFor let timed steps and replies from other threads arrive. The server is stopped
 * in finally whatever happens.
 */
package com.quaralia.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quaralia.app.mobileshield.view.BztLoginActivity;
import com.quaralia.app.view.InitActivity;
import com.quaralia.app.view.MainActivity;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.core.util.device.PermissionHelper;
import com.quaralia.stub.server.AppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Launch example (README): starts the server stand-in, launches InitActivity the way Android's
 * launcher does, follows what a user sees, prints each screen's visible texts and writes a PNG of
 * it to target/. Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchExample {

    @Test
    public void launch() throws Exception {
        AppServer server = AppServer.start(0);
        try {
            UserSession.getInstance().setPlatformUrl(server.baseUrl());
            // the user allows storage when Android asks
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionHelper.STORAGE_PERMISSION);
            // A MAIN intent in the LAUNCHER category is the intent the system launcher sends.
            InitActivity init = Robolectric.buildActivity(InitActivity.class,
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
            final View skip = init.findViewById(R.id.btnJump);
            // Each poll advances the main looper by 500 ms so timed splash steps run; the skip
            // button becoming visible ends the wait.
            TestSupport.waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return skip.getVisibility() == View.VISIBLE;
            });
            show(init, null, "1-splash");
            System.out.println("app config from the server stand-in: business-rest-url=" + ConfigStore.get("business-rest-url")
                    + " secret_url=" + ConfigStore.get("secret_url"));

            skip.performClick();
            // The intent the skip button started is used to build the login screen, so its extras
            // reach it.
            Intent next = shadowOf(init).getNextStartedActivity();
            Activity login = Robolectric.buildActivity(BztLoginActivity.class, next).setup().get();
            // Idling lets the privacy dialog appear, and show draws it over the login screen.
            shadowOf(Looper.getMainLooper()).idle();
            show(login, ShadowDialog.getLatestDialog(), "2-login");

            // agree, type the demo user's phone, get the code the stand-in "sends", log in
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_secret_agree).performClick();
            ((EditText) login.findViewById(R.id.et_loginid)).setText("13800000000");
            // waitFor then polls the server until it holds a code for this number, and that code
            // is typed in.
            login.findViewById(R.id.bt_getcode).performClick();
            TestSupport.waitFor(() -> server.lastSmsCode("13800000000") != null);
            ((EditText) login.findViewById(R.id.et_yzm)).setText(server.lastSmsCode("13800000000"));
            // Re-enables ButterKnife's shared click flag so the login tap is not swallowed after
            // the earlier code-request click.
            TestSupport.resetButterKnifeClicks();
            login.findViewById(R.id.btn_login).performClick();
            // A one-element array, because the lambda below can only capture effectively final
            // locals.
            final Intent[] toMain = new Intent[1];
            TestSupport.waitFor(() -> {
                // the permission request the login screen makes comes first
                Intent started = shadowOf(login).getNextStartedActivity();
                // Intents without a component are passed over; the first one that names a class is
                // taken as the main screen.
                if (started != null && started.getComponent() != null) {
                    toMain[0] = started;
                }
                return toMain[0] != null;
            });
            Activity main = Robolectric.buildActivity(MainActivity.class, toMain[0]).setup().get();
            // Waits for a non-empty ejs_roleType before taking the main screen's snapshot.
            TestSupport.waitFor(() -> !ConfigStore.get("ejs_roleType").isEmpty());
            show(main, null, "3-main");
            ((ViewGroup) main.findViewById(R.id.ll_tab_parent)).getChildAt(2).performClick();
            // The third child of the tab bar is clicked; the Mine screen counts as loaded once
            // tv_name exists and has text.
            TestSupport.waitFor(() -> main.findViewById(R.id.tv_name) != null
                    && ((TextView) main.findViewById(R.id.tv_name)).getText().length() > 0);
            show(main, null, "4-mine");
        } finally {
            server.stop();
        }
    }

    /** Prints the visible texts of the screen (and of a dialog over it) and writes its PNG. */
    private static void show(Activity activity, Dialog dialog, String name) throws Exception {
        // The decor view holds the whole window, title bar included.
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        // The bitmap matches the laid-out window size; drawing real pixels into it needs the
        // native graphics mode set on the class.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View over = dialog.getWindow().getDecorView();
            collect(over, texts);
            // An alpha of 0x80 (128 of 255) lays a half-dark veil over the screen, under the
            // dialog.
            canvas.drawARGB(0x80, 0, 0, 0);
            // Centers the dialog: a 1080-wide screen under a 900-wide dialog shifts it by 90.
            canvas.translate((root.getWidth() - over.getWidth()) / 2f, (root.getHeight() - over.getHeight()) / 2f);
            over.draw(canvas);
        }
        File file = new File("target", "launch-" + name + ".png");
        // Creates target if it does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The dialog is named in the header only when it was drawn.
        System.out.println("== " + activity.getClass().getSimpleName() + (dialog != null && dialog.isShowing() ? " + dialog" : "")
                + " -> " + file.getPath());
        for (String text : texts) {
            System.out.println("   " + text);
        }
    }

    private static void collect(View view, List<String> texts) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines become spaces so every text prints on one line; texts come in depth-first
            // view order.
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
