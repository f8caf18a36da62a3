/*
 * Lets DetectFragment stay independent of what is shown: the module supplies the preview view,
 * receives each upright frame, and is told when the camera opens and closes.
 */
package com.dalvavex.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 预览模块：DetectFragment 用它的视图显示相机预览，并把每一帧交给它处理。
 */
public interface PreviewModule {

    //预览视图，TextureView 时相机预览画在上面
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    //DetectFragment 创建时调用一次
    void init(Context context);

    //每一帧预览（已转正的 Bitmap）
    void updatePreview(Bitmap bitmap);

    /**
     * Called after startPreview; onCameraClosed follows stopPreview and release.
     */
    void onCameraOpened();

    void onCameraClosed();

    //DetectFragment 销毁时调用一次
    void release();
}
