/*
 * Encrypts text with a fixed built-in key.
 */
package com.quaralia.core.util.security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 密码加密：Base64(AES/ECB/PKCS5Padding)，服务端用同一密钥解密
 */
public class EncryptUtil {
    private static final String KEY = "YOUR_PWD_AES_KEY";

    public static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The UTF-8 bytes of KEY are used directly as the AES key, so KEY must be 16, 24 or 32
            // bytes long.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            // No IV is used, so equal input gives equal output. Any failure, including null text,
            // surfaces as IllegalStateException.
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("encrypt failed", e);
        }
    }
}
