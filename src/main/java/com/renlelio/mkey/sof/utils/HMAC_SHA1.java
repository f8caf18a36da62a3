/*
 * Computes a SHA-1 digest of a string's UTF-8 bytes with an instance method, and turns any digest
 * into lowercase hex with a static one.
 */
package com.renlelio.mkey.sof.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 请求签名：对含密钥的参数串取 SHA-1 摘要，转十六进制
 */
public class HMAC_SHA1 {

    public byte[] SHA1(String text) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 摘要转小写十六进制
     */
    public static String encode(byte[] digest) {
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // Masking with 0xff turns a negative byte such as -1 into 255, so it prints as ff, and
            // %02x pads 10 to 0a.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
