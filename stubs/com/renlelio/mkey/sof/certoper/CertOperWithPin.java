// Stands in for the vendor's mkey certificate SDK (com.renlelio.mkey.sof), which is not served.
// Certificate operations on one container: apply / re-apply / update / delay (the local issuer signs; results go
// on the main thread to the Context's *CallBack), export and read the certificate.
package com.renlelio.mkey.sof.certoper;

import android.content.Context;

import com.renlelio.mkey.sof.c.LocalStore;
import com.renlelio.mkey.sof.c.i;
import com.renlelio.mkey.sof.entity.ApplyCertResultVo;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.interfaces.ApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.DelayCertCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyEnterpriseCertCallBack;
import com.renlelio.mkey.sof.interfaces.ReApplyUserCertCallBack;
import com.renlelio.mkey.sof.interfaces.UpdateCertCallBack;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;

import java.io.File;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Properties;

import javax.security.auth.x500.X500Principal;

public class CertOperWithPin {
    private static final String PERSONAL = "1";
    private static final String ENTERPRISE = "2";

    private Context context;
    private final String user;
    private final String certApplyNO;
    private final String userCN;
    private final String algorithm;
    private final int algKeyLen;
    private final boolean isDouble;

    public CertOperWithPin(Context context, String user, String certApplyNO, String userCN, String algorithm,
                           int algKeyLen, boolean isDouble) {
        this.context = context;
        this.user = user;
        this.certApplyNO = certApplyNO;
        this.userCN = userCN;
        this.algorithm = algorithm;
        this.algKeyLen = algKeyLen;
        this.isDouble = isDouble;
    }

    public CertOperWithPin setContext(Context context) {
        this.context = context;
        return this;
    }

    public void applyUserCert(User usr, String pin, int month, String parameter) {
        final ApplyCertResultVo vo = issue(subject(usr), PERSONAL, pin, month, null);
        final Context ctx = context;
        LocalStore.post(() -> {
            if (ctx instanceof ApplyUserCertCallBack) {
                ((ApplyUserCertCallBack) ctx).applyUserCertCallBack(vo);
            }
        });
    }

    public void applyEnterpriseCert(Enterprise ent, String pin, int month, String parameter) {
        final ApplyCertResultVo vo = issue(subject(ent), ENTERPRISE, pin, month, null);
        final Context ctx = context;
        LocalStore.post(() -> {
            if (ctx instanceof ApplyEnterpriseCertCallBack) {
                ((ApplyEnterpriseCertCallBack) ctx).applyEnterpriseCertCallBack(vo);
            }
        });
    }

    /** 撤销原证书（序列号 oldCertSN）并重新申请，有效期截止时间沿用原证书 */
    public void reApplyUserCert(User usr, String pin, String oldCertSN, String parameter) {
        final ApplyCertResultVo vo = issue(subject(usr), PERSONAL, pin, 0, oldCertSN);
        final Context ctx = context;
        LocalStore.post(() -> {
            if (ctx instanceof ReApplyUserCertCallBack) {
                ((ReApplyUserCertCallBack) ctx).reApplyUserCertCallBack(vo);
            }
        });
    }

    public void reApplyEnterpriseCert(Enterprise ent, String pin, String oldCertSN, String parameter) {
        final ApplyCertResultVo vo = issue(subject(ent), ENTERPRISE, pin, 0, oldCertSN);
        final Context ctx = context;
        LocalStore.post(() -> {
            if (ctx instanceof ReApplyEnterpriseCertCallBack) {
                ((ReApplyEnterpriseCertCallBack) ctx).reApplyEnterpriseCertCallBack(vo);
            }
        });
    }

    /** 更新证书：校验PIN后换新密钥，新证书有效期 month 个月 */
    public void updateCert(String pin, int month, String parameter) {
        final ApplyCertResultVo vo = update(pin, month);
        final Context ctx = context;
        LocalStore.post(() -> {
            if (ctx instanceof UpdateCertCallBack) {
                ((UpdateCertCallBack) ctx).updateCertCallBack(vo);
            }
        });
    }

    /** 证书延期：原密钥重新签发，截止时间顺延 month 个月 */
    public void delayCert(int month, String parameter) {
        final ApplyCertResultVo vo = delay(month);
        final Context ctx = context;
        LocalStore.post(() -> {
            if (ctx instanceof DelayCertCallBack) {
                ((DelayCertCallBack) ctx).delayCertCallBack(vo);
            }
        });
    }

    /** 签名证书（Base64 DER），无证书时为 "" */
    public String exportUserCert() {
        Properties p = LocalStore.container(context, user, certApplyNO);
        return p == null ? "" : LocalStore.certB64(p, "sign");
    }

    /** 加密（交换）证书；单证书时即签名证书 */
    public String exportExChangeUserCert() {
        Properties p = LocalStore.container(context, user, certApplyNO);
        return p == null ? "" : LocalStore.certB64(p, "enc");
    }

