/*
 * Barcode scanner screen: while resumed it holds the camera, shows its preview on a SurfaceView
 * and decodes frames with zxing on a background HandlerThread. Frames are requested one at a time
 * with setOneShotPreviewCallback; each frame is posted to the decode thread, and the outcome
 * returns to the UI thread, which either finishes with the text or asks for the next frame. The
 * camera opens only once CAMERA permission is granted, and preview starts only when both the
 * camera and a valid surface exist. The finished flag stops further frames once a result is
 * delivered.
 */
package com.quaralia.ui.component.scan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.quaralia.app.R;
import com.quaralia.ui.widget.toast.ToastHelper;

/**
 * 扫码页（布局 frm_scan_capture）：相机预览帧交给 zxing 识别，识别出的文字作为结果 SCAN_RESULT 返回
 */
public class ScanCaptureActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Request code callers should match in onActivityResult; the decoded text comes back under
     * SCAN_RESULT with RESULT_OK.
     */
    public static final int REQUEST_CODE = 0x2001;
    public static final String SCAN_RESULT = "scan_result";

    /**
     * Separate code used only for the runtime camera permission request, checked in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_CAMERA = 0x2002;

    private SurfaceHolder surfaceHolder;
    private Camera camera;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * Set once a result is delivered; onPreviewFrame and the follow-up step on the UI thread check
     * it, so no further frame is requested after that.
     */
    private volatile boolean finished;

    public static void go(Activity activity) {
        activity.startActivityForResult(new Intent(activity, ScanCaptureActivity.class), REQUEST_CODE);
    }

    public static void go(Fragment fragment) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), ScanCaptureActivity.class), REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frm_scan_capture);
        surfaceHolder = ((SurfaceView) findViewById(R.id.frm_scan_preview)).getHolder();
        surfaceHolder.addCallback(this);
        findViewById(R.id.frm_scan_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new decode thread is made on each resume because onPause quits the previous one, and a
        // quit HandlerThread cannot be started again.
        decodeThread = new HandlerThread("scan-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            // The answer arrives in onRequestPermissionsResult, which either opens the camera or
            // closes the screen.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    protected void onPause() {
        // The camera is released on every pause so it is not held while this screen is in the
        // background; onResume opens it again.
        closeCamera();
        decodeThread.quit();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // An empty grantResults means the request was interrupted; it is treated like a denial and
        // the screen closes with a message.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            ToastHelper.show(this, getString(R.string.frm_scan_permission));
            finish();
        }
    }

    private void openCamera() {
        // Both onResume and the permission result lead here, so the camera may already be open
        // when this runs.
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() returns the first back-facing camera or null if there is none, and
            // throws RuntimeException when the camera cannot be opened; both cases end in the null
            // check below.
            camera = Camera.open();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (camera == null) {
            ToastHelper.show(this, getString(R.string.frm_scan_camera_fail));
            finish();
            return;
        }
        // Rotates the preview 90 degrees for portrait display; the frame bytes passed to
        // onPreviewFrame are not rotated by this.
        camera.setDisplayOrientation(90);
        startPreview();
    }

    private void startPreview() {
        // Called from both openCamera and surfaceCreated; whichever runs first returns here, and
        // the second finds camera and surface ready and starts the preview.
        if (camera == null || surfaceHolder.getSurface() == null || !surfaceHolder.getSurface().isValid()) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            // Delivers a single frame; the next is requested only after that frame fails to
            // decode, so at most one frame is being decoded at a time.
            camera.setOneShotPreviewCallback(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is cleared before release so a pending one-shot frame is not delivered
            // to this activity after the camera is closed.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * 一帧预览（NV21）放到解码线程识别，识别不出就取下一帧
     */
    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        if (cam == null || finished) {
            return;
        }
        // The preview size is read for each frame and captured along with the data for use on the
        // decode thread.
        Camera.Size size = cam.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                // decode runs on decodeThread to keep zxing work off the UI thread; its outcome is
                // handed back through runOnUiThread, where camera and finished are used.
                final String text = decode(data, width, height);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (text != null) {
                            onScanned(text);
                        } else if (camera != null && !finished) {
                            camera.setOneShotPreviewCallback(ScanCaptureActivity.this);
                        }
                    }
                });
            }
        });
    }

    /**
     * 识别一帧亮度数据，没有码时返回 null
     */
    private String decode(byte[] data, int width, int height) {
        // Uses the whole frame as the area to scan (left 0, top 0, full width and height), not
        // mirrored; NV21 begins with the luminance plane this source reads.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            // decodeWithState reuses the reader's existing setup; a ReaderException, meaning no
            // readable code in this frame, is turned into null.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // reset clears the state the reader keeps between calls, so each frame starts fresh
            // whether or not it decoded.
            reader.reset();
        }
    }

    private void onScanned(String text) {
        // A second decoded result arriving after the first one is ignored.
        if (finished) {
            return;
        }
        finished = true;
        Intent data = new Intent();
        data.putExtra(SCAN_RESULT, text);
        setResult(RESULT_OK, data);
        finish();
    }
}
