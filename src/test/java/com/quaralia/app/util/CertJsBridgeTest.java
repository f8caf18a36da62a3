/*
 * Drives the mobileshield certificate API the same way a page does. Each call is prompted into the
 * web view of the home page fragment as a bridge message, and the answer is read back from the
 * JavaScript the bridge evaluates. setUp starts the stub server and stores a logged-in session. It
 * clears the static SofHolder state, waits for the config request, grants permissions, and
 * launches MainActivity to find the EJS page. Operator instances must be created before a
 * certificate is applied. A certificate must exist before info, export, sign, encrypt, PIN or
 * delete calls succeed. Results are checked with BouncyCastle: signatures are verified, PKCS#7 is
 * parsed and certificates are decoded.
 */
package com.quaralia.app.util;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.webkit.JsPromptResult;

import com.google.gson.JsonObject;
import com.quaralia.app.mobileshield.view.BztLoginActivity;
import com.quaralia.app.model.StartModel;
import com.quaralia.app.view.MainActivity;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.file.FileUtil;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.ejs.view.EJSPageView;
import com.quaralia.stub.server.AppServer;
import com.tencent.smtt.sdk.WebView;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 证书 JS API：页面经 JS 桥调用 mobileshield 模块，证书 SDK 替身在 files 目录里做真实的密钥运算。
 */
