/*
 * Provides static methods for the EJS JS bridge, each taking the page view, its WebView, the JSON
 * arguments and a Callback for the result. Certificate operations are each delegated to a new
 * CertJsBridge built from the call's arguments, so nothing is kept between calls. The remaining
 * methods clear caches, keep comma-separated certificate ID lists in ConfigStore, open a WeChat
 * mini program, start payments, compress images and refresh user info. reloadHomeView stores the
 * new role before posting the event that makes MobileshieldMainEJSFragment reload its homepage.
 */
package com.quaralia.app.plugin;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;

import com.quaralia.app.R;
import com.quaralia.app.mobileshield.view.MobileshieldMainEJSFragment;
import com.quaralia.app.restapi.LoginApiCall;
import com.quaralia.app.util.CertJsBridge;
import com.quaralia.app.view.MainActivity;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.core.util.common.CacheUtil;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.core.util.file.FileUtil;
import com.quaralia.ejs.jsbridge.Callback;
import com.quaralia.ejs.jsbridge.IBridgeImpl;
import com.quaralia.ejs.view.EJSPageView;
import com.quaralia.mobileframenew.mshield.upperversion.wxapi.YYZZEntryActivity;
import com.quaralia.ui.widget.dialog.AlertDialogUtil;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.WebView;

import java.io.ByteArrayOutputStream;
import java.io.File;

import okhttp3.ResponseBody;
import retrofit2.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * JSAPI方法入口
 */
public class MobileshieldNewApi implements IBridgeImpl {

    // CA证书-操作实例
    public static void getCertOperInstance(EJSPageView ejsPageView, WebView webView, JSONObject jsonObject, Callback callback) {
        // Each certificate wrapper builds a fresh CertJsBridge and runs one operation on it; the
        // bridge receives the callback, so the result is reported from there rather than from
        // these wrappers.
        new CertJsBridge(ejsPageView, webView, jsonObject, callback).initCertOperator();
    }

    // CA证书-签名实例
    public static void getSignatureInstance(EJSPageView ejsPageView, WebView webView, JSONObject jsonObject, Callback callback) {
        new CertJsBridge(ejsPageView, webView, jsonObject, callback).initSignature();
    }

    // CA证书-加解密实例
    public static void getAsymmetricInstance(EJSPageView ejsPageView, WebView webView, JSONObject jsonObject, Callback callback) {
        new CertJsBridge(ejsPageView, webView, jsonObject, callback).initAsymmetric();
    }

    //申请企业证书
    public static void applyEnterpriseCert(EJSPageView ejsPageView, WebView webView, JSONObject jsonObject, Callback callback) {
        new CertJsBridge(ejsPageView, webView, jsonObject, callback).applyEnterpriseCert();
    }

    //申请个人证书
    public static void applyUserCert(EJSPageView ejsPageView, WebView webView, JSONObject jsonObject, Callback callback) {
        new CertJsBridge(ejsPageView, webView, jsonObject, callback).applyUserCert();
    }

    //导出个人证书
    public static void exportUserCert(EJSPageView ejsPageView, WebView webView, JSONObject jsonObject, Callback callback) {
        new CertJsBridge(ejsPageView, webView, jsonObject, callback).exportUserCert();
    }

    //导出用户交换证书
    public static void exportExChangeUserCert(EJSPageView ejsPageView, WebView webView, JSONObject jsonObject, Callback callback) {
        new CertJsBridge(ejsPageView, webView, jsonObject, callback).exportExChangeUserCert();
    }

    //更新证书
    public static void updateCert(EJSPageView ejsPageView, WebView webView, JSONObject jsonObject, Callback callback) {
        new CertJsBridge(ejsPageView, webView, jsonObject, callback).updateCert();
    }

    //读取证书信息
    public static void getCertInfo(EJSPageView ejsPageView, WebView webView, JSONObject jsonObject, Callback callback) {
        new CertJsBridge(ejsPageView, webView, jsonObject, callback).getCertInfo();
    }

    //签名
    public static void signData(EJSPageView ejsPageView, WebView webView, JSONObject jsonObject, Callback callback) {
        new CertJsBridge(ejsPageView, webView, jsonObject, callback).signData();
    }

    //PKCS#7 SignedData格式
    public static void signDataP7(EJSPageView ejsPageView, WebView webView, JSONObject jsonObject, Callback callback) {
        new CertJsBridge(ejsPageView, webView, jsonObject, callback).signDataByP7();
    }

    //公钥加密
    public static void pubKeyEncrypt(EJSPageView ejsPageView, WebView webView, JSONObject jsonObject, Callback callback) {
        new CertJsBridge(ejsPageView, webView, jsonObject, callback).encryptData();
    }

