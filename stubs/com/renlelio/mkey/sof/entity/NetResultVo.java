// Stands in for the vendor's mkey certificate SDK (com.renlelio.mkey.sof), which is not served.
// NetUtils fills the fields by their names from the server's JSON keys.
package com.renlelio.mkey.sof.entity;

public class NetResultVo {
    private String resultCode;
    private String resultDesc;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public void setResultDesc(String resultDesc) {
        this.resultDesc = resultDesc;
    }
}
