// Stands in for the vendor's mkey certificate SDK (com.renlelio.mkey.sof), which is not served: its key store.
// Plain files at the top of the app's files dir (the app's backup restores the files dir, folders and all):
// mkey_ca.properties (the local issuer, see LocalCa) and one mkey_<user>_<certApplyNO>.properties per certificate
// container. Private keys are kept sealed with AES-GCM under a key derived from the PIN (PBKDF2-SHA256).
package com.renlelio.mkey.sof.c;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.CertInfo;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.crypto.PBEParametersGenerator;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.encoders.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.crypto.AEADBadTagException;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

public final class LocalStore {
    public static final Provider BC = new BouncyCastleProvider();
    static final SecureRandom RANDOM = new SecureRandom();
    private static ApplyCertResultVo lastError = new ApplyCertResultVo(i.SAR_OK.a(), i.SAR_OK.b());

    private LocalStore() {
    }

    // ---------- 结果码 ----------

    public static ApplyCertResultVo lastError() {
        return lastError;
    }

    /** 记录本次结果（getLastError 读它）并返回 */
    public static ApplyCertResultVo set(i code, String desc) {
        ApplyCertResultVo vo = new ApplyCertResultVo(code.a(), desc == null ? code.b() : desc);
        lastError = vo;
        return vo;
    }

    /** 异步结果在主线程交回，同原SDK */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static boolean pinOk(String pin) {
        return pin != null && pin.length() >= 6 && pin.length() <= 16;
    }

    // ---------- 文件 ----------

    private static File file(File dir, String user, String applyNo) {
        return new File(dir, prefix(user) + safe(applyNo) + ".properties");
    }

    private static String prefix(String user) {
        return "mkey_" + safe(user) + "_";
    }

    private static String safe(String s) {
        return s == null ? "" : s.replaceAll("[^A-Za-z0-9]", "-");
    }

    /** 证书容器，不存在时记录 SAR_CERTNOTFOUNTERR 并返回 null */
    public static synchronized Properties container(Context context, String user, String applyNo) {
        File f = file(context.getFilesDir(), user, applyNo);
        Properties p = f.exists() ? read(f) : null;
        if (p == null) {
            set(i.SAR_CERTNOTFOUNTERR, null);
        }
        return p;
    }

    public static synchronized List<Properties> list(File dir, String user) {
        List<Properties> list = new ArrayList<>();
        String[] names = dir.list();
        if (names == null) {
            return list;
        }
        Arrays.sort(names);
        for (String name : names) {
            Properties p = name.startsWith(prefix(user)) && name.endsWith(".properties") ? read(new File(dir, name)) : null;
            if (p != null) {
                list.add(p);
            }
        }
        return list;
    }

    public static synchronized void save(File dir, String user, Properties p) throws IOException {
        write(file(dir, user, p.getProperty("applyNo")), p);
    }

    public static synchronized boolean delete(File dir, String user, String applyNo) {
        return file(dir, user, applyNo).delete();
    }

    static Properties read(File f) {
        Properties p = new Properties();
        try (Reader r = new InputStreamReader(new FileInputStream(f), "UTF-8")) {
            p.load(r);
            return p;
        } catch (IOException e) {
            return null;
        }
    }

    static void write(File f, Properties p) throws IOException {
        try (Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8")) {
            p.store(w, null);
        }
    }

    // ---------- 密钥与证书 ----------

    /** 算法名归一为 SM2 或 RSA，其他返回 null */
    public static String algOf(String algorithm) {
        String a = algorithm == null ? "" : algorithm.toUpperCase(Locale.ROOT);
        return a.contains("SM2") ? "SM2" : a.contains("RSA") ? "RSA" : null;
    }

    public static boolean lenOk(String alg, int len) {
        return "SM2".equals(alg) ? len == 256 : len == 1024 || len == 2048 || len == 4096;
    }

