/*
 * Encrypts and decrypts text with a passphrase. Both directions build their cipher through the
 * private helper, so the same key text and the IV stored in the first 12 bytes recover the
 * plaintext.
 */
package com.quaralia.core.util.security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 对称加解密（AES-GCM，密钥取自 key 文本的 SHA-256），密文为 Base64(iv + 密文)
 */
public class SecurityCipher {
    private static final int IV_LEN = 12;

    public static String encrypt(String key, String plain) {
        try {
            byte[] iv = new byte[IV_LEN];
            // A fresh random IV on each call makes equal plaintexts encrypt differently.
            new SecureRandom().nextBytes(iv);
            byte[] body = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // The layout is the IV followed by the ciphertext with its 16-byte tag: 3 plaintext
            // bytes give 12 + 3 + 16 = 31 bytes, or 44 Base64 characters.
            byte[] out = Arrays.copyOf(iv, IV_LEN + body.length);
            System.arraycopy(body, 0, out, IV_LEN, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("encrypt failed", e);
        }
    }

    /**
     * @return 明文；密文损坏或密钥不符时为 ""
     */
    public static String decrypt(String key, String cipherText) {
        try {
            byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
            // Input under 12 bytes gives a negative length and throws, ending in ""; a wrong key
            // fails the tag check and ends the same way.
            byte[] plain = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(in, IV_LEN))
                    .doFinal(in, IV_LEN, in.length - IV_LEN);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws Exception {
        // Hashing gives 32 bytes, so key text of any length works and AES-256 is used.
        byte[] k = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        // 128 is the tag length in bits.
        c.init(mode, new SecretKeySpec(k, "AES"), new GCMParameterSpec(128, iv));
        return c;
    }
}
