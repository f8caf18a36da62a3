// Stand-in for Tencent X5 (com.tencent.smtt, not served by any registry): the geolocation prompt
// answer, handed on to android.webkit.GeolocationPermissions.Callback.
package com.tencent.smtt.export.external.interfaces;

public interface GeolocationPermissionsCallback {
    void invoke(String origin, boolean allow, boolean retain);
}