    /** 签名算法：SM2 为 SM3withSM2，RSA 为 SHA256withRSA（或页面指定的 SHA1）；与密钥不符时返回 null */
    public static String sigAlgOf(String alg, String signAlg) {
        String s = signAlg == null ? "" : signAlg.toUpperCase(Locale.ROOT);
        if ("SM2".equals(alg)) {
            return s.isEmpty() || s.contains("SM3") ? "SM3withSM2" : null;
        }
        if ("RSA".equals(alg)) {
            return s.isEmpty() || s.contains("SHA256") ? "SHA256withRSA" : s.contains("SHA1") ? "SHA1withRSA" : null;
        }
        return null;
    }

    public static String cipherOf(Key key) {
        return key instanceof ECKey ? "SM2" : "RSA/ECB/PKCS1Padding";
    }

    static KeyPair generate(String alg, int len) throws GeneralSecurityException {
        KeyPairGenerator g = KeyPairGenerator.getInstance("SM2".equals(alg) ? "EC" : "RSA", BC);
        if ("SM2".equals(alg)) {
            g.initialize(new ECGenParameterSpec("sm2p256v1"), RANDOM);
        } else {
            g.initialize(len, RANDOM);
        }
        return g.generateKeyPair();
    }

    /** 生成密钥（双证书时签名+加密两对），由本地CA签发证书，私钥以PIN加密 */
    public static Properties create(File dir, String applyNo, String alg, int len, boolean isDouble, String type,
                                    X500Name subject, Date notAfter, String pin) throws Exception {
        Properties p = new Properties();
        p.setProperty("applyNo", applyNo);
        p.setProperty("alg", alg);
        p.setProperty("len", String.valueOf(len));
        p.setProperty("double", isDouble ? "1" : "0");
        p.setProperty("type", type);
        p.setProperty("salt", b64(random(16)));
        for (String slot : slots(p)) {
            KeyPair kp = generate(alg, len);
            X509Certificate cert = LocalCa.issue(dir, subject, kp.getPublic(), new Date(), notAfter, usage(p, slot));
            p.setProperty(slot + "Cert", b64(cert.getEncoded()));
            p.setProperty(slot + "Key", seal(kp.getPrivate().getEncoded(), pin, p));
        }
        return p;
    }

    /** 延期：同一公钥重新签发，截止时间顺延 months 个月 */
    public static void extend(File dir, Properties p, int months) throws Exception {
        for (String slot : slots(p)) {
            X509Certificate old = cert(p, slot);
            X509Certificate cert = LocalCa.issue(dir, X500Name.getInstance(old.getSubjectX500Principal().getEncoded()),
                    old.getPublicKey(), new Date(), addMonths(old.getNotAfter(), months), usage(p, slot));
            p.setProperty(slot + "Cert", b64(cert.getEncoded()));
        }
    }

    /** 以新PIN重新加密全部私钥；旧PIN错误时返回 false（未改动） */
    public static boolean repin(Properties p, String oldPin, String newPin) throws Exception {
        List<PrivateKey> keys = new ArrayList<>();
        for (String slot : slots(p)) {
            PrivateKey key = open(p, slot, oldPin);
            if (key == null) {
                return false;
            }
            keys.add(key);
        }
        p.setProperty("salt", b64(random(16)));
        for (int n = 0; n < keys.size(); n++) {
            p.setProperty(slots(p)[n] + "Key", seal(keys.get(n).getEncoded(), newPin, p));
        }
        return true;
    }

    /** 用PIN打开私钥（"enc" 在单证书时即签名密钥）；PIN错误返回 null 并记录 SAR_PIN_INCORRECT */
    public static PrivateKey open(Properties p, String slot, String pin) {
        String sealed = p.getProperty(slot + "Key", p.getProperty("signKey"));
        try {
            String[] parts = sealed.split(":");
            Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
            c.init(Cipher.DECRYPT_MODE, pinKey(pin, p), new GCMParameterSpec(128, unb64(parts[0])));
            byte[] pkcs8 = c.doFinal(unb64(parts[1]));
            return KeyFactory.getInstance("SM2".equals(p.getProperty("alg")) ? "EC" : "RSA", BC)
                    .generatePrivate(new PKCS8EncodedKeySpec(pkcs8));
        } catch (AEADBadTagException e) {
            set(i.SAR_PIN_INCORRECT, null);
        } catch (Exception e) {
            set(i.SAR_FAIL, "私钥读取失败：" + e);
        }
        return null;
    }

