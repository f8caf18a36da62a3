/*
 * Fixed settings for the face verification flow of the com.webank.facelight library: reflection
 * mode, voice playback, video recording, result screens, ID-card comparison and the app
 * credentials.
 */
package com.quaralia.app.mobileshield.utils;

import com.webank.facelight.ui.FaceVerifyStatus;

/**
 * 定义app所需常量：
 **/
public class TXConstant {
    public static final boolean isPlayVoice = true;
    public static final boolean isEnableCloseEyes = false;
    public static final FaceVerifyStatus.Mode MODE = FaceVerifyStatus.Mode.REFLECTION;
    public static final String TAG = "TXConstant";
    public static final String color = "black";
    public static final boolean isRecordVideo = true;
    public static final boolean isShowSuccess = true;
    public static final boolean isShowFail = true;
    public static final String KeyLicence = "YOUR_KEY_LICENCE";
    public static final String compareType = "idCard"; //身份对比方式;
    public static final String APPID = "YOUR_APP_ID";
}
