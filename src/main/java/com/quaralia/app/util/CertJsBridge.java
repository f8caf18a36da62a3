/*
 * Exposes certificate, signing and asymmetric-cipher operations to a web page. Each public method
 * reads its arguments from the JSON params given to the constructor, calls an SDK object kept in
 * static SofHolder fields and answers through the Callback. The init methods must run first
 * because the others use what they store: initCertOperator fills certOperWithPin, initSignature
 * fills signatureWithPin and initAsymmetric fills sofHelper, each obtained from
 * SofHolder.mKeyWithPin. Apply, reapply, update and delay calls register the callback with
 * MainActivity and send no reply of their own once the SDK request starts; the other methods reply
 * directly. A PIN can be cached in encrypted form in SofHolder.sessionValue and read back later.
 */
package com.quaralia.app.util;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.renlelio.mkey.sof.certoper.CertOperWithPin;
import com.renlelio.mkey.sof.cipher.AsymmetricCipher;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.entity.SignResultVo;
import com.renlelio.mkey.sof.entity.User;
import com.renlelio.mkey.sof.entity.UserCert;
import com.renlelio.mkey.sof.signature.SignatureWithPin;
import com.quaralia.app.mobileshield.utils.CompressUtil;
import com.quaralia.app.view.MainActivity;
import com.quaralia.core.application.AppManager;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.util.common.ParamUtil;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.core.util.security.SecurityCipher;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.view.EJSPageView;
import com.quaralia.sm.Sm3Util;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 证书相关的 JS 桥梁接口
 */
public class CertJsBridge {
    private EJSPageView hostView;
    private WebView webView;
    /**
     * Holds the page's arguments for a single call, and each method reads only its own keys.
     * optString yields "" for a missing key, which is why the checks below compare against ""
     * instead of null.
     */
    private JSONObject params;
    /**
     * Carries the reply for each call: success with an optional JsonObject, a failure message, or
     * apply(0, desc, map) with the SDK result code under "code".
     */
    private final Callback callback;
    /**
     * cachePin gives this key to SecurityCipher to encrypt the PIN and getCachedPin gives it again
     * to decrypt. Both must use the same value for a cached PIN to read back.
     */
    private String pinCipherKey = "YOUR_PIN_CIPHER_KEY";

    /**
     * Nothing is validated here. A bad or missing key surfaces only when the called method reads
     * or parses it.
     */
    public CertJsBridge(EJSPageView hostView, WebView webView, JSONObject params, Callback callback) {
        this.hostView = hostView;
        this.webView = webView;
        this.params = params;
        this.callback = callback;
    }

    /**
     * 初始化证书操作类
     */
    public void initCertOperator() {
        String certApplyNO = params.optString("certApplyNO");
        String userCN = params.optString("userCN");
        String algorithm = params.optString("algorithm");
        String algKeyLen = params.optString("algKeyLen");
        String isDouble = params.optString("isDouble");
        int algKeyLenInt = 0;
        boolean isDoubleBoolean = false;
        try {
            // algKeyLen must be an integer string. With "" or "abc" the call fails here and
            // returns before SofHolder is touched, so any earlier certOperWithPin stays in place.
            algKeyLenInt = Integer.parseInt(algKeyLen);
        } catch (Exception e) {
            e.printStackTrace();
            callback.applyFail("algKeyLen数据格式错误！");
            return;
        }
        // Only the exact string "1" selects true; "true", "01" and "" all give false.
        isDoubleBoolean = "1".equals(isDouble);
        // The old operator is dropped first. If getCertOperInstance returns null, every later
        // method that uses certOperWithPin sees null rather than the previous instance.
        SofHolder.certOperWithPin = null;
        SofHolder.certOperWithPin = SofHolder.mKeyWithPin.setContext(webView.getContext())
                .getCertOperInstance(certApplyNO, userCN, algorithm, algKeyLenInt, isDoubleBoolean);
        // The SDK's last error description and code are logged on every path, including success.
        Log.i("getLastError", SofHolder.mKeyWithPin.getLastError().getResultDesc() + SofHolder.mKeyWithPin
                .getLastError().getResultCode());
        if (null != SofHolder.certOperWithPin) {
            callback.applySuccess();
        } else {
            callback.applyFail("证书操作类实例初始化失败");
            Log.i("MobileshieldSDKUtil", "证书操作类实例初始化失败");
        }

    }

