/*
 * Hashes a string with MD5 over its UTF-8 bytes and returns 32 uppercase hex digits, or "" if
 * hashing throws.
 */
package com.quaralia.app.util;

import java.security.MessageDigest;

/**
 * 证书SDK初始化签名：对 "busiNo=...&businessUserName=...&key=业务密钥" 取MD5（大写十六进制）
 */
public class SignUtil {

    public static String sign(String content) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02X pads each byte to two digits, so 0x0A gives "0A" and the signed byte -1
                // gives "FF".
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
