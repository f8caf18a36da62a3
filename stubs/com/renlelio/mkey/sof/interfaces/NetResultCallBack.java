// Stands in for the vendor's mkey certificate SDK (com.renlelio.mkey.sof), which is not served.
package com.renlelio.mkey.sof.interfaces;

import com.renlelio.mkey.sof.entity.NetResultVo;

public interface NetResultCallBack {
    void getSuccessResult(NetResultVo resultVo);

    void getFailureResult(NetResultVo resultVo);
}