    /**
     * 初始化签名类
     */
    public void initSignature() {
        String certApplyNO = params.optString("certApplyNO");
        String userCN = params.optString("userCN");
        String algorithm = params.optString("algorithm");
        String signAlg = params.optString("signAlg");

        // Unlike initCertOperator, the stored instance is replaced only on success. A failed call
        // leaves any earlier signatureWithPin in place for signData and signDataByP7.
        SignatureWithPin signature = SofHolder.mKeyWithPin.setContext(webView.getContext()).getSignatureInstance
                (certApplyNO, userCN, algorithm, signAlg);
        if (null != signature) {
            callback.applySuccess();
            SofHolder.signatureWithPin = signature;
        } else {
            callback.applyFail("获取签名类实例失败");
            Log.i("MobileshieldSDKUtil", "获取签名类实例失败");
        }

    }

    /**
     * 初始化非对称加解密类
     */
    public void initAsymmetric() {
        String certApplyNO = params.optString("certApplyNO");
        String userCN = params.optString("userCN");
        String algorithm = params.optString("algorithm");

        // encryptData, decryptData and decryptCheck use the cipher kept in SofHolder.sofHelper. On
        // failure the earlier one is kept.
        AsymmetricCipher asymmetricCipher = SofHolder.mKeyWithPin.setContext(webView.getContext())
                .getAsymmetricInstance(certApplyNO, userCN, algorithm);
        if (null != asymmetricCipher) {
            callback.applySuccess();
            SofHolder.sofHelper = asymmetricCipher;
        } else {
            callback.applyFail("获取非对称加解密类实例失败");
        }
    }


    /**
     * 申请用户证书，用户姓名为必填项
     */
    public void applyUserCert() {
        // month is parsed before the PIN is cached. An empty or non-numeric month throws
        // NumberFormatException out of this method with nothing cached and no reply sent.
        int month = Integer.parseInt(params.optString("month"));
        String pin = params.optString("pin");

        // The PIN goes into ConfigStore under "temporarycache" before the request starts. Every
        // apply, reapply and update method writes this same key, so the last such call wins.
        ConfigStore.put("temporarycache", pin);// 临时保存pin

        String userName = params.optString("userName");
        String cardType = params.optString("cardType");
        String cardNo = params.optString("cardNo");
        String mobile = params.optString("mobile");
        String address = params.optString("address");
        String zipcode = params.optString("zipcode");
        String email = params.optString("email");
        String gender = params.optString("gender");// 性别(1:男、2:女)
        String province = params.optString("province");
        String city = params.optString("city");
        String unit = params.optString("unit");
        String country = params.optString("country");
        String org = params.optString("org");
        // parameter stays null when the key is absent and becomes "" when it is present but empty.
        // The SDK receives whichever of the two applies.
        String parameter = null;
        if (params.has("parameter")) {
            parameter = params.optString("parameter");
        }

        User usr = new User();
        // User name is the one required field. Without it the call fails and returns before the
        // callback is registered with MainActivity or the SDK is called.
        if (!TextUtils.equals(userName, "")) {
            usr.setUserName(userName);// 设置名称，必须
        } else {
            callback.applyFail("没有用户姓名");
            return;
        }
        // Single digits 1 to 6 and 9 are accepted. Because contains is a substring test, a run
        // such as "45" also passes and is parsed as 45. Any other value is skipped silently rather
        // than rejected.
        if (!TextUtils.equals(cardType, "") && "1234569".contains(cardType)) {
            usr.setCardType(Integer.parseInt(cardType));
        }
        if (!TextUtils.equals(cardNo, "")) {
            usr.setCardNo(cardNo);
        }
        if (!TextUtils.equals(mobile, "")) {
            usr.setMobile(mobile);
        }
        if (!TextUtils.equals(address, "")) {
            usr.setAddress(address);
        }
        if (!TextUtils.equals(zipcode, "")) {
            usr.setZipcode(zipcode);
        }
        if (!TextUtils.equals(email, "")) {
            usr.setEmail(email);
        }
        // Gender is set only when the value is "1", "2" or "12", the strings contains lets
        // through. Anything else leaves it unset.
        if (!TextUtils.equals(gender, "") && "12".contains(gender)) {
            usr.setGender(Integer.parseInt(gender));
        }
        if (!TextUtils.equals(province, "")) {
            usr.setProvince(province);
        }
        if (!TextUtils.equals(city, "")) {
            usr.setCity(city);
        }
        if (!TextUtils.equals(unit, "")) {
            usr.setUnit(unit);
        }
        if (!TextUtils.equals(country, "")) {
            usr.setCountry(country);
        }
        if (!TextUtils.equals(org, "")) {
            usr.setOrg(org);
        }
        // The callback is handed to MainActivity and this method sends no reply on this path. The
        // request uses MainActivity.currentActivity as its context, not the web view's.
        // certOperWithPin is used without a null check, so initCertOperator must have succeeded
        // first.
        MainActivity.setCertCallback(callback);
        SofHolder.certOperWithPin.setContext(MainActivity.currentActivity).applyUserCert(usr, pin, month, parameter);

    }

