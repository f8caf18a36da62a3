// Stands in for the vendor's mkey certificate SDK (com.renlelio.mkey.sof), which is not served.
package com.renlelio.mkey.sof.entity;

public class SignResultVo extends ResultVo {
    private final String signData;

    public SignResultVo(int resultCode, String resultDesc, String signData) {
        super(resultCode, resultDesc);
        this.signData = signData;
    }

    /** Base64编码的签名值 */
    public String getSignData() {
        return signData;
    }
}
