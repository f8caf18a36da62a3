/*
 * Lists the certificates held on this device through the shared SofHolder.mKeyWithPin. It returns
 * an empty list when that instance is unset or reports no user.
 */
package com.quaralia.app.util;

import android.content.Context;

import com.renlelio.mkey.sof.entity.CertInfo;
import com.renlelio.mkey.sof.entity.UserCert;

import java.util.ArrayList;
import java.util.List;

/**
 * 本机证书数据
 */
public class CertDataUtil {

    /**
     * 本机已下载的证书；证书SDK未初始化时为空列表
     */
    public static List<CertInfo> getCertList(Context context) {
        if (SofHolder.mKeyWithPin == null) {
            return new ArrayList<>();
        }
        // setContext is applied before each query, so the SDK instance works with the caller's
        // context.
        UserCert userCert = SofHolder.mKeyWithPin.setContext(context).getUserList();
        return userCert == null ? new ArrayList<CertInfo>() : userCert.getCertList();
    }
}