    /**
     * enterpriseCert 申请单位证书
     */
    public void applyEnterpriseCert() {
        String pin = params.optString("pin");

        // Here the PIN is cached before month is parsed. A bad month therefore throws after
        // "temporarycache" has already been overwritten.
        ConfigStore.put("temporarycache", pin);// 临时保存pin

        int commonValidDate = Integer.parseInt(params.optString("month"));
        // 单位信息
        String entName = params.optString("entName");
        String entCreditCode = params.optString("entCreditCode");
        String entRegNo = params.optString("entRegNo");
        String entOrgCode = params.optString("entOrgCode");
        String entTINNo = params.optString("entTINNo");
        String province = params.optString("province");// 省
        String city = params.optString("city");// 市
        String country = params.optString("country");// 区
        String zipCode = params.optString("zipCode");
        String email = params.optString("email");
        String fax = params.optString("fax");

        // 联系人（法人）信息
        String contactMan = params.optString("contactMan");// 法人
        String contactCardType = params.optString("contactCardType"); // 证件类型
        String contactCardNo = params.optString("contactCardNo");
        String contactGender = params.optString("contactGender");// 性别
        String contactEmail = params.optString("contactEmail");
        String contactMoblie = params.optString("contactMoblie");
        String contactAddress = params.optString("contactAddress");
        String contactZipCode = params.optString("contactZipCode");
        String contactProvince = params.optString("contactProvince");
        String contactCity = params.optString("contactCity");
        String contactUnit = params.optString("contactUnit");
        String contactOrg = params.optString("contactOrg");

        // As in applyUserCert, parameter is null only when the key is missing entirely.
        String parameter = null;
        if (params.has("parameter")) {
            parameter = params.optString("parameter");
        }
        // Every enterprise field is optional: empty strings are skipped, so unset values rather
        // than "" reach the SDK. No name check is done here, unlike the user certificate path.
        Enterprise orgTmp = new Enterprise();
        // contactCardType and contactGender are parsed with no range check and no catch. A
        // non-numeric value throws NumberFormatException out of the method before the callback is
        // registered.
        if (!"".equals(contactCardType)) {
            orgTmp.setContactCardType(Integer.parseInt(contactCardType));
        }
        if (!"".equals(contactGender)) {
            orgTmp.setContactGender(Integer.parseInt(contactGender));
        }
        if (!"".equals(city)) {
            orgTmp.setCity(city);
        }
        if (!"".equals(contactAddress)) {
            orgTmp.setContactAddress(contactAddress);
        }
        if (!"".equals(contactCardNo)) {
            orgTmp.setContactCardNo(contactCardNo);
        }
        if (!"".equals(contactCity)) {
            orgTmp.setContactCity(contactCity);
        }
        if (!"".equals(contactEmail)) {
            orgTmp.setContactEmail(contactEmail);
        }
        if (!"".equals(contactMan)) {
            orgTmp.setContactMan(contactMan);
        }
        if (!"".equals(contactMoblie)) {
            orgTmp.setContactMoblie(contactMoblie);
        }
        if (!"".equals(contactOrg)) {
            orgTmp.setContactOrg(contactOrg);
        }
        if (!"".equals(contactProvince)) {
            orgTmp.setContactProvince(contactProvince);
        }
        if (!"".equals(contactUnit)) {
            orgTmp.setContactUnit(contactUnit);
        }
        if (!"".equals(contactZipCode)) {
            orgTmp.setContactZipCode(contactZipCode);
        }
        if (!"".equals(country)) {
            orgTmp.setCountry(country);
        }
        if (!"".equals(email)) {
            orgTmp.setEmail(email);
        }
        if (!"".equals(entCreditCode)) {
            orgTmp.setEntCreditCode(entCreditCode);
        }
        if (!"".equals(entName)) {
            orgTmp.setEntName(entName);
        }
        if (!"".equals(entOrgCode)) {
            orgTmp.setEntOrgCode(entOrgCode);
        }
        if (!"".equals(entRegNo)) {
            orgTmp.setEntRegNo(entRegNo);
        }
        if (!"".equals(entTINNo)) {
            orgTmp.setEntTINNo(entTINNo);
        }
        if (!"".equals(fax)) {
            orgTmp.setFax(fax);
        }
        if (!"".equals(province)) {
            orgTmp.setProvince(province);
        }
        if (!"".equals(zipCode)) {
            orgTmp.setZipCode(zipCode);
        }
        MainActivity.setCertCallback(callback);
        SofHolder.certOperWithPin.setContext(MainActivity.currentActivity).applyEnterpriseCert(orgTmp, pin,
                commonValidDate, parameter);
    }

