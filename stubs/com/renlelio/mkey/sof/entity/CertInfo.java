// Stands in for the vendor's mkey certificate SDK (com.renlelio.mkey.sof), which is not served.
// One certificate of the local key store (the page gets the list as JSON of these fields).
package com.renlelio.mkey.sof.entity;

public class CertInfo {
    private final String certApplyNO;
    private final String serial;
    private final String subjectCN;
    private final String issuerCN;
    private final String notBefore;
    private final String notAfter;
    private final String algorithm;
    private final String certType;  // 1 个人，2 单位

    public CertInfo(String certApplyNO, String serial, String subjectCN, String issuerCN, String notBefore,
                    String notAfter, String algorithm, String certType) {
        this.certApplyNO = certApplyNO;
        this.serial = serial;
        this.subjectCN = subjectCN;
        this.issuerCN = issuerCN;
        this.notBefore = notBefore;
        this.notAfter = notAfter;
        this.algorithm = algorithm;
        this.certType = certType;
    }

    /** 证书序列号（十六进制） */
    public String getSerial() {
        return serial;
    }
}
