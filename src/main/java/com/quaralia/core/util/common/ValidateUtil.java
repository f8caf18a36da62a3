/*
 * Checks whether text is an address with a host and one of six accepted schemes.
 */
package com.quaralia.core.util.common;

import android.text.TextUtils;

import java.net.URI;

/**
 * 格式校验
 */
public class ValidateUtil {

    /**
     * 是否为带主机的地址：http(s)、ws(s)，以及mqtt的tcp、ssl
     */
    public static boolean isUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            URI uri = new URI(url.trim());
            String scheme = uri.getScheme();
            // Both a scheme and a host are required, so "mailto:a@b" and "http:/path" fail.
            if (scheme == null || TextUtils.isEmpty(uri.getHost())) {
                return false;
            }
            scheme = scheme.toLowerCase();
            return "http".equals(scheme) || "https".equals(scheme) || "ws".equals(scheme)
                    || "wss".equals(scheme) || "tcp".equals(scheme) || "ssl".equals(scheme);
        } catch (Exception e) {
            // Text that URI cannot parse, such as one with inner spaces, returns false.
            return false;
        }
    }
}