    //私钥解密
    public static void priKeyDecrypt(EJSPageView ejsPageView, WebView webView, JSONObject jsonObject, Callback callback) {
        new CertJsBridge(ejsPageView, webView, jsonObject, callback).decryptData();
    }

    //打开侧边栏
    public static void showleft(EJSPageView ejsPageView, WebView webView, JSONObject jsonObject, Callback callback) {
        //显示左边抽屉
        MainActivity mainActivity = (MainActivity) webView.getContext();
        // The cast requires the WebView to be hosted in a MainActivity, otherwise it throws
        // ClassCastException; the callback is never invoked here.
        mainActivity.openDrawer();
    }

    //延期证书
    public static void delayCert(EJSPageView ejsPageView, WebView webView, JSONObject jsonObject, Callback callback) {
        new CertJsBridge(ejsPageView, webView, jsonObject, callback).delayCert();
    }

    //判断指定是否有效
    public static void blooenPriKeyDecrypt(EJSPageView ejsPageView, WebView webView, JSONObject jsonObject, Callback callback) {
        new CertJsBridge(ejsPageView, webView, jsonObject, callback).decryptCheck();
    }

    //设置PIN缓存状态
    public static void setPinCacheStatus(EJSPageView ejsPageView, WebView webView, JSONObject jsonObject, Callback callback) {
        new CertJsBridge(ejsPageView, webView, jsonObject, callback).cachePin();
    }

    //获取PIN缓存状态
    public static void getPinCacheStatus(EJSPageView ejsPageView, WebView webView, JSONObject jsonObject, Callback callback) {
        new CertJsBridge(ejsPageView, webView, jsonObject, callback).getCachedPin();
    }

    //获取序列号列表
    public static void getSerialList(EJSPageView ejsPageView, WebView webView, JSONObject jsonObject, Callback callback) {
        new CertJsBridge(ejsPageView, webView, jsonObject, callback).getUserCertSerials();
    }

    //获取证书列表
    public static void getCertList(EJSPageView ejsPageView, WebView webView, JSONObject jsonObject, Callback callback) {
        new CertJsBridge(ejsPageView, webView, jsonObject, callback).getUserCertListJson();
    }

    //重申请企业证书
    public static void reApplyEnterpriseCert(EJSPageView ejsPageView, WebView webView, JSONObject jsonObject, Callback callback) {
        new CertJsBridge(ejsPageView, webView, jsonObject, callback).reApplyEnterpriseCert();
    }

    //重申请个人证书
    public static void reApplyUserCert(EJSPageView ejsPageView, WebView webView, JSONObject jsonObject, Callback callback) {
        new CertJsBridge(ejsPageView, webView, jsonObject, callback).reApplyUserCert();
    }

    //修改PIN
    public static void modifyPIN(EJSPageView ejsPageView, WebView webView, JSONObject jsonObject, Callback callback) {
        new CertJsBridge(ejsPageView, webView, jsonObject, callback).modifyPin();
    }

    //删除指定证书
    public static void deleteKey(EJSPageView ejsPageView, WebView webView, JSONObject jsonObject, Callback callback) {
        new CertJsBridge(ejsPageView, webView, jsonObject, callback).deleteKey();
    }

