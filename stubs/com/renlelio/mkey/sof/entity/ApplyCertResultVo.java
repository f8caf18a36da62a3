// Stands in for the vendor's mkey certificate SDK (com.renlelio.mkey.sof), which is not served.
package com.renlelio.mkey.sof.entity;

public class ApplyCertResultVo extends ResultVo {
    public ApplyCertResultVo(int resultCode, String resultDesc) {
        super(resultCode, resultDesc);
    }
}
