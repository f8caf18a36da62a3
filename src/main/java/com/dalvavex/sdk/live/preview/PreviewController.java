/*
 * Connects the camera preview to ActionTask. init starts the native engine and a background
 * HandlerThread; each preview Bitmap is turned into bytes and pushed to the current task on that
 * thread; release tears both down. startWork defers the task start until the camera is open and
 * then creates the task on the UI handler, while closing the camera or calling stopWork stops it.
 * EmptyActionCallback gives hosts default answers for the optional callback methods.
 */
package com.dalvavex.sdk.live.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.dalvavex.sdk.PreviewModule;
import com.dalvavex.sdk.live.NativeLiveEngine;
import com.dalvavex.sdk.live.action.ActionCallback;
import com.dalvavex.sdk.live.action.ActionTask;
import com.dalvavex.sdk.util.ImageUtils;
import com.jyface.so.Log;

import java.util.concurrent.Semaphore;

public class PreviewController implements PreviewModule {
    public final String tag = "";
    public Runnable pendingTask;
    public boolean cameraOpened;
    public ActionCallback callback;
    public ActionTask actionTask;

    public PreviewController(ActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new TextureView(inflater.getContext());
    }

    @Override
    public void release() {
        Log.d(tag, "release");
        // quitSafely lets frame tasks already queued run before the looper stops, and join waits
        // for that on the calling thread.
        NativeLiveEngine.getInstance().release();
        backgroundThread.quitSafely();
        try {
            backgroundThread.join();
            backgroundThread = null;
            workHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void init(Context context) {
        Log.d(tag, "init");
        // The worker thread and workHandler exist only when engine init succeeds; otherwise
        // workHandler stays null and updatePreview drops frames.
        boolean ret = NativeLiveEngine.getInstance().init();
        if (ret) {
            backgroundThread.start();
            workHandler = new Handler(backgroundThread.getLooper());
        }
    }

    @Override
    public void updatePreview(final Bitmap bitmap) {
        Log.d(tag, "updatePreview");

        if (actionTask != null) {
            // The conversion runs on the caller's thread; only the native push moves to the
            // background thread.
            final byte[] data = ImageUtils.bitmapToBytes(bitmap);
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            if (workHandler != null) {
                workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // actionTask is read again when the post runs, so a frame queued before
                        // stopTask is dropped and one queued before a restart goes to the new
                        // task.
                        ActionTask task = actionTask;
                        if (task != null) {
                            task.pushData(data, width, height);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onCameraOpened() {
        Log.d(tag, "onCameraOpened");
        cameraOpened = true;
        // Runs a start that startWork requested before the camera opened.
        if (pendingTask != null) pendingTask.run();
    }

    @Override
    public void onCameraClosed() {
        Log.d(tag, "onCameraClosed");
        // The task stops before the flag is cleared, so a later startWork waits for the next
        // onCameraOpened.
        stopTask();
        cameraOpened = false;
    }

    public void startWork() {
        Log.d(tag, "startWork");
        // The runnable only posts to uiHandler, so the task is always created on the UI handler's
        // thread, whose Looper ActionTask's timeout Handler then uses.
        pendingTask = new Runnable() {
            @Override
            public void run() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pendingTask = null;
                        startTask();
                    }
                });
            }
        };
        // If the camera is not open yet, onCameraOpened runs the request later; calling startWork
        // again replaces the pending request.
        if (cameraOpened) {
            pendingTask.run();
        }
    }

    private void startTask() {
        Log.d(tag, "startTask");

        // Only one task runs at a time; the old one is cancelled before its replacement starts.
        if (actionTask != null) {
            stopTask();
        }
        actionTask = new ActionTask(callback);
        actionTask.startTask();

    }

    private void stopTask() {
        Log.d(tag, "stopTask");

        if (actionTask != null) {
            actionTask.stopTask();
            actionTask = null;
        }

    }

    public void stopWork() {
        Log.d(tag, "stopWork");
        stopTask();
    }


    /**
     * Created with the constructing thread's Looper, so the controller must be built on a Looper
     * thread.
     */
    public Handler uiHandler = new Handler();
    /**
     * Started in init and joined in release; a HandlerThread can be started only once.
     */
    public HandlerThread backgroundThread = new HandlerThread("LiveBackground");
    public Handler workHandler;

    /**
     * Defaults are no step timeout, a target score of 100 and no self photo, so prepareSelfPhoto
     * skips setting one. The notifications do nothing and never take dataLock, so ActionTask's
     * waits pass at once. The remaining methods stay abstract.
     */
    public abstract static class EmptyActionCallback implements ActionCallback {
        @Override
        public int getStepTimeout(int actionIndex) {
            return 0;
        }

        @Override
        public void onStepChanged(int actionIndex, int code) {
        }

        @Override
        public void onActionComplete(int actionIndex, int code, Semaphore dataLock) {
        }

        @Override
        public void onActionStart(int actionIndex, Semaphore dataLock) {
        }

        @Override
        public byte[] getPhotoData() {
            return null;
        }

        @Override
        public int getTargetScore(int index) {
            return 100;
        }

        @Override
        public void onRecoverableError(int actionIndex, int code, Semaphore dataLock) {
        }

        @Override
        public void onEnvironmentError(int actionIndex, int code, Semaphore dataLock) {

        }
    }

}
