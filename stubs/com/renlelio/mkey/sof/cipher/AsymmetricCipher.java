// Stands in for the vendor's mkey certificate SDK (com.renlelio.mkey.sof), which is not served.
// Public-key encryption to a certificate (SM2, or RSA PKCS#1) and decryption with the container's
// exchange key (PIN needed). Plain data is UTF-8 text, cipher text Base64.
package com.renlelio.mkey.sof.cipher;

import android.content.Context;

import com.renlelio.mkey.sof.c.LocalStore;
import com.renlelio.mkey.sof.c.i;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Properties;

import javax.crypto.Cipher;

public class AsymmetricCipher {
    private Context context;
    private final String user;
    private final String certApplyNO;

    public AsymmetricCipher(Context context, String user, String certApplyNO) {
        this.context = context;
        this.user = user;
        this.certApplyNO = certApplyNO;
    }

    public AsymmetricCipher setContext(Context context) {
        this.context = context;
        return this;
    }

    /** 用证书（Base64 DER）公钥加密，返回 Base64 密文；失败为 "" */
    public String encrypt(String cert, String inputData) {
        try {
            PublicKey key = LocalStore.parseCert(LocalStore.unb64(cert)).getPublicKey();
            Cipher c = Cipher.getInstance(LocalStore.cipherOf(key), LocalStore.BC);
            c.init(Cipher.ENCRYPT_MODE, key);
            String out = LocalStore.b64(c.doFinal(inputData.getBytes(StandardCharsets.UTF_8)));
            LocalStore.set(i.SAR_OK, null);
            return out;
        } catch (Exception e) {
            LocalStore.set(i.SAR_INDATAERR, "加密失败：" + e);
            return "";
        }
    }

    /** 用加密私钥解密；PIN错误或数据错误时为 null（见 getLastError） */
    public String decrypt(String encData, String pin) {
        Properties p = LocalStore.container(context, user, certApplyNO);
        PrivateKey key = p == null ? null : LocalStore.open(p, "enc", pin);
        if (key == null) {
            return null;
        }
        try {
            Cipher c = Cipher.getInstance(LocalStore.cipherOf(key), LocalStore.BC);
            c.init(Cipher.DECRYPT_MODE, key);
            String out = new String(c.doFinal(LocalStore.unb64(encData)), StandardCharsets.UTF_8);
            LocalStore.set(i.SAR_OK, null);
            return out;
        } catch (Exception e) {
            LocalStore.set(i.SAR_INDATAERR, "解密失败：" + e);
            return null;
        }
    }
}
