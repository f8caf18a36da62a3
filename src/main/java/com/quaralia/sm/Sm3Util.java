/*
 * Computes SM3 digests with Bouncy Castle and returns them as lowercase hex. One overload digests
 * the UTF-8 text once; the other derives a key from the text and a salt with PBKDF2.
 */
package com.quaralia.sm;

import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.util.encoders.Hex;

import java.nio.charset.StandardCharsets;

/**
 * 国密SM3摘要
 */
public class Sm3Util {

    /**
     * @return UTF-8 文本的 SM3 摘要，小写十六进制（64位）
     */
    public static String hash(String text) {
        // A null text fails here with NullPointerException.
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        SM3Digest digest = new SM3Digest();
        digest.update(data, 0, data.length);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return Hex.toHexString(out);
    }

    /**
     * @return 加盐多次迭代的 SM3 摘要（PBKDF2-HMAC-SM3），小写十六进制（64位）
     */
    public static String hash(String text, String salt) {
        PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(new SM3Digest());
        // Runs 100000 HMAC-SM3 iterations over the UTF-8 bytes of text and salt, so the same
        // inputs always give the same key.
        generator.init(text.getBytes(StandardCharsets.UTF_8), salt.getBytes(StandardCharsets.UTF_8), 100000);
        // 256 is a length in bits, giving 32 bytes and 64 hex characters.
        return Hex.toHexString(((KeyParameter) generator.generateDerivedParameters(256)).getKey());
    }
}
