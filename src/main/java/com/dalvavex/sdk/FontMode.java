/*
 * Picks which camera DetectFragment opens; each constant holds the matching Camera.CameraInfo
 * facing value.
 */
package com.dalvavex.sdk;

import android.hardware.Camera;

/**
 * 使用哪个摄像头：FONT 前置，BACK 后置。
 */
public enum FontMode {
    FONT(Camera.CameraInfo.CAMERA_FACING_FRONT),
    BACK(Camera.CameraInfo.CAMERA_FACING_BACK),
    ;

    public final int facing;

    FontMode(int facing) {
        this.facing = facing;
    }
}
