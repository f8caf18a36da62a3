// Stands in for the vendor's mkey certificate SDK (com.renlelio.mkey.sof), which is not served.
package com.renlelio.mkey.sof.entity;

import java.util.List;

public class UserCert {
    private final List<CertInfo> certList;

    public UserCert(List<CertInfo> certList) {
        this.certList = certList;
    }

    public List<CertInfo> getCertList() {
        return certList;
    }
}
