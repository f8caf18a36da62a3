/*
 * Runs the camera preview for a PreviewModule: the module supplies the view and receives frames
 * and camera open/close notices. onResume opens the camera with the facing chosen by fontMode,
 * sets an NV21 preview near 640x480 and starts it, and onPause closes it. The SurfaceTexture from
 * a TextureView can arrive before or after the camera opens, so attachTexture is called from both
 * places and acts only when both exist. Each frame is converted in the callback into an upright
 * ARGB Bitmap and handed to the module.
 */
package com.dalvavex.sdk.detect;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.dalvavex.sdk.FontMode;
import com.dalvavex.sdk.PreviewModule;

import java.io.IOException;
import java.util.List;

/**
 * 相机预览页：视图由 PreviewModule 提供，可见时打开摄像头（默认前置）把预览画进视图，
 * 每一帧转成摆正的 Bitmap 交给 PreviewModule.updatePreview，并通知相机的打开与关闭。
 * 页面按竖屏处理（LiveActivity 锁定竖屏）。
 */
public class DetectFragment extends Fragment implements Camera.PreviewCallback, TextureView.SurfaceTextureListener {
    private static final String TAG = "DetectFragment";

    /**
     * Set only through newInstance, not through arguments, so an instance the system recreates has
     * it null (see onCreate).
     */
    private PreviewModule module;
    private FontMode fontMode = FontMode.FONT;

    private Camera camera;
    private SurfaceTexture surfaceTexture;
    /**
     * The size read back from the camera; onPreviewFrame uses it to check and decode frame
     * buffers.
     */
    private int previewWidth;
    private int previewHeight;
    // 帧摆正需要顺时针旋转的角度（摄像头的安装方向）
    private int rotation;

    public static DetectFragment newInstance(PreviewModule module) {
        DetectFragment fragment = new DetectFragment();
        fragment.module = module;
        return fragment;
    }