    /**
     * exportUserCert 导出证书(签名)
     */
    public void exportUserCert() {
        // The signing certificate is read from certOperWithPin, so initCertOperator must have
        // succeeded. The exported value goes into the reply unchanged under "Cert".
        String certB64 = SofHolder.certOperWithPin.setContext(webView.getContext()).exportUserCert();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("Cert", certB64);
        callback.applySuccess(jsonObject);
    }

    /**
     * exportExChangeUserCert 导出证书(加密)
     */
    public void exportExChangeUserCert() {
        // The reply has the same shape and key "Cert" as exportUserCert but comes from
        // exportExChangeUserCert. The page must track which of the two calls it made.
        String certB64 = SofHolder.certOperWithPin.setContext(webView.getContext()).exportExChangeUserCert();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("Cert", certB64);
        callback.applySuccess(jsonObject);
    }

    /**
     * updateCert 更新证书
     */
    public void updateCert() {
        String pin = params.optString("pin");

        ConfigStore.put("temporarycache", pin);// 临时保存pin

        // month goes through ParamUtil.parseInt here, not the Integer.parseInt used by the apply
        // and delay methods.
        int month = ParamUtil.parseInt(params.optString("month"));
        String parameter = null;
        if (params.has("parameter")) {
            parameter = params.optString("parameter");
        }
        MainActivity.setCertCallback(callback);
        // As with the apply methods, this method sends no reply; the callback was registered with
        // MainActivity just before.
        SofHolder.certOperWithPin.setContext(MainActivity.currentActivity).updateCert(pin, month, parameter);
    }

    /**
     * getCertInfo 获取指定属性
     */
    public void getCertInfo() {
        // 获取证书中的属性信息
        JsonObject jsonObject = new JsonObject();
        // The SDK is queried by position: entry i is read with getCertInfo(i + 1). So "version"
        // uses 1, "subject_CN" uses 2 and "subject_Email" uses 19. The "" entry holds position 17
        // so "subject_L" stays at 18. Removing or reordering any entry moves every later property
        // onto a different number.
        String[] items = {"version",// 证书版本
                "subject_CN",// 使用者名称
                "serial", // 证书序列号
                "issuer_C",// 签发者国家代码
                "issuer_O",// 签发者组织
                "issuer_OU",// 签发者部门
                "issuer_ST",// 签发者省
                "issuer_CN",// 签发者名称
                "issuer_L",// 签发者城市
                "issuer_Email",// 签发者的E_mail地址
                "notBeforeTime",// 证书起始时间
                "notAfterTime",// 证书截止时间
                "subject_C",// 使用者国家代码
                "subject_O",// 使用者组织
                "subject_OU",// 使用者部门
                "subject_ST",// 使用者省
                "",// 暂无
                "subject_L",// 使用者城市
                "subject_Email"// 使用者的E_mail地址
        };
        for (int i = 0; i < items.length; i++) {
            // The reply therefore also carries a property named "" holding whatever
            // getCertInfo(17) returns. setContext is called again on each of the 19 iterations.
            jsonObject.addProperty(items[i], SofHolder.certOperWithPin.setContext(webView.getContext()).getCertInfo
                    (i + 1));
        }
        callback.applySuccess(jsonObject);
    }

    /**
     * signData 签名
     */
    public void signData() {
        String inputData = params.optString("inputData");
        String pin = params.optString("pin");

        SignResultVo vo = null;
        try {
            // inputData is Base64 text, and the decoded bytes are what get signed.
            byte[] decoded = Base64.decode(inputData, Base64.NO_WRAP);
            vo = SofHolder.signatureWithPin.setContext(webView.getContext()).signDataWithByte(decoded, pin);
        } catch (Exception e) {
            callback.applyFail("ERROR BASE64");
            return;
        }
        // A result code of 0 means success. Any other code is returned through apply with the SDK
        // description and the int code converted to a string under "code".
        if (vo.getResultCode() == 0) {
            // 签名成功
            String signData = vo.getSignData();
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("signData", signData);
            callback.applySuccess(jsonObject);

        } else {
            Map<String, String> map = new HashMap<>();
            map.put("code", vo.getResultCode() + "");
            callback.apply(0, vo.getResultDesc(), map);// 签名失败
            return;
        }
        // The success reply has already been sent by this point. The remaining steps only verify
        // the new signature against the exported signing certificate and log the result. They are
        // skipped when certOperWithPin is null, and they pass the original Base64 inputData, not
        // the decoded bytes.
        if (SofHolder.certOperWithPin == null) {
            return;
        }
        boolean verifySignData = SofHolder.signatureWithPin.setContext(webView.getContext()).verifySignedData(vo
                .getSignData(), inputData, SofHolder.certOperWithPin.setContext(webView.getContext())
                .exportUserCert());
        Log.i("verifySignedData", "验签结果：" + verifySignData);

    }

