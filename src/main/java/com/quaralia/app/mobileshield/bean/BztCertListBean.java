/*
 * Server certificate list, kept as raw Gson JsonObject items.
 */
package com.quaralia.app.mobileshield.bean;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务端证书列表（mcert/app/cert/certlist）
 */
public class BztCertListBean {
    /**
     * A fresh instance returns an empty list here, not null.
     */
    private List<JsonObject> certs = new ArrayList<>();

    public List<JsonObject> getCerts() {
        return certs;
    }
}
