// Stands in for the vendor's mkey certificate SDK (com.renlelio.mkey.sof), which is not served.
// Signs with the container's signing key (PIN needed): raw signature or PKCS#7 SignedData; verifies with a certificate.
package com.renlelio.mkey.sof.signature;

import android.content.Context;

import com.renlelio.mkey.sof.c.LocalStore;
import com.renlelio.mkey.sof.c.i;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.SignResultVo;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.IssuerAndSerialNumber;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;

import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECKey;
import java.util.Properties;

/**
 * Loads the container through LocalStore, opens its "sign" key with the PIN and signs with the BC
 * provider, using the algorithm that LocalStore.sigAlgOf maps from the container's alg and
 * signAlg. signDataWithByte returns the raw signature in Base64, or no signature and the last
 * error's code. signDataByP7WithByte wraps the signature in DER SignedData holding the data, the
 * certificate and one SignerInfo without signed attributes, and returns "" on failure. For SM2 it
 * uses SM3/SM2 identifiers, otherwise SHA-1 or SHA-256 with rsaEncryption. verifySignedData picks
 * SM2 for an EC key and gives false on any exception.
 */
public class SignatureWithPin {
    private static final ASN1ObjectIdentifier SHA1 = new ASN1ObjectIdentifier("1.3.14.3.2.26");
    private Context context;
    private final String user;
    private final String certApplyNO;
    private final String signAlg;

    public SignatureWithPin(Context context, String user, String certApplyNO, String signAlg) {
        this.context = context;
        this.user = user;
        this.certApplyNO = certApplyNO;
        this.signAlg = signAlg;
    }

    public SignatureWithPin setContext(Context context) {
        this.context = context;
        return this;
    }

    /** 签名，成功时结果码 0、签名值 Base64 */
    public SignResultVo signDataWithByte(byte[] data, String pin) {
        Properties p = LocalStore.container(context, user, certApplyNO);
        byte[] sig = p == null ? null : sign(p, data, pin);
        ResultVo r = sig == null ? LocalStore.lastError() : LocalStore.set(i.SAR_OK, null);
        return new SignResultVo(r.getResultCode(), r.getResultDesc(), sig == null ? null : LocalStore.b64(sig));
    }

    /** PKCS#7 SignedData（含原文与签名证书），Base64；失败为 ""（见 getLastError） */
    public String signDataByP7WithByte(byte[] data, String pin) {
        Properties p = LocalStore.container(context, user, certApplyNO);
        byte[] sig = p == null ? null : sign(p, data, pin);
        if (sig == null) {
            return "";
        }
        try {
            X509Certificate c = LocalStore.cert(p, "sign");
            boolean sm2 = "SM2".equals(p.getProperty("alg"));
            AlgorithmIdentifier digest = sm2 ? new AlgorithmIdentifier(GMObjectIdentifiers.sm3)
                    : new AlgorithmIdentifier(algorithm(p).startsWith("SHA1") ? SHA1
                    : NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE);
            AlgorithmIdentifier sigAlg = sm2 ? new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign)
                    : new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE);
            SignerInfo signer = new SignerInfo(new ASN1Integer(1), new IssuerAndSerialNumber(
                    X500Name.getInstance(c.getIssuerX500Principal().getEncoded()), c.getSerialNumber()),
                    digest, null, sigAlg, new DEROctetString(sig), null);
            SignedData signed = new SignedData(new ASN1Integer(1), new DERSet(digest),
                    new ContentInfo(PKCSObjectIdentifiers.data, new DEROctetString(data)),
                    new DERSet(Certificate.getInstance(c.getEncoded())), null, new DERSet(signer));
            LocalStore.set(i.SAR_OK, null);
            return LocalStore.b64(new ContentInfo(PKCSObjectIdentifiers.signedData, signed).getEncoded(ASN1Encoding.DER));
        } catch (Exception e) {
            LocalStore.set(i.SAR_FAIL, "P7签名失败：" + e);
            return "";
        }
    }

    /** 验签：signData、inputData 为 Base64，cert 为 Base64 DER 证书 */
    public boolean verifySignedData(String signData, String inputData, String cert) {
        try {
            X509Certificate c = LocalStore.parseCert(LocalStore.unb64(cert));
            Signature s = Signature.getInstance(LocalStore.sigAlgOf(c.getPublicKey() instanceof ECKey ? "SM2" : "RSA",
                    signAlg), LocalStore.BC);
            s.initVerify(c.getPublicKey());
            s.update(LocalStore.unb64(inputData));
            return s.verify(LocalStore.unb64(signData));
        } catch (Exception e) {
            return false;
        }
    }

    private String algorithm(Properties p) {
        return LocalStore.sigAlgOf(p.getProperty("alg"), signAlg);
    }

    private byte[] sign(Properties p, byte[] data, String pin) {
        if (data == null || algorithm(p) == null) {
            LocalStore.set(i.SAR_INVALIDPARAMERR, "待签名数据或签名算法错误");
            return null;
        }
        PrivateKey key = LocalStore.open(p, "sign", pin);
        if (key == null) {
            return null;
        }
        try {
            Signature s = Signature.getInstance(algorithm(p), LocalStore.BC);
            s.initSign(key);
            s.update(data);
            return s.sign();
        } catch (Exception e) {
            LocalStore.set(i.SAR_FAIL, "签名失败：" + e);
            return null;
        }
    }
}