@RunWith(RobolectricTestRunner.class)
public class CertJsBridgeTest {
    /**
     * The stored PIN digest is read back under "encPIN_" followed by this guid.
     */
    private static final String GUID = "8f6e2c1a-3b7d-4e59-a0c4-1d2e3f405001";
    /**
     * Bridge signing takes base64 input, so the sample text is encoded once here as UTF-8 base64.
     */
    private static final String DATA = b64("待签名的合同摘要");
    private AppServer server;
    private Application app;
    private EJSPageView page;
    /**
     * This counts bridge message ids, not a network port. Each call increments it first, so the
     * first call in a test uses id "1".
     */
    private int port;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppServer.start(0);
        UserSession.getInstance().setPlatformUrl(server.baseUrl());
        // 已登录的用户（登录时存下的会话）冷启动进入主界面
        UserSession.getInstance().setToken(server.issueToken("13800000000"));
        UserSession.getInstance().setUserInfo("{\"userguid\":\"" + GUID + "\",\"loginid\":\"13800000000\"}");
        UserSession.getInstance().setLoggedIn(true);
        // These statics live across tests. Clearing them keeps instances created by one test from
        // answering in the next, which the no-instance test relies on.
        SofHolder.mKeyWithPin = null;
        SofHolder.certOperWithPin = null;
        SofHolder.signatureWithPin = null;
        SofHolder.sofHelper = null;
        // A one-element array gives the anonymous callback a flag it can set.
        final boolean[] done = {false};
        // Both success and failure set the flag, so the test continues whether or not the config
        // request succeeds.
        new StartModel().requestConfig(app, new ResponseCallback() {
            public void onResponse(Object data) {
                done[0] = true;
            }

            public void onFailure(int code, String message, JsonObject errorData) {
                done[0] = true;
            }
        });
        // Waits at most 250 rounds of 20 ms, about 5 seconds. The main looper is idled each round
        // so the response callback can run.
        for (int i = 0; i < 250 && !done[0]; i++) {
            idle();
            Thread.sleep(20);
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("fromLogin", 0)).setup().get();
        idle();
        // The first EJSPageView among the fragments is taken as the home page. If there is none,
        // page stays null and every call fails.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof EJSPageView) {
                page = (EJSPageView) f;     // 首页
                break;
            }
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** 页面 prompt 一条 JS 桥消息，返回交回页面的 responseData {code, msg, result} */
    private JSONObject call(String method, String params) throws Exception {
        WebView webView = page.getEjsWebView();
        String id = String.valueOf(++port);
        shadowOf(webView).getWebChromeClient().onJsPrompt(webView, webView.getUrl(),
                "EpointJSBridge://mobileshield:" + id + "/" + method + "?" + params, "",
                new JsPromptResult(r -> { }));
        // The loop idles up to 50 times without sleeping, so an answer must arrive through
        // main-looper tasks.
        for (int i = 0; i < 50; i++) {
            idle();
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            if (js != null) {
                // The JSON between the first '(' and the last ')' of the evaluated script is
                // parsed as the bridge message.
                JSONObject message = new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')')));
                // Answers carrying another id, such as a stale one from an earlier call, are
                // skipped until this call's id shows up.
                if (id.equals(message.getString("responseId"))) {
                    return message.getJSONObject("responseData");
                }
            }
        }
        throw new AssertionError(method + " did not answer");
    }

    private JSONObject ok(String method, String params) throws Exception {
        JSONObject answer = call(method, params);
        // Code 1 means success, and the whole answer is put in the failure message to show why a
        // call was refused.
        assertEquals(method + ": " + answer, 1, answer.getInt("code"));
        return answer.getJSONObject("result");
    }

    private void instances(String applyNo) throws Exception {
        // All three operators are created for the same apply number. The first uses a 256-bit SM2
        // key pair with isDouble '1', and the second uses SM3withSM2 signing.
        ok("getCertOperInstance", "{certApplyNO:'" + applyNo + "',userCN:'',algorithm:'SM2',algKeyLen:'256',isDouble:'1'}");
        ok("getSignatureInstance", "{certApplyNO:'" + applyNo + "',userCN:'',algorithm:'SM2',signAlg:'SM3withSM2'}");
        ok("getAsymmetricInstance", "{certApplyNO:'" + applyNo + "',userCN:'',algorithm:'SM2'}");
    }

    private void applyPersonal() throws Exception {
        // Every personal certificate in these tests uses PIN 123456.
        instances("A001");
        ok("applyUserCert", "{pin:'123456',month:'12',userName:'张三',cardType:'1',cardNo:'110101199001011234',"
                + "mobile:'13800000000',email:'zs@example.com',gender:'1',province:'江苏',city:'苏州',org:'个人'}");
    }

    private static X509Certificate cert(String b64) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509", new BouncyCastleProvider())
                .generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(b64)));
    }

    private File backup() {
        // The key store backup is a zip at <external storage>/<package name>/files.zip.
        return new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/files.zip");
    }

    @Test
    public void operatorInstancesAreCreatedAndABadKeyLengthIsAnswered() throws Exception {
        instances("A001");
        // Each bad parameter gets code 0 rather than an error. A non-numeric key length, key
        // length 1024, a SHA1 signing algorithm and an empty apply number are all refused.
        JSONObject bad = call("getCertOperInstance", "{certApplyNO:'A001',algorithm:'SM2',algKeyLen:'abc'}");
        assertEquals(0, bad.getInt("code"));
        assertEquals("algKeyLen数据格式错误！", bad.getString("msg"));
        assertEquals(0, call("getCertOperInstance", "{certApplyNO:'A001',algorithm:'SM2',algKeyLen:'1024'}").getInt("code"));
        assertEquals(0, call("getSignatureInstance", "{certApplyNO:'A001',algorithm:'SM2',signAlg:'SHA1'}").getInt("code"));
        assertEquals(0, call("getAsymmetricInstance", "{certApplyNO:'',algorithm:'SM2'}").getInt("code"));
    }

    @Test
    public void personalCertIsAppliedStoredAsPinHashBackedUpAndReApplied() throws Exception {
        // The old backup is deleted first, so the existence check below proves that applying wrote
        // a new one.
        backup().delete();
        applyPersonal();
        String encPin = ConfigStore.get("encPIN_" + GUID);
        // Only a 64-character digest is stored under the user's key, not the six-digit PIN.
        assertEquals(64, encPin.length());
        assertEquals("", ConfigStore.get("temporarycache"));
        assertTrue(backup().exists());
        JSONObject info = ok("getCertInfo", "{}");
        assertEquals("张三", info.getString("subject_CN"));
        String serial = info.getString("serial");
        // 已有证书时再申请：拒绝并带结果码
        JSONObject again = call("applyUserCert", "{pin:'123456',month:'12',userName:'张三'}");
        assertEquals(0, again.getInt("code"));
        // A second apply is refused, with the error code as a decimal string in result.code.
        // 0x0A000001 gives "167772161".
        assertEquals(String.valueOf(0x0A000001), again.getJSONObject("result").getString("code"));
        // Re-applying with the current serial and a new PIN must give a new serial and a new
        // stored digest. Signing then works with the new PIN.
        ok("reApplyUserCert", "{pin:'654321',certSerial:'" + serial + "',userName:'张三'}");
        assertNotEquals(serial, ok("getCertInfo", "{}").getString("serial"));
        assertNotEquals(encPin, ConfigStore.get("encPIN_" + GUID));
        assertEquals(1, ok("signData", "{inputData:'" + DATA + "',pin:'654321'}").length());
    }

    @Test
    public void enterpriseCertIsAppliedReAppliedUpdatedAndDelayed() throws Exception {
        instances("E001");
        JSONObject refused = call("applyEnterpriseCert", "{pin:'12',month:'12',entName:'某某科技有限公司'}");
        assertEquals(0, refused.getInt("code"));
        // Unlike the personal refusal above, this refusal puts the error code in msg, not in
        // result.code.
        assertEquals(String.valueOf(0x0A000027), refused.getString("msg"));
        ok("applyEnterpriseCert", "{pin:'123456',month:'12',entName:'某某科技有限公司',entCreditCode:'91320500MA1XXXXX0X',"
                + "province:'江苏',city:'苏州',contactMan:'李四',contactCardType:'1',contactGender:'2'}");
        JSONObject info = ok("getCertInfo", "{}");
        assertEquals("某某科技有限公司", info.getString("subject_O"));
        ok("reApplyEnterpriseCert", "{pin:'123456',certSerial:'" + info.getString("serial") + "',entName:'某某科技有限公司'}");
        String reSerial = ok("getCertInfo", "{}").getString("serial");
        assertNotEquals(info.getString("serial"), reSerial);

        // The pattern matches the notAfterTime strings returned by getCertInfo.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ok("updateCert", "{pin:'123456',month:'24'}");
        JSONObject updated = ok("getCertInfo", "{}");
        assertNotEquals(reSerial, updated.getString("serial"));
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, 23);
        // After a 24-month update, the expiry must fall later than 23 months from now. The
        // one-month margin allows for how the expiry is counted.
        assertTrue(f.parse(updated.getString("notAfterTime")).after(c.getTime()));
        ok("delayCert", "{month:'6'}");
        // delayCert must add exactly 6 calendar months to the expiry set by the update. The result
        // is compared as a formatted string, to the second.
        c.setTime(f.parse(updated.getString("notAfterTime")));
        c.add(Calendar.MONTH, 6);
        assertEquals(f.format(c.getTime()), ok("getCertInfo", "{}").getString("notAfterTime"));
        // Updating with a wrong PIN is answered with 0x0A000024 in result.code.
        assertEquals(0x0A000024 + "", call("updateCert", "{pin:'000000',month:'24'}").getJSONObject("result").getString("code"));
    }

    @Test
    public void certsAreReadAndExported() throws Exception {
        applyPersonal();
        JSONObject info = ok("getCertInfo", "{}");
        // Both certificates are exported as base64 DER: the signing one and the exchange one.
        X509Certificate sign = cert(ok("exportUserCert", "{}").getString("Cert"));
        X509Certificate enc = cert(ok("exportExChangeUserCert", "{}").getString("Cert"));
        // getCertInfo reports the signing certificate's serial as uppercase hexadecimal.
        assertEquals(sign.getSerialNumber().toString(16).toUpperCase(), info.getString("serial"));
        assertNotEquals(sign.getSerialNumber(), enc.getSerialNumber());
        assertTrue(sign.getKeyUsage()[0]);          // digitalSignature
        // Index 2 of getKeyUsage is keyEncipherment and index 4 is keyAgreement. The exchange
        // certificate needs at least one of them.
        assertTrue(enc.getKeyUsage()[2] || enc.getKeyUsage()[4]);
        assertEquals("苏州", info.getString("subject_L"));
        assertEquals("zs@example.com", info.getString("subject_Email"));
        // The serial list is each serial followed by a comma, so one certificate gives "SERIAL,".
        assertEquals(info.getString("serial") + ",", ok("getSerialList", "{}").getString("data"));
        // The data field holds a JSON array as a string, which is parsed again here.
        JSONArray list = new JSONArray(ok("getCertList", "{}").getString("data"));
        assertEquals(1, list.length());
        assertTrue(list.getJSONObject(0).toString().contains(info.getString("serial")));
    }

    @Test
    public void keySignsEncryptsAndDecryptsAndAWrongPinIsRefused() throws Exception {
        applyPersonal();
        X509Certificate sign = cert(ok("exportUserCert", "{}").getString("Cert"));
        String sig = ok("signData", "{inputData:'" + DATA + "',pin:'123456'}").getString("signData");
        Signature v = Signature.getInstance("SM3withSM2", new BouncyCastleProvider());
        v.initVerify(sign.getPublicKey());
        v.update(Base64.getDecoder().decode(DATA));
        // The plain signature must verify as SM3withSM2 over the decoded bytes of DATA, using the
        // signing certificate's key.
        assertTrue(v.verify(Base64.getDecoder().decode(sig)));

        String p7 = ok("signDataP7", "{inputData:'" + DATA + "',pin:'123456'}").getString("signData");
        SignedData sd = SignedData.getInstance(ContentInfo.getInstance(Base64.getDecoder().decode(p7)).getContent());
        // The PKCS#7 output must carry DATA as attached content.
        assertEquals(DATA, Base64.getEncoder().encodeToString(
                ASN1OctetString.getInstance(sd.getContentInfo().getContent()).getOctets()));
        SignerInfo signer = SignerInfo.getInstance(sd.getSignerInfos().getObjectAt(0));
        v.initVerify(sign.getPublicKey());
        v.update(Base64.getDecoder().decode(DATA));
        // The signer's digest field is verified over the raw data, the same way as the plain
        // signature.
        assertTrue(v.verify(signer.getEncryptedDigest().getOctets()));
        // The first certificate embedded in the PKCS#7 must be the signing certificate.
        assertEquals(sign.getSerialNumber(), org.bouncycastle.asn1.x509.Certificate.getInstance(
                ASN1Sequence.getInstance(sd.getCertificates().getObjectAt(0))).getSerialNumber().getValue());

        String encCert = ok("exportExChangeUserCert", "{}").getString("Cert");
        // Encryption takes plain text, not base64, together with the exported exchange
        // certificate. Decryption with the right PIN must return the same text.
        String enc = ok("pubKeyEncrypt", "{inputData:'机密文本',cert:'" + encCert + "'}").getString("encData");
        assertEquals("机密文本", ok("priKeyDecrypt", "{encData:'" + enc + "',pin:'123456'}").getString("outData"));
        assertEquals("true", ok("blooenPriKeyDecrypt", "{encData:'" + enc + "',pin:'123456'}").getString("msg"));

        // Every PIN-protected operation reports a wrong PIN the same way: top-level code 0 and
        // this code in result.code.
        String wrong = String.valueOf(0x0A000024);
        JSONObject r = call("signData", "{inputData:'" + DATA + "',pin:'000000'}");
        assertEquals(0, r.getInt("code"));
        assertEquals(wrong, r.getJSONObject("result").getString("code"));
        assertEquals(wrong, call("signDataP7", "{inputData:'" + DATA + "',pin:'000000'}").getJSONObject("result").getString("code"));
        assertEquals(wrong, call("priKeyDecrypt", "{encData:'" + enc + "',pin:'000000'}").getJSONObject("result").getString("code"));
        assertEquals(wrong, call("blooenPriKeyDecrypt", "{encData:'" + enc + "',pin:'000000'}").getJSONObject("result").getString("code"));
    }

    @Test
    public void pinIsModifiedCachedAndTheKeyDeleted() throws Exception {
        applyPersonal();
        String encPin = ConfigStore.get("encPIN_" + GUID);
        // A wrong old PIN is refused before a change with the right old PIN succeeds.
        assertEquals(0, call("modifyPIN", "{oldPin:'000000',newPin:'654321'}").getInt("code"));
        ok("modifyPIN", "{oldPin:'123456',newPin:'654321'}");
        assertNotEquals(encPin, ConfigStore.get("encPIN_" + GUID));
        // After the change, the old PIN no longer signs.
        assertEquals(0, call("signData", "{inputData:'" + DATA + "',pin:'123456'}").getInt("code"));
        ok("signData", "{inputData:'" + DATA + "',pin:'654321'}");
        // 两处写 encPIN（申请回调与修改PIN）用同一种加盐
        ok("modifyPIN", "{oldPin:'654321',newPin:'123456'}");
        // Changing back to the first PIN must reproduce the exact earlier digest, so the digest
        // depends only on the user and the PIN.
        assertEquals(encPin, ConfigStore.get("encPIN_" + GUID));
        // 按用户加盐：另一用户的同一 PIN 摘要不同
        UserSession.getInstance().setUserInfo("{\"userguid\":\"u2\"}");
        // With a new userguid, the digest is stored under "encPIN_u2" and must differ for the same
        // PIN.
        ok("modifyPIN", "{oldPin:'123456',newPin:'123456'}");
        assertNotEquals(encPin, ConfigStore.get("encPIN_u2"));

        ok("setPinCacheStatus", "{pin:'123456',isCache:'1'}");
        // The cached PIN must not show up as plain text in the session value, though
        // getPinCacheStatus returns it.
        assertFalse(SofHolder.sessionValue.contains("123456"));
        JSONObject cached = ok("getPinCacheStatus", "{}");
        assertEquals("123456", cached.getString("pin"));
        assertEquals("1", cached.getString("isCache"));
        // Turning caching on with an empty PIN is refused. Turning it off needs no PIN.
        assertEquals(0, call("setPinCacheStatus", "{pin:'',isCache:'1'}").getInt("code"));
        ok("setPinCacheStatus", "{isCache:'0'}");
        assertEquals("0", ok("getPinCacheStatus", "{}").getString("isCache"));

        backup().delete();
        // Deleting the key empties the serial list and writes the backup again. A second delete
        // has no key left and is refused.
        ok("deleteKey", "{}");
        assertEquals("", ok("getSerialList", "{}").getString("data"));
        assertTrue(backup().exists());
        assertEquals(0, call("deleteKey", "{}").getInt("code"));
    }

    @Test
    public void backupRestoresTheKeyStoreOnTheFirstRunAfterInstall() throws Exception {
        // A file with the same name sits in a subdirectory. The restore must leave it holding its
        // own contents.
        File inFolder = new File(app.getFilesDir(), "h5/mkey_ca.properties"); // 子目录里的同名文件
        inFolder.getParentFile().mkdirs();
        Files.write(inFolder.toPath(), "h5".getBytes());
        applyPersonal();
        String serial = ok("getCertInfo", "{}").getString("serial");
        // 卸载重装：files 目录清空，首次启动登录页从外部存储还原
        for (File f : app.getFilesDir().listFiles()) {
            FileUtil.deleteFile(f);
        }
        // With the files directory emptied, no serial is left until the backup is restored.
        assertEquals("", ok("getSerialList", "{}").getString("data"));
        // Only creating the login activity triggers the restore from external storage.
        Robolectric.buildActivity(BztLoginActivity.class).create();
        assertEquals(serial + ",", ok("getSerialList", "{}").getString("data"));
        assertEquals("h5", new String(Files.readAllBytes(inFolder.toPath())));
        // The restored key still signs with the PIN it was applied with.
        ok("signData", "{inputData:'" + DATA + "',pin:'123456'}");
    }

    @Test
    public void noInstanceYetAndMalformedParametersAreAnswered() throws Exception {
        for (String m : new String[]{"getCertInfo", "exportUserCert", "signData", "pubKeyEncrypt", "priKeyDecrypt"}) {
            // Before any instance exists, each listed method is refused. The one params string
            // carries what any of them might need.
            assertEquals(m, 0, call(m, "{inputData:'" + DATA + "',encData:'x',pin:'123456'}").getInt("code"));
        }
        applyPersonal();
        assertEquals(0, call("applyUserCert", "{pin:'123456',month:'x',userName:'张三'}").getInt("code"));
        assertEquals("没有用户姓名", call("reApplyUserCert", "{pin:'123456',certSerial:'1'}").getString("msg"));
        // "A" is not valid base64 and is refused by name.
        assertEquals("ERROR BASE64", call("signData", "{inputData:'A',pin:'123456'}").getString("msg"));
        assertEquals(0, call("pubKeyEncrypt", "{inputData:'a',cert:'bad'}").getInt("code"));
        assertEquals(0, call("delayCert", "{month:'x'}").getInt("code"));
        // The params lack the closing brace, and the malformed text is still answered with code 0.
        assertEquals(0, call("getCertOperInstance", "{certApplyNO:'A001'").getInt("code"));
    }
}
