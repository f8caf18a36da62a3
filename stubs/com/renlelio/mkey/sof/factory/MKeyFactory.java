// Stands in for the vendor's mkey certificate SDK (com.renlelio.mkey.sof), which is not served.
package com.renlelio.mkey.sof.factory;

import com.renlelio.mkey.sof.mkey.MKeyWithPin;

public class MKeyFactory {
    public static MKeyWithPin getMKeyWithPinInstance() {
        return new MKeyWithPin();
    }
}