    /**
     * signDataByP7 P7签名 参数：inputData：Base64编码的待签名数据 pin：证书pin码
     */
    public void signDataByP7() {
        String inputData = params.optString("inputData");
        String pin = params.optString("pin");
        String signData;

        try {
            byte[] decoded = Base64.decode(inputData, Base64.NO_WRAP);
            // A P7 signature comes back as a string. TextUtils.isEmpty treats both null and "" as
            // failure, for example a wrong PIN.
            signData = SofHolder.signatureWithPin.setContext(webView.getContext()).signDataByP7WithByte(decoded, pin);
        } catch (Exception e) {
            callback.applyFail("ERROR BASE64");
            return;
        }
        if (TextUtils.isEmpty(signData)) {// 签名失败（如PIN错误）
            // No result object comes back on this path, so the code and description are read from
            // mKeyWithPin's last error.
            ResultVo lastError = SofHolder.mKeyWithPin.getLastError();
            Map<String, String> map = new HashMap<>();
            map.put("code", lastError.getResultCode() + "");
            callback.apply(0, lastError.getResultDesc(), map);
            return;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("signData", signData);
        callback.applySuccess(jsonObject);
    }

    /**
     * encryptData 加密
     */
    public void encryptData() {
        String inputData = params.optString("inputData");
        String cert = params.optString("cert");

        // No exception handling here: cert and inputData go to the SDK exactly as received. An
        // empty or null result is treated as failure and answered with mKeyWithPin's last error.
        String encData = SofHolder.sofHelper.setContext(webView.getContext()).encrypt(cert, inputData);
        if (TextUtils.isEmpty(encData)) {// 证书或数据错误
            ResultVo lastError = SofHolder.mKeyWithPin.getLastError();
            Map<String, String> map = new HashMap<>();
            map.put("code", lastError.getResultCode() + "");
            callback.apply(0, lastError.getResultDesc(), map);
            return;
        }
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("encData", encData);
        callback.applySuccess(jsonObject);

    }

    /**
     * decryptData 解密
     */
    public void decryptData() {
        String encData = params.optString("encData");
        String pin = params.optString("pin");

        String outData;
        try {
            // Any exception from decrypt is reported as "ERROR BASE64" and its stack trace
            // printed. A null or empty plaintext instead falls through to the last-error reply
            // below.
            outData = SofHolder.sofHelper.setContext(webView.getContext()).decrypt(encData, pin);
        } catch (Exception e) {
            callback.applyFail("ERROR BASE64");
            e.printStackTrace();
            return;
        }
        if (outData != null && !"".equals(outData)) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("outData", outData);
            Log.i("priKeyDecrypt", "priKeyDecrypt success");
            callback.applySuccess(jsonObject);

        } else {
            // Here the last error is read after setContext on the web view's context, while
            // signDataByP7 and encryptData read it without setting a context.
            ResultVo lastError = SofHolder.mKeyWithPin.setContext(webView.getContext()).getLastError();
            Map<String, String> map = new HashMap<>();
            map.put("code", lastError.getResultCode() + "");
            callback.apply(0, lastError.getResultDesc(), map);

        }

    }

    /**
     * decryptCheck 后台解密校验方法
     */
    public void decryptCheck() {
        String encData = params.optString("encData");
        String pin = params.optString("pin");

        // This only confirms that decryption works: the plaintext is never sent back, and success
        // replies msg "true" with an empty code. Unlike decryptData, an exception from decrypt is
        // not caught here.
        String outData = SofHolder.sofHelper.setContext(webView.getContext()).decrypt(encData, pin);
        JsonObject jsonObject = new JsonObject();
        if (outData != null && !"".equals(outData)) {
            jsonObject.addProperty("msg", "true");
            jsonObject.addProperty("code", "");
            callback.applySuccess(jsonObject);

        } else {
            ResultVo lastError = SofHolder.mKeyWithPin.setContext(webView.getContext()).getLastError();
            jsonObject.addProperty("msg", lastError.getResultDesc());
            Map<String, String> map = new HashMap<>();
            map.put("code", lastError.getResultCode() + "");
            // The failure reply goes through apply with the SDK's code and description, the same
            // as the other last-error replies.
            callback.apply(0, lastError.getResultDesc(), map);
        }
    }

