// Stands in for the vendor's mkey certificate SDK (com.renlelio.mkey.sof), which is not served.
// The SDK delivers this result on the main thread to the Context passed to setContext, when it implements this.
package com.renlelio.mkey.sof.interfaces;

import com.renlelio.mkey.sof.entity.ResultVo;

public interface InitializeCallBack {
    void initializeCallBack(ResultVo resultVo);
}