    //清空移动端缓存
    public static void cleanCache(final EJSPageView ejsPageView, final WebView webView, JSONObject jsonObject, final Callback callback) {
        // Both sizes are formatted strings, so "0B" for each is the nothing-to-clear case and only
        // a toast is shown; otherwise the two sizes fill the confirmation text and clearing waits
        // for the confirm button.
        final String imageSize = FileUtil.formatFileSize(FileUtil.getFolderSize(ImageLoader.getInstance().getDiskCache().getDirectory()));
        final String tempSize = CacheUtil.getTempFileSize();
        if ("0B".equals(imageSize) && "0B".equals(tempSize)) {
            ejsPageView.getPageControl().toast(ejsPageView.getPageControl().getContext().getString(R.string.no_cache));
        } else {
            // The cleanup below clears the image loader's memory and disk caches, temporary files,
            // the app cache directory and the two WebView database files.
            AlertDialogUtil.showConfirmDialog(webView.getContext(), webView.getContext().getString(R.string.set_clear_cache_confirm), String.format(webView.getContext().getString(R.string.set_clear_cache_prompt), imageSize, tempSize), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //清空图片缓存
                    ImageLoader.getInstance().clearMemoryCache();
                    ImageLoader.getInstance().clearDiskCache();
                    //清空临时文件
                    CacheUtil.clearTempFiles();
                    //清空内部存储
                    FileUtil.deleteFile(new File(webView.getContext().getCacheDir().getAbsolutePath()));
                    //清空html5缓存
                    webView.getContext().deleteDatabase("webview.db");
                    webView.getContext().deleteDatabase("webviewCache.db");
                    // Success is shown only as a toast; the JS callback is not called on either
                    // branch of cleanCache.
                    ejsPageView.getPageControl().toast(ejsPageView.getPageControl().getContext().getString(R.string.set_clear_cache_success));
                }
            }, null);
        }
    }

    //清空缓存，无弹框
    public static void cleanCacheWithoutAlert(final EJSPageView ejsPageView, final WebView webView, JSONObject jsonObject, final Callback callback) {
        //清空图片缓存
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        //清空临时文件
        CacheUtil.clearTempFiles();
        //清空内部存储
        FileUtil.deleteFile(new File(webView.getContext().getCacheDir().getAbsolutePath()));
        //清空html5缓存
        webView.getContext().deleteDatabase("webview.db");
        webView.getContext().deleteDatabase("webviewCache.db");
        // Unlike cleanCache, this path reports completion through the callback and shows no toast.
        callback.applySuccess();
    }

    public static void saveUpFailed(final EJSPageView ejsPageView, final WebView webView, JSONObject jsonObject, Callback callback) {
        // optString yields "" for a missing key, so a missing certID or listName is used as the
        // empty string.
        String certID = jsonObject.optString("certID");
        String listName = jsonObject.optString("listName");
        String listStr = ConfigStore.get(listName);
        // The list is one comma-separated string: an empty value becomes certID alone, otherwise
        // certID is appended only if no entry equals it, e.g. "a,b" plus "c" gives "a,b,c" while
        // "a,b" plus "b" stays "a,b".
        if (listStr.equals("")) {
            ConfigStore.put(listName, certID);
        } else {
            String[] arrList = listStr.split(",");
            boolean flag = false;
            for (int i = 0; i < arrList.length; i++) {
                if (certID.equals(arrList[i])) {
                    flag = true;
                }
            }
            if (!flag) {
                ConfigStore.put(listName, listStr + "," + certID);
            }
        }
        // Success is reported whether or not the stored list changed.
        callback.applySuccess();
    }

    public static void deleteUpFailed(final EJSPageView ejsPageView, final WebView webView, JSONObject jsonObject, Callback callback) {
        String certID = jsonObject.optString("certID");
        String listName = jsonObject.optString("listName");
        String listStr = ConfigStore.get(listName);
        // Rewrites the stored list without any entry equal to certID, keeping the order, e.g.
        // "a,b,c" minus "b" gives "a,c"; every duplicate of certID is dropped, and removing the
        // only entry stores "".
        if (listStr.equals("")) {
            ConfigStore.put(listName, "");
        } else {
            String[] arrList = listStr.split(",");
            String LstStr = "";
            for (int i = 0; i < arrList.length; i++) {
                if (!certID.equals(arrList[i])) {
                    // The first kept entry is added without a comma so the rebuilt string never
                    // starts with one.
                    if (LstStr.isEmpty()) {
                        LstStr += arrList[i];
                    } else {
                        LstStr += "," + arrList[i];
                    }
                }
            }
            ConfigStore.put(listName, LstStr);
        }
        callback.applySuccess();
    }

    public static void dzyyzzCall(final EJSPageView ejsPageView, final WebView webView, JSONObject jsonObject, final Callback callback) {
        String qrData = jsonObject.optString("qrdata");
        String ruteid = jsonObject.optString("ruteid");
        String pathPage = "";
        // Maps the route ID to a mini program page, e.g. LICLIST with qrdata "x" gives
        // "pages/login/license-list/license-list?parm=x"; an unknown ruteid leaves pathPage empty,
        // so the path is just "?parm=" plus qrdata.
        switch (ruteid) {
            case "QRCODE": // 公司静态码
                pathPage = PagePaths.companyPage;
                break;
            case "DOWNLIST": // 下载许可
                pathPage = PagePaths.downloadLicListPage;
                break;
            case "LICLIST": // 个人中心-已有许可
                pathPage = PagePaths.licenseListPage;
                break;
        }
        final String url = pathPage + "?parm=" + qrData;

        // The launch runs on a new thread; the bridge callback is not answered here but stored in
        // YYZZEntryActivity's static callback field after the request is sent.
        new Thread(new Runnable() {
            @Override
            public void run() {

                IWXAPI api = WXAPIFactory.createWXAPI(webView.getContext(), "YOUR_WX_APP_ID");
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = "YOUR_MINI_PROGRAM_ORIGIN_ID"; // 填小程序原始id
                req.path = url;
                //正式版:0，测试版:1，体验版:2
                req.miniprogramType = 0;
                api.sendReq(req);

                // Being static, this field holds only one callback, so a later call replaces the
                // callback of an earlier one.
                YYZZEntryActivity.callback = callback;

            }
        }).start();

    }

    /**
     * Mini program page paths chosen by dzyyzzCall; they are public and mutable.
     */
    public static class PagePaths {
        // 静态码预览页
        public static String companyPage = "pages/main-company/company/company";
        // 个人-下载许可
        public static String downloadLicListPage = "pages/main-company/company/download/licList/licList";
        // 个人-已有许可
        public static String licenseListPage = "pages/login/license-list/license-list";
    }

    public static void CNPay(final EJSPageView ejsPageView, final WebView webView, JSONObject jsonObject, final Callback callback) {
        String authCode = jsonObject.optString("authCode");
        String payType = jsonObject.optString("payType");
        String appId = ConfigStore.get("wx_pay_app_id");
        // authCode is checked before payType, so a missing code fails even when the pay type is
        // unknown.
        if (TextUtils.isEmpty(authCode)) {
            callback.applyFail("无法获取到正确的authCode");
            return;
        }
        if ("ALIPAY".equals(payType)) {
            // Casting the context requires the WebView to be hosted in an Activity.
            com.fennotix.cpcn_pay_sdk.PayLauncher.startPaymentFromActivity((Activity) webView.getContext(), authCode, new com.fennotix.cpcn_pay_sdk.PayCallback() {
                @Override
                public void onResult(com.fennotix.cpcn_pay_sdk.PayResult payResult) {
                    // Only a result status of "9000" counts as success; any other status is
                    // returned with the result and memo joined into the failure message.
                    if ("9000".equals(payResult.getResultStatus())) {
                        callback.applySuccess();
                    } else {
                        callback.applyFail("resultStatus=" + payResult.getResultStatus() + "result=" + payResult.getResult() + "memo=" + payResult.getMemo());
                    }
                }
            });
        } else if ("WXPAY".equals(payType)) {
            // The WeChat route needs an app ID from the "wx_pay_app_id" key; it registers the app
            // before starting payment, and no callback is called after a successful start on this
            // path.
            if (TextUtils.isEmpty(appId)) {
                callback.applyFail("无法获取到正确的appId");
                return;
            }
            //服务提供方应该到微信开发平台申请appId
            IWXAPI api = WXAPIFactory.createWXAPI(webView.getContext(), appId, true);
            api.registerApp(appId);
            com.fennotix.cpcn_pay_sdk.PayLauncher.startPaymentFromContext((Activity) webView.getContext(), appId, authCode);
        } else {
            callback.applyFail("无法获取到正确的payType");
        }
    }

    public static void reloadHomeView(EJSPageView ejsPageView, WebView webView, JSONObject jsonObject, final Callback callback) {
        // Fetches the current user's info; SimpleRequest delivers the result to the callback below
        // once userInfoRequest.call() runs.
        Call<ResponseBody> userInfoCall = LoginApiCall.getUserInfo();
        SimpleRequest userInfoRequest = new SimpleRequest(webView.getContext(), userInfoCall, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                handleUserInfo(response);
            }

            public void handleUserInfo(JsonObject data) {
                UserSession.getInstance().setUserInfo(data.toString());
                // The role is saved before the event is posted because
                // MobileshieldMainEJSFragment.onReceiveMsg reads "ejs_roleType" to choose the
                // homepage; a response without "roletype" throws here, before the event or the
                // success callback.
                ConfigStore.put("ejs_roleType", data.get("roletype").getAsString());
                //发送刷新首页通知
                MessageEvent refushhomepage = new MessageEvent(MobileshieldMainEJSFragment.refushcode);
                EventBus.getDefault().post(refushhomepage);
                callback.applySuccess();
            }

            @Override
            public void onFailure(int errorCode, @Nullable String msg, @Nullable JsonObject errorData) {
                // Every failure reports the same message; errorCode and msg are not passed on.
                callback.applyFail("接口调用失败！");
            }
        });
        userInfoRequest.call();
    }

    public static void compressImage(EJSPageView ejsPageView, WebView webView, JSONObject jsonObject, final Callback callback) {
        try {
            String image = jsonObject.optString("image");
            // The image must be a data URL such as "data:image/png;base64,<data>", and the part
            // after the first comma is the payload; without a comma, index 1 throws and the catch
            // reports failure.
            String imgX = image.split(",")[1];

            byte[] bytes = Base64.decode(imgX, Base64.DEFAULT);
            // decodeByteArray returns null for bytes it cannot decode, which makes compress throw
            // and lands in the same failure path.
            Bitmap bitmapOrigin = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Re-encodes as JPEG at quality 40 of 100 whatever the input format, so any
            // transparency is lost and the result is always labelled image/jpeg.
            bitmapOrigin.compress(Bitmap.CompressFormat.JPEG, 40, baos);

            String base64Image = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

            JSONObject res = new JSONObject();
            res.put("image", "data:image/jpeg;base64," + base64Image);

            callback.applySuccess(res);
        } catch (Exception e) {
            // Any exception, including a JSONException from put, ends in this one generic failure.
            callback.applyFail("图片压缩失败");
        }
    }
}