    /**
     * delayCert 证书延期
     */
    public void delayCert() {
        String month = params.optString("month");
        // parameter is read with plain optString, so when the key is absent the SDK gets "" rather
        // than the null the apply methods pass.
        String parameter = params.optString("parameter");

        // An empty or non-numeric month throws NumberFormatException here, before the callback is
        // registered, so no reply is sent.
        int intMonth = Integer.parseInt(month);
        MainActivity.setCertCallback(callback);
        SofHolder.certOperWithPin.setContext(MainActivity.currentActivity).delayCert(intMonth, parameter);
    }

    /**
     * 缓存加密后的pin码，isCache不为"1"时清除缓存
     */
    public void cachePin() {
        String pin = params.optString("pin");
        String isCache = params.optString("isCache");

        Log.i("CertUitl.pin", "isCache" + isCache);
        // Only "1" caches the PIN. Any other value, including a missing isCache, clears the cache
        // and still replies success.
        if ("1".equals(isCache)) {
            if ("".equals(pin)) {
                callback.applyFail("缺少pin码");
            } else {
                // The encrypted PIN is stored on SofHolder, not on this bridge, so it outlives
                // this instance and later bridges see it until it is cleared or replaced.
                SofHolder.sessionValue = SecurityCipher.encrypt(pinCipherKey, params.optString("pin"));
                callback.applySuccess();
            }
        } else {
            SofHolder.sessionValue = "";
            callback.applySuccess();
        }
    }