    /**
     * 证书属性：1版本 2使用者CN 3序列号 4-10签发者C/O/OU/ST/CN/L/E 11起始 12截止 13-16使用者C/O/OU/ST 17无 18使用者L 19使用者E
     */
    public String getCertInfo(int type) {
        Properties p = LocalStore.container(context, user, certApplyNO);
        if (p == null) {
            return "";
        }
        try {
            X509Certificate c = LocalStore.cert(p, "sign");
            X500Principal s = c.getSubjectX500Principal();
            X500Principal is = c.getIssuerX500Principal();
            switch (type) {
                case 1: return "V" + c.getVersion();
                case 2: return LocalStore.rdn(s, BCStyle.CN);
                case 3: return LocalStore.serialOf(c);
                case 4: return LocalStore.rdn(is, BCStyle.C);
                case 5: return LocalStore.rdn(is, BCStyle.O);
                case 6: return LocalStore.rdn(is, BCStyle.OU);
                case 7: return LocalStore.rdn(is, BCStyle.ST);
                case 8: return LocalStore.rdn(is, BCStyle.CN);
                case 9: return LocalStore.rdn(is, BCStyle.L);
                case 10: return LocalStore.rdn(is, BCStyle.E);
                case 11: return LocalStore.format(c.getNotBefore());
                case 12: return LocalStore.format(c.getNotAfter());
                case 13: return LocalStore.rdn(s, BCStyle.C);
                case 14: return LocalStore.rdn(s, BCStyle.O);
                case 15: return LocalStore.rdn(s, BCStyle.OU);
                case 16: return LocalStore.rdn(s, BCStyle.ST);
                case 18: return LocalStore.rdn(s, BCStyle.L);
                case 19: return LocalStore.rdn(s, BCStyle.E);
                default: return "";
            }
        } catch (Exception e) {
            LocalStore.set(i.SAR_FAIL, "证书解析失败：" + e);
            return "";
        }
    }

    private X500Name subject(User u) {
        String cn = isEmpty(userCN) && u != null ? u.getUserName() : userCN;
        return u == null || isEmpty(cn) ? null
                : LocalStore.subject(cn, u.getOrg(), u.getUnit(), u.getProvince(), u.getCity(), u.getEmail());
    }

    private X500Name subject(Enterprise e) {
        String cn = isEmpty(userCN) && e != null ? e.getEntName() : userCN;
        return e == null || isEmpty(cn) || isEmpty(e.getEntName()) ? null
                : LocalStore.subject(cn, e.getEntName(), null, e.getProvince(), e.getCity(), e.getEmail());
    }

    /** 申请（oldCertSN 为 null）或重新申请 */
    private ApplyCertResultVo issue(X500Name subject, String type, String pin, int month, String oldCertSN) {
        if (subject == null) {
            return LocalStore.set(i.SAR_INVALIDPARAMERR, "缺少用户姓名或单位名称");
        }
        if (!LocalStore.pinOk(pin)) {
            return LocalStore.set(i.SAR_PIN_LEN_RANGE, null);
        }
        if (oldCertSN == null && month <= 0) {
            return LocalStore.set(i.SAR_INVALIDPARAMERR, "有效期错误：" + month);
        }
        File dir = context.getFilesDir();
        Properties old = LocalStore.container(context, user, certApplyNO);
        try {
            Date notAfter = LocalStore.addMonths(new Date(), oldCertSN == null ? month : 12);
            if (old != null) {
                X509Certificate oldCert = LocalStore.cert(old, "sign");
                if (oldCertSN == null) {
                    return LocalStore.set(i.SAR_FAIL, "证书已存在，请重新申请或更新证书");
                }
                if (!oldCertSN.equalsIgnoreCase(LocalStore.serialOf(oldCert))) {
                    return LocalStore.set(i.SAR_CERTNOTFOUNTERR, "原证书序列号不符");
                }
                notAfter = oldCert.getNotAfter();
            }
            LocalStore.save(dir, user, LocalStore.create(dir, certApplyNO, algorithm, algKeyLen, isDouble, type,
                    subject, notAfter, pin));
        } catch (Exception e) {
            return LocalStore.set(i.SAR_FAIL, "证书申请失败：" + e);
        }
        return LocalStore.set(i.SAR_OK, null);
    }

    private ApplyCertResultVo update(String pin, int month) {
        Properties old = LocalStore.container(context, user, certApplyNO);
        if (old == null) {
            return LocalStore.lastError();
        }
        if (month <= 0) {
            return LocalStore.set(i.SAR_INVALIDPARAMERR, "有效期错误：" + month);
        }
        if (LocalStore.open(old, "sign", pin) == null) {
            return LocalStore.lastError();
        }
        try {
            X509Certificate oldCert = LocalStore.cert(old, "sign");
            File dir = context.getFilesDir();
            LocalStore.save(dir, user, LocalStore.create(dir, certApplyNO, old.getProperty("alg"),
                    Integer.parseInt(old.getProperty("len")), "1".equals(old.getProperty("double")),
                    old.getProperty("type"), X500Name.getInstance(oldCert.getSubjectX500Principal().getEncoded()),
                    LocalStore.addMonths(new Date(), month), pin));
        } catch (Exception e) {
            return LocalStore.set(i.SAR_FAIL, "证书更新失败：" + e);
        }
        return LocalStore.set(i.SAR_OK, null);
    }

    private ApplyCertResultVo delay(int month) {
        Properties old = LocalStore.container(context, user, certApplyNO);
        if (old == null) {
            return LocalStore.lastError();
        }
        if (month <= 0) {
            return LocalStore.set(i.SAR_INVALIDPARAMERR, "延期月数错误：" + month);
        }
        try {
            LocalStore.extend(context.getFilesDir(), old, month);
            LocalStore.save(context.getFilesDir(), user, old);
        } catch (Exception e) {
            return LocalStore.set(i.SAR_FAIL, "证书延期失败：" + e);
        }
        return LocalStore.set(i.SAR_OK, null);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
