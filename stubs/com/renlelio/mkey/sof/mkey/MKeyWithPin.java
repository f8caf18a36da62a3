// Stands in for the vendor's mkey certificate SDK (com.renlelio.mkey.sof), which is not served.
// Entry object: initialize for a user, then hand out the operator instances for one certificate container
// (certApplyNO); list, re-PIN and delete the user's containers. Errors are read with getLastError().
package com.renlelio.mkey.sof.mkey;

import android.content.Context;

import com.renlelio.mkey.sof.c.LocalStore;
import com.renlelio.mkey.sof.c.i;
import com.renlelio.mkey.sof.certoper.CertOperWithPin;
import com.renlelio.mkey.sof.cipher.AsymmetricCipher;
import com.renlelio.mkey.sof.entity.CertInfo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.UserCert;
import com.renlelio.mkey.sof.interfaces.InitializeCallBack;
import com.renlelio.mkey.sof.signature.SignatureWithPin;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Keeps the initialized user and the certApplyNO of the last successful get*Instance call, and
 * records outcomes through LocalStore.set for getLastError to read. initialize must come first: it
 * sets the user only when userName and sign are non-empty, and hands the result to the context if
 * that context implements InitializeCallBack. Each get*Instance call returns null when check or
 * its algorithm test fails, and deleteKey removes only that last container. modifyPIN repins every
 * container before saving any, so a failed repin saves nothing.
 */
public class MKeyWithPin {
    private Context context;
    private String user;            // 初始化成功的用户
    private String currentApplyNo;  // 最近取得实例的证书申请号，deleteKey 删除它

    public MKeyWithPin setContext(Context context) {
        this.context = context;
        return this;
    }

    /** 初始化（原SDK向服务端校验业务签名），结果在主线程回调 InitializeCallBack */
    public void initialize(String userName, String businessNo, String sign) {
        final ResultVo vo;
        if (isEmpty(userName) || isEmpty(sign)) {
            vo = LocalStore.set(i.SAR_INVALIDPARAMERR, "初始化参数错误");
        } else {
            user = userName;
            vo = LocalStore.set(i.SAR_OK, null);
        }
        final Context ctx = context;
        LocalStore.post(() -> {
            if (ctx instanceof InitializeCallBack) {
                ((InitializeCallBack) ctx).initializeCallBack(vo);
            }
        });
    }

    public CertOperWithPin getCertOperInstance(String certApplyNO, String userCN, String algorithm, int algKeyLen,
                                               boolean isDouble) {
        String alg = LocalStore.algOf(algorithm);
        if (!check(certApplyNO, alg)) {
            return null;
        }
        if (!LocalStore.lenOk(alg, algKeyLen)) {
            LocalStore.set(i.SAR_INVALIDPARAMERR, "不支持的密钥长度：" + algKeyLen);
            return null;
        }
        currentApplyNo = certApplyNO;
        return new CertOperWithPin(context, user, certApplyNO, userCN, alg, algKeyLen, isDouble);
    }

    public SignatureWithPin getSignatureInstance(String certApplyNO, String userCN, String algorithm, String signAlg) {
        String alg = LocalStore.algOf(algorithm);
        if (!check(certApplyNO, alg)) {
            return null;
        }
        if (LocalStore.sigAlgOf(alg, signAlg) == null) {
            LocalStore.set(i.SAR_INVALIDPARAMERR, "不支持的签名算法：" + signAlg);
            return null;
        }
        currentApplyNo = certApplyNO;
        return new SignatureWithPin(context, user, certApplyNO, signAlg);
    }

    public AsymmetricCipher getAsymmetricInstance(String certApplyNO, String userCN, String algorithm) {
        if (!check(certApplyNO, LocalStore.algOf(algorithm))) {
            return null;
        }
        currentApplyNo = certApplyNO;
        return new AsymmetricCipher(context, user, certApplyNO);
    }

    private boolean check(String certApplyNO, String alg) {
        if (user == null) {
            LocalStore.set(i.SAR_NOTINITIALIZEERR, null);
            return false;
        }
        if (isEmpty(certApplyNO) || alg == null) {
            LocalStore.set(i.SAR_INVALIDPARAMERR, "证书申请号或算法错误");
            return false;
        }
        LocalStore.set(i.SAR_OK, null);
        return true;
    }

    public ResultVo getLastError() {
        return LocalStore.lastError();
    }

    /** 本用户的证书列表；未初始化时为 null */
    public UserCert getUserList() {
        if (user == null) {
            LocalStore.set(i.SAR_NOTINITIALIZEERR, null);
            return null;
        }
        List<CertInfo> list = new ArrayList<>();
        for (Properties p : LocalStore.list(context.getFilesDir(), user)) {
            try {
                list.add(LocalStore.info(p));
            } catch (Exception e) {
                LocalStore.set(i.SAR_FAIL, "证书读取失败：" + e);
            }
        }
        return new UserCert(list);
    }

    /** 以新PIN重新加密本用户全部私钥；旧PIN对任一证书不符时不作改动 */
    public boolean modifyPIN(String oldPin, String newPin) {
        if (user == null) {
            LocalStore.set(i.SAR_NOTINITIALIZEERR, null);
            return false;
        }
        if (!LocalStore.pinOk(newPin)) {
            LocalStore.set(i.SAR_PIN_LEN_RANGE, null);
            return false;
        }
        List<Properties> all = LocalStore.list(context.getFilesDir(), user);
        if (all.isEmpty()) {
            LocalStore.set(i.SAR_CERTNOTFOUNTERR, null);
            return false;
        }
        try {
            for (Properties p : all) {
                if (!LocalStore.repin(p, oldPin, newPin)) {
                    return false;
                }
            }
            for (Properties p : all) {
                LocalStore.save(context.getFilesDir(), user, p);
            }
        } catch (Exception e) {
            LocalStore.set(i.SAR_FAIL, "修改PIN失败：" + e);
            return false;
        }
        LocalStore.set(i.SAR_OK, null);
        return true;
    }

    /** 删除最近取得实例的证书容器（密钥与证书） */
    public boolean deleteKey() {
        if (user == null || currentApplyNo == null) {
            LocalStore.set(i.SAR_NOTINITIALIZEERR, "未初始化或未取得证书实例");
            return false;
        }
        if (!LocalStore.delete(context.getFilesDir(), user, currentApplyNo)) {
            LocalStore.set(i.SAR_CERTNOTFOUNTERR, null);
            return false;
        }
        LocalStore.set(i.SAR_OK, null);
        return true;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