    /**
     * fontMode is read only inside openCamera, so a change takes effect at the next resume.
     */
    public void setFontMode(FontMode fontMode) {
        this.fontMode = fontMode;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 系统重建的页面没有 module，由宿主换成新的页面，在此之前什么也不做
        if (module != null) module.init(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (module == null) return null;
        View view = module.onCreateView(inflater, container, savedInstanceState);
        // Only a TextureView gets the listener; any other view never receives a surface, so the
        // preview is not attached to it.
        if (view instanceof TextureView) {
            ((TextureView) view).setSurfaceTextureListener(this);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    public void onPause() {
        closeCamera();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (module != null) module.release();
        super.onDestroy();
    }

    private void openCamera() {
        // Already open: a second onResume without onPause does nothing.
        if (camera != null) return;
        int count = Camera.getNumberOfCameras();
        if (count == 0) {
            Log.w(TAG, "no camera");
            return;
        }
        // 找不到指定朝向时用第一个摄像头
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraId = 0;
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == fontMode.facing) {
                cameraId = i;
                break;
            }
        }
        // The loop leaves info holding the last camera it checked, so it is reloaded for the
        // chosen id before orientation and facing are read below.
        Camera.getCameraInfo(cameraId, info);
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            Log.e(TAG, "open camera " + cameraId + " failed", e);
            return;
        }

        Camera.Parameters params = camera.getParameters();
        Camera.Size size = choosePreviewSize(params.getSupportedPreviewSizes());
        if (size != null) {
            params.setPreviewSize(size.width, size.height);
        }
        params.setPreviewFormat(ImageFormat.NV21);
        camera.setParameters(params);
        // Reads the size back because decoding must use the size the camera actually delivers;
        // when no size was chosen this is the camera's default.
        Camera.Size used = camera.getParameters().getPreviewSize();
        previewWidth = used.width;
        previewHeight = used.height;
        // For example, a back camera mounted at 90 gives rotation 90, so each landscape frame is
        // turned clockwise into a portrait bitmap.
        rotation = info.orientation;
        // 前置摄像头的预览是镜像的，显示方向与后置相反
        camera.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (360 - info.orientation) % 360 : info.orientation);
        camera.setPreviewCallback(this);
        // Attaching before startPreview uses a surface that is already there; if it is not yet
        // available, onSurfaceTextureAvailable attaches it later.
        attachTexture();
        camera.startPreview();
        module.onCameraOpened();
    }

    private void closeCamera() {
        if (camera == null) return;
        // Detaching the callback first stops frames reaching onPreviewFrame while the camera is
        // stopped and released.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        // Clearing the field lets the next openCamera open again and makes a repeated closeCamera
        // return early.
        camera = null;
        module.onCameraClosed();
    }

    // 预览画面有了 SurfaceTexture 才开始显示，在此之前 startPreview 先等着
    private void attachTexture() {
        if (camera == null || surfaceTexture == null) return;
        try {
            camera.setPreviewTexture(surfaceTexture);
        } catch (IOException e) {
            Log.e(TAG, "setPreviewTexture", e);
        }
    }

    // 最接近 640x480 的预览尺寸，帧不必太大
    private static Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        if (sizes == null) return null;
        for (Camera.Size size : sizes) {
            // The test is strict, so ties keep the earlier size. Example: of 1280x720 (area off by
            // 614400), 640x480 (off by 0) and 320x240 (off by 230400), 640x480 wins.
            if (best == null || Math.abs(size.width * size.height - 640 * 480) < Math.abs(best.width * best.height - 640 * 480)) {
                best = size;
            }
        }
        return best;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // An NV21 frame needs width*height luma bytes plus half that again for chroma; at 640x480
        // that is 460800 bytes, and shorter buffers are dropped.
        if (data == null || data.length < previewWidth * previewHeight * 3 / 2) return;
        module.updatePreview(nv21ToBitmap(data, previewWidth, previewHeight, rotation));
    }

    /**
     * NV21 转 ARGB 位图，同时顺时针旋转 rotation 度（0/90/180/270）。
     */
    private static Bitmap nv21ToBitmap(byte[] nv21, int width, int height, int rotation) {
        // For 90 or 270 the output swaps dimensions, so a 640x480 frame becomes 480x640.
        boolean swap = rotation == 90 || rotation == 270;
        int outWidth = swap ? height : width;
        int outHeight = swap ? width : height;
        int[] argb = new int[width * height];
        int frameSize = width * height;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                // Luma below 16 is floored at 0 before scaling.
                int y = Math.max(0, (nv21[j * width + i] & 0xff) - 16);
                // Chroma rows follow the luma plane, one row per two pixel rows, and each 2x2
                // block shares one V,U pair. Example with width 4, height 2: pixel (3,1) reads k =
                // 8 + 0*4 + 2 = 10, V at 10 and U at 11.
                int k = frameSize + (j >> 1) * width + (i & ~1);
                int v = (nv21[k] & 0xff) - 128;
                int u = (nv21[k + 1] & 0xff) - 128;
                // Integer coefficients scaled by 1024 and shifted back by 10 bits; clamp keeps
                // each channel in 0..255.
                int r = clamp((1192 * y + 1634 * v) >> 10);
                int g = clamp((1192 * y - 833 * v - 400 * u) >> 10);
                int b = clamp((1192 * y + 2066 * u) >> 10);
                // Destination of source pixel (i,j) after clockwise rotation. Example with width
                // 4, height 2, rotation 90: the output is 2 wide, and (0,0) lands at x2=1, y2=0,
                // index 1.
                int x2 = i, y2 = j;
                if (rotation == 90) {
                    x2 = height - 1 - j;
                    y2 = i;
                } else if (rotation == 180) {
                    x2 = width - 1 - i;
                    y2 = height - 1 - j;
                } else if (rotation == 270) {
                    x2 = j;
                    y2 = width - 1 - i;
                }
                // Alpha is fixed at opaque.
                argb[y2 * outWidth + x2] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, outWidth, outHeight, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Storing the surface and attaching here covers a camera that opened before the surface
        // existed.
        surfaceTexture = surface;
        attachTexture();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        surfaceTexture = null;
        // Returning true lets TextureView release the SurfaceTexture itself; the field is cleared
        // first, so a later attachTexture skips it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
