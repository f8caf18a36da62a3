/*
 * Read-only holder for a QR code id and the raw JSON text of its content; the class has no
 * setters.
 */
package com.quaralia.app.mobileshield.bean;

/**
 * 二维码信息（mcert/app/qrinfo/queryQRinfo）：qrinfo 为二维码内容的 JSON 文本（含 qrcodetype），未识别时为空
 */
public class BzQrInfoBean {
    private String qrcodeid;
    private String qrinfo;

    public String getQrcodeid() {
        return qrcodeid;
    }

    public String getQrinfo() {
        return qrinfo;
    }
}