    public static X509Certificate cert(Properties p, String slot) throws CertificateException {
        return parseCert(unb64(certB64(p, slot)));
    }

    public static String certB64(Properties p, String slot) {
        return p.getProperty(slot + "Cert", p.getProperty("signCert"));
    }

    public static X509Certificate parseCert(byte[] der) throws CertificateException {
        return (X509Certificate) CertificateFactory.getInstance("X.509", BC)
                .generateCertificate(new ByteArrayInputStream(der));
    }

    private static String[] slots(Properties p) {
        return "1".equals(p.getProperty("double")) ? new String[]{"sign", "enc"} : new String[]{"sign"};
    }

    private static int usage(Properties p, String slot) {
        return "enc".equals(slot) ? LocalCa.ENC : "1".equals(p.getProperty("double")) ? LocalCa.SIGN
                : LocalCa.SIGN | LocalCa.ENC;
    }

    private static String seal(byte[] data, String pin, Properties p) throws GeneralSecurityException {
        byte[] iv = random(12);
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, pinKey(pin, p), new GCMParameterSpec(128, iv));
        return b64(iv) + ":" + b64(c.doFinal(data));
    }

    private static SecretKeySpec pinKey(String pin, Properties p) {
        PKCS5S2ParametersGenerator g = new PKCS5S2ParametersGenerator(new SHA256Digest());
        g.init(PBEParametersGenerator.PKCS5PasswordToUTF8Bytes((pin == null ? "" : pin).toCharArray()),
                unb64(p.getProperty("salt")), 20000);
        return new SecretKeySpec(((KeyParameter) g.generateDerivedParameters(256)).getKey(), "AES");
    }

    // ---------- 证书信息 ----------

    public static CertInfo info(Properties p) throws CertificateException {
        X509Certificate c = cert(p, "sign");
        return new CertInfo(p.getProperty("applyNo"), serialOf(c), rdn(c.getSubjectX500Principal(), BCStyle.CN),
                rdn(c.getIssuerX500Principal(), BCStyle.CN), format(c.getNotBefore()), format(c.getNotAfter()),
                p.getProperty("alg"), p.getProperty("type"));
    }

    public static String serialOf(X509Certificate c) {
        return c.getSerialNumber().toString(16).toUpperCase(Locale.ROOT);
    }

    public static String rdn(X500Principal name, ASN1ObjectIdentifier oid) {
        RDN[] rdns = X500Name.getInstance(name.getEncoded()).getRDNs(oid);
        if (rdns.length == 0) {
            return "";
        }
        ASN1Encodable v = rdns[0].getFirst().getValue();
        return v instanceof ASN1String ? ((ASN1String) v).getString() : v.toString();
    }

    /** 使用者名称 C=CN, ST, L, O, OU, CN, E（空项略过） */
    public static X500Name subject(String cn, String org, String unit, String province, String city, String email) {
        X500NameBuilder b = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.C, "CN");
        String[] values = {province, city, org, unit, cn, email};
        ASN1ObjectIdentifier[] oids = {BCStyle.ST, BCStyle.L, BCStyle.O, BCStyle.OU, BCStyle.CN, BCStyle.E};
        for (int n = 0; n < values.length; n++) {
            if (values[n] != null && !values[n].isEmpty()) {
                b.addRDN(oids[n], values[n]);
            }
        }
        return b.build();
    }

    public static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(date);
    }

    public static Date addMonths(Date date, int months) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.MONTH, months);
        return c.getTime();
    }

    static byte[] random(int n) {
        byte[] b = new byte[n];
        RANDOM.nextBytes(b);
        return b;
    }

    public static String b64(byte[] data) {
        return Base64.toBase64String(data);
    }

    public static byte[] unb64(String s) {
        return Base64.decode(s == null ? "" : s);
    }
}
