/*
 * Static slots shared across the process for the certificate SDK instances and the app's session
 * state. They start as null, "" and false until other code assigns them, and readers such as
 * CertDataUtil check for null before use.
 */
package com.quaralia.app.util;

import com.renlelio.mkey.sof.certoper.CertOperWithPin;
import com.renlelio.mkey.sof.cipher.AsymmetricCipher;
import com.renlelio.mkey.sof.mkey.MKeyWithPin;
import com.renlelio.mkey.sof.signature.SignatureWithPin;

/**
 * 证书SDK的当前实例（MainActivity 初始化成功后设置，JS接口取得各操作实例后设置）
 */
public class SofHolder {
    public static MKeyWithPin mKeyWithPin;
    public static CertOperWithPin certOperWithPin;
    public static SignatureWithPin signatureWithPin;
    public static AsymmetricCipher sofHelper;
    // 页面缓存的PIN（SecurityCipher 加密后），App进入后台或退出登录时清空
    public static String sessionValue = "";
    // App在前台
    public static boolean isReady;
}