    /**
     * 获取缓存的pin码
     */
    public void getCachedPin() {
        // A value that was never set is normalized to "", so never-cached and cleared both produce
        // the not-cached reply.
        if (SofHolder.sessionValue == null) {
            SofHolder.sessionValue = "";
        }
        String pin = SofHolder.sessionValue;
        // Reply shape: pin "" with isCache "0" when nothing is cached, otherwise the decrypted PIN
        // with isCache "1".
        if ("".equals(pin)) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("pin", "");
            jsonObject.addProperty("isCache", "0");
            callback.applySuccess(jsonObject);
        } else {
            pin = SecurityCipher.decrypt(pinCipherKey, pin);
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("pin", pin);
            jsonObject.addProperty("isCache", "1");
            callback.applySuccess(jsonObject);
        }
    }

    /**
     * 获取用户证书序列号列表（以逗号分隔）
     */
    public void getUserCertSerials() {
        UserCert userList = SofHolder.mKeyWithPin.setContext(webView.getContext()).getUserList();
        if (null != userList) {
            String serialStr = "";
            // Each serial is followed by a comma, so the result keeps a trailing one. Serials A1
            // and B2 give "A1,B2,", and an empty list gives "".
            for (int j = 0; j < userList.getCertList().size(); j++) {
                serialStr += userList.getCertList().get(j).getSerial() + ",";
            }
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("data", serialStr);
            callback.applySuccess(jsonObject);
        } else {
            // A null list also replies success with data "", so the page cannot tell an SDK
            // failure from having no certificates; only the log shows the difference.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("data", "");
            callback.applySuccess(jsonObject);
            Log.i("MobileshieldSDKUtil", "获取获取用户证书列表失败");
        }
    }

    /**
     * 获取用户证书信息列表(证书列表中的属性)
     */
    public void getUserCertListJson() {
        UserCert userCert = SofHolder.mKeyWithPin.setContext(webView.getContext()).getUserList();
        if (userCert != null) {
            JsonObject jsonObject = new JsonObject();
            // data holds the Gson JSON text of the certificate list as a string value, so the page
            // has to parse it a second time. A null list gets a success reply with "", as in
            // getUserCertSerials.
            jsonObject.addProperty("data", new Gson().toJson(userCert.getCertList()));
            callback.applySuccess(jsonObject);
        } else {

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("data", "");
            callback.applySuccess(jsonObject);
            Log.i("MobileshieldSDKUtil", "获取获取用户证书列表失败");
        }
    }

    /**
     * 修改PIN码
     */
    public void modifyPin() {
        String oldPin = params.optString("oldPin");// 原pin
        String newPin = params.optString("newPin");// 新pin

        // The SDK result is converted with Boolean.valueOf. Anything is stored only when that
        // conversion gives true.
        if (Boolean.valueOf(SofHolder.mKeyWithPin.setContext(webView.getContext()).modifyPIN(oldPin, newPin))) {
            // For a new PIN of exactly six characters, Sm3Util.hash of it with the user's userguid
            // is saved under "encPIN_" plus that userguid. A PIN of any other length still changes
            // in the SDK, but the stored hash is left as it was.
            if (!TextUtils.isEmpty(newPin) && newPin.length() == 6) {
                String newEncPin = Sm3Util.hash(newPin, UserSession.getInstance().getUserInfo().optString("userguid"));// 按用户加盐
                ConfigStore.put("encPIN_" + UserSession.getInstance().getUserInfo().optString("userguid"),
                        newEncPin);
            }
            callback.applySuccess();
            // This call runs after the success reply has been sent.
            CompressUtil.saveDataToExt(AppManager.getContext());// 保存数据到外部存储
        } else {
            ResultVo lastError = SofHolder.mKeyWithPin.setContext(webView.getContext()).getLastError();
            Map<String, String> map = new HashMap<>();
            map.put("code", lastError.getResultCode() + "");
            callback.apply(0, lastError.getResultDesc(), map);
        }
    }

    /**
     * enterpriseCert 证书撤销-重新申请单位证书
     */
    public void reApplyEnterpriseCert() {
        String pin = params.optString("pin");

        ConfigStore.put("temporarycache", pin);// 临时保存pin

        // 重新申请信息
        String oldCertSN = params.optString("certSerial");
        // 单位信息
        String entName = params.optString("entName");
        String entCreditCode = params.optString("entCreditCode");
        String entRegNo = params.optString("entRegNo");
        String entOrgCode = params.optString("entOrgCode");
        String entTINNo = params.optString("entTINNo");
        String province = params.optString("province");// 省
        String city = params.optString("city");// 市
        String country = params.optString("country");// 区
        String zipCode = params.optString("zipCode");
        String email = params.optString("email");
        String fax = params.optString("fax");

        // 联系人（法人）信息
        String contactMan = params.optString("contactMan");// 法人
        String contactCardType = params.optString("contactCardType"); // 证件类型
        String contactCardNo = params.optString("contactCardNo");
        String contactGender = params.optString("contactGender");// 性别
        String contactEmail = params.optString("contactEmail");
        String contactMoblie = params.optString("contactMoblie");
        String contactAddress = params.optString("contactAddress");
        String contactZipCode = params.optString("contactZipCode");
        String contactProvince = params.optString("contactProvince");
        String contactCity = params.optString("contactCity");
        String contactUnit = params.optString("contactUnit");
        String contactOrg = params.optString("contactOrg");

        String parameter = null;
        if (params.has("parameter")) {
            parameter = params.optString("parameter");
        }
        Enterprise orgTmp = new Enterprise();
        // The same unguarded integer parsing as in applyEnterpriseCert applies, so a non-numeric
        // card type or gender throws before the callback is registered.
        if (!"".equals(contactCardType)) {
            orgTmp.setContactCardType(Integer.parseInt(contactCardType));
        }
        if (!"".equals(contactGender)) {
            orgTmp.setContactGender(Integer.parseInt(contactGender));
        }
        if (!"".equals(city)) {
            orgTmp.setCity(city);
        }
        if (!"".equals(contactAddress)) {
            orgTmp.setContactAddress(contactAddress);
        }
        if (!"".equals(contactCardNo)) {
            orgTmp.setContactCardNo(contactCardNo);
        }
        if (!"".equals(contactCity)) {
            orgTmp.setContactCity(contactCity);
        }
        if (!"".equals(contactEmail)) {
            orgTmp.setContactEmail(contactEmail);
        }
        if (!"".equals(contactMan)) {
            orgTmp.setContactMan(contactMan);
        }
        if (!"".equals(contactMoblie)) {
            orgTmp.setContactMoblie(contactMoblie);
        }
        if (!"".equals(contactOrg)) {
            orgTmp.setContactOrg(contactOrg);
        }
        if (!"".equals(contactProvince)) {
            orgTmp.setContactProvince(contactProvince);
        }
        if (!"".equals(contactUnit)) {
            orgTmp.setContactUnit(contactUnit);
        }
        if (!"".equals(contactZipCode)) {
            orgTmp.setContactZipCode(contactZipCode);
        }
        if (!"".equals(country)) {
            orgTmp.setCountry(country);
        }
        if (!"".equals(email)) {
            orgTmp.setEmail(email);
        }
        if (!"".equals(entCreditCode)) {
            orgTmp.setEntCreditCode(entCreditCode);
        }
        if (!"".equals(entName)) {
            orgTmp.setEntName(entName);
        }
        if (!"".equals(entOrgCode)) {
            orgTmp.setEntOrgCode(entOrgCode);
        }
        if (!"".equals(entRegNo)) {
            orgTmp.setEntRegNo(entRegNo);
        }
        if (!"".equals(entTINNo)) {
            orgTmp.setEntTINNo(entTINNo);
        }
        if (!"".equals(fax)) {
            orgTmp.setFax(fax);
        }
        if (!"".equals(province)) {
            orgTmp.setProvince(province);
        }
        if (!"".equals(zipCode)) {
            orgTmp.setZipCode(zipCode);
        }
        MainActivity.setCertCallback(callback);
        // The request gets the same Enterprise object as an apply would, plus the old serial in
        // place of a validity period. No reply is sent from here.
        SofHolder.certOperWithPin.setContext(MainActivity.currentActivity).reApplyEnterpriseCert(orgTmp, pin,
                oldCertSN, parameter);
    }

    /**
     * 重新申请用户证书
     */
    public void reApplyUserCert() {
        // This builds the User and checks the name as applyUserCert does, but reads no month. The
        // old certificate's serial comes from certSerial, read before the PIN is cached.
        String oldCertSN = params.optString("certSerial");
        String pin = params.optString("pin");

        ConfigStore.put("temporarycache", pin);// 临时保存pin

        String userName = params.optString("userName");
        String cardType = params.optString("cardType");
        String cardNo = params.optString("cardNo");
        String mobile = params.optString("mobile");
        String address = params.optString("address");
        String zipcode = params.optString("zipcode");
        String email = params.optString("email");
        String gender = params.optString("gender");// 性别(1:男、2:女)
        String province = params.optString("province");
        String city = params.optString("city");
        String unit = params.optString("unit");
        String country = params.optString("country");
        String org = params.optString("org");
        String parameter = null;
        if (params.has("parameter")) {
            parameter = params.optString("parameter");
        }

        User usr = new User();
        if (!TextUtils.equals(userName, "")) {
            usr.setUserName(userName);// 设置名称，必须
        } else {
            // A missing user name fails here after "temporarycache" has already been overwritten.
            // In applyUserCert the same failure happens after the month parse.
            callback.applyFail("没有用户姓名");
            return;
        }
        if (!TextUtils.equals(cardType, "") && "1234569".contains(cardType)) {
            usr.setCardType(Integer.parseInt(cardType));
        }
        if (!TextUtils.equals(cardNo, "")) {
            usr.setCardNo(cardNo);
        }
        if (!TextUtils.equals(mobile, "")) {
            usr.setMobile(mobile);
        }
        if (!TextUtils.equals(address, "")) {
            usr.setAddress(address);
        }
        if (!TextUtils.equals(zipcode, "")) {
            usr.setZipcode(zipcode);
        }
        if (!TextUtils.equals(email, "")) {
            usr.setEmail(email);
        }
        if (!TextUtils.equals(gender, "") && "12".contains(gender)) {
            usr.setGender(Integer.parseInt(gender));
        }
        if (!TextUtils.equals(province, "")) {
            usr.setProvince(province);
        }
        if (!TextUtils.equals(city, "")) {
            usr.setCity(city);
        }
        if (!TextUtils.equals(unit, "")) {
            usr.setUnit(unit);
        }
        if (!TextUtils.equals(country, "")) {
            usr.setCountry(country);
        }
        if (!TextUtils.equals(org, "")) {
            usr.setOrg(org);
        }
        MainActivity.setCertCallback(callback);
        // The callback was registered just before, and this method sends no reply on this path.
        SofHolder.certOperWithPin.setContext(MainActivity.currentActivity).reApplyUserCert(usr, pin, oldCertSN,
                parameter);
    }

    /**
     * 删除密钥
     */
    public void deleteKey() {
        // On success the data is saved to external storage before the reply, the reverse of
        // modifyPin's order. A failure replies only "失败" and carries no SDK error code.
        if (SofHolder.mKeyWithPin.setContext(webView.getContext()).deleteKey()) {
            CompressUtil.saveDataToExt(AppManager.getContext());
            callback.applySuccess();
        } else {
            callback.applyFail("失败");
        }
    }

}
