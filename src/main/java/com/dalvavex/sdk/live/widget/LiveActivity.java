/*
 * Hosts the liveness flow. Once camera permission is granted, it shows an optional tip page and
 * then a LiveFragment built from the intent extras. The fragment's completion or error becomes the
 * activity result and is also passed to the static listener, and the activity finishes one second
 * later. Destroying the activity releases the shared native engine.
 */
package com.dalvavex.sdk.live.widget;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.dalvavex.sdk.live.NativeLiveEngine;
import com.dalvavex.sdk.live.widget.bean.Action;
import com.dalvavex.sdk.live.widget.stage.LiveFragment;
import com.dalvavex.sdk.live.widget.stage.TipFragment;

import java.util.ArrayList;

public class LiveActivity extends AppCompatActivity {

    private LiveFragment actionFragment;

    private String[] permissions = {
            Manifest.permission.CAMERA,
    };

    public interface LiveListener {
        void allActionComplete(byte[] detectionData);

        void stopByError(int errorCode);
    }

    /**
     * Static, so one listener serves every instance. It must be set through setListener before the
     * activity starts, and nothing here clears it.
     */
    static LiveListener listener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only the camera, the first and only entry, is checked. 9999 is the request code that
        // onRequestPermissionsResult matches.
        if (ActivityCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, permissions, 9999);
        } else {
            startFlow();
        }
    }

    public static void setListener(LiveListener _listener) {
        listener = _listener;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 9999) {
            // On denial, a notice is shown and dismissing it in any way finishes the activity. On
            // a grant, the flow continues exactly as onCreate would have.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                new AlertDialog.Builder(this)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                finish();
                            }
                        })
                        .setTitle("提示")
                        .setMessage("无相机权限无法使用此功能")
                        .setPositiveButton("关闭", null)
                        .create()
                        .show();
            } else {
                startFlow();
            }
        }
    }

    private void startFlow() {
        // The tip page is shown unless the caller passes showTip=false.
        boolean showTip = getIntent().getBooleanExtra("showTip", true);
        if (showTip) {
            showTipFragment();
        } else {
            showActionFragment();
        }
    }

    private void showTipFragment() {
        TipFragment tipFragment = TipFragment.newInstance(new TipFragment.TipListener() {
            @Override
            public void onStartClicked() {
                showActionFragment();
            }
        });
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content, tipFragment)
                .commit();
    }

    private void showActionFragment() {
        Intent intent = getIntent();

        ArrayList<Action> actionArray = intent.getParcelableArrayListExtra("actionArray");
        // With no actions there is nothing to detect, so the activity closes at once without
        // setting a result.
        if (actionArray == null || actionArray.isEmpty()) {
            finish();
            return;
        }
        actionFragment = LiveFragment.newInstance(actionArray.toArray(new Action[actionArray.size()]));
        actionFragment.setStopWhenWrong(intent.getBooleanExtra("stopWhenWrong", false));
        // A timeout of 0, the default, means no countdown is shown. takePictureCount defaults to 3
        // and stopWhenWrong to false.
        actionFragment.setTimeout(intent.getIntExtra("timeout", 0));
        actionFragment.setTakePictureCount(intent.getIntExtra("takePictureCount", 3));
        actionFragment.setListener(new LiveFragment.LiveStepListener() {
            @Override
            public void onAllComplete(byte[] data) {
                Intent intent = new Intent();
                intent.putExtra("data", data);
                // Result code 1 marks success, and the "data" extra carries the detection bytes.
                // On error, the result code is the error category itself.
                LiveActivity.this.setResult(1, intent);
                if (listener != null) listener.allActionComplete(data);
                // finish is posted 1000 ms later on the main thread, so the fragment's last screen
                // stays visible for that long.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);
            }

            @Override
            public void onStopWithError(int errorCode) {
                LiveActivity.this.setResult(errorCode);
                if (listener != null) listener.stopByError(errorCode);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);
            }
        });

        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content, actionFragment)
                .commit();
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy on every destroy, including one where the permission was
        // denied and the flow never started.
        NativeLiveEngine.getInstance().release();
        super.onDestroy();
    }
}
