// Stands in for the vendor's mkey certificate SDK (com.renlelio.mkey.sof), which is not served: the CA server's
// part, done by a local issuer. Its SM2 key pair and self-signed certificate are kept in mkey_ca.properties at the
// top of the files dir; it issues X.509 v3 certificates signed with SM3withSM2.
package com.renlelio.mkey.sof.c;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;

import java.io.File;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Date;
import java.util.Properties;

final class LocalCa {
    static final int SIGN = KeyUsage.digitalSignature | KeyUsage.nonRepudiation;
    static final int ENC = KeyUsage.keyEncipherment | KeyUsage.dataEncipherment | KeyUsage.keyAgreement;
    private static final String FILE = "mkey_ca.properties";
    private static final AlgorithmIdentifier SM3_SM2 = new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign_with_sm3);

    private LocalCa() {
    }

    /** 签发用户证书（CA不存在时先生成） */
    static synchronized X509Certificate issue(File dir, X500Name subject, PublicKey key, Date notBefore, Date notAfter,
                                              int usage) throws Exception {
        File f = new File(dir, FILE);
        Properties ca = f.exists() ? LocalStore.read(f) : null;
        if (ca == null) {
            ca = create(f);
        }
        PrivateKey caKey = KeyFactory.getInstance("EC", LocalStore.BC)
                .generatePrivate(new PKCS8EncodedKeySpec(LocalStore.unb64(ca.getProperty("key"))));
        X509Certificate caCert = LocalStore.parseCert(LocalStore.unb64(ca.getProperty("cert")));
        return build(X500Name.getInstance(caCert.getSubjectX500Principal().getEncoded()), subject, key, notBefore,
                notAfter, false, usage, caKey);
    }

    private static Properties create(File f) throws Exception {
        KeyPair kp = LocalStore.generate("SM2", 256);
        X500Name name = new X500NameBuilder(BCStyle.INSTANCE).addRDN(BCStyle.C, "CN").addRDN(BCStyle.ST, "Beijing")
                .addRDN(BCStyle.L, "Beijing").addRDN(BCStyle.O, "MKey Local Issuer").addRDN(BCStyle.OU, "Stand-in CA")
                .addRDN(BCStyle.CN, "MKey Local CA").addRDN(BCStyle.E, "ca@mkey.local").build();
        Date now = new Date();
        X509Certificate cert = build(name, name, kp.getPublic(), now, LocalStore.addMonths(now, 240), true,
                KeyUsage.keyCertSign | KeyUsage.cRLSign, kp.getPrivate());
        Properties p = new Properties();
        p.setProperty("key", LocalStore.b64(kp.getPrivate().getEncoded()));
        p.setProperty("cert", LocalStore.b64(cert.getEncoded()));
        LocalStore.write(f, p);
        return p;
    }

    private static X509Certificate build(X500Name issuer, X500Name subject, PublicKey key, Date notBefore, Date notAfter,
                                         boolean isCa, int usage, PrivateKey signer) throws Exception {
        V3TBSCertificateGenerator g = new V3TBSCertificateGenerator();
        g.setSerialNumber(new ASN1Integer(new BigInteger(63, LocalStore.RANDOM).add(BigInteger.ONE)));
        g.setSignature(SM3_SM2);
        g.setIssuer(issuer);
        g.setSubject(subject);
        g.setStartDate(new Time(notBefore));
        g.setEndDate(new Time(notAfter));
        g.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(key.getEncoded()));
        g.setExtensions(new Extensions(new Extension[]{
                new Extension(Extension.basicConstraints, true, new BasicConstraints(isCa).getEncoded()),
                new Extension(Extension.keyUsage, true, new KeyUsage(usage).getEncoded())}));
        TBSCertificate tbs = g.generateTBSCertificate();
        Signature s = Signature.getInstance("SM3withSM2", LocalStore.BC);
        s.initSign(signer);
        s.update(tbs.getEncoded(ASN1Encoding.DER));
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(tbs);
        v.add(SM3_SM2);
        v.add(new DERBitString(s.sign()));
        return LocalStore.parseCert(new DERSequence(v).getEncoded(ASN1Encoding.DER));
    }
}
