// Stands in for the vendor's mkey certificate SDK (com.renlelio.mkey.sof), which is not served.
package com.renlelio.mkey.sof.entity;

public class ResultVo {
    private final int resultCode;
    private final String resultDesc;

    public ResultVo(int resultCode, String resultDesc) {
        this.resultCode = resultCode;
        this.resultDesc = resultDesc;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }
}
