/*
 * Builds URLs for the H5 pages and opens them through the plugin router. getH5Url derives a base
 * URL from the news_url value in ConfigStore. getMessageH5Url and getScanDetailUrl append page
 * paths and query parameters to that base, and goEjsPage hands a finished URL to the
 * ejs.provider.openNewPage route. All methods are static and hold no state.
 */
package com.quaralia.app.mobileshield.utils;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.quaralia.app.R;
import com.quaralia.app.util.CertDataUtil;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.plugin.router.PluginRouter;
import com.quaralia.ui.widget.toast.ToastHelper;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 公用方法类
 */
public class BztCommomUtil {

    /**
     * 获得h5的 url
     *
     * @return url
     */
    public static String getH5Url() {
        String url = ConfigStore.get(BztConfigKeys.NewsUrl);
        if (!TextUtils.isEmpty(url)) {
            return url.substring(0, url.indexOf("pages")) + "pages/";
        }
        // An empty or missing config value yields "", so callers end up with only the relative
        // page path.
        return "";
    }

    /**
     * 获得消息页面url
     *
     * @return url
     */
    public static String getMessageH5Url(String module, String msgPage, String rowGuid, String isDeal) {
        // Parameters are appended exactly as given, with no URL encoding, and a null argument
        // appears as the text "null"; the role type is read from ConfigStore again on each call.
        StringBuffer buffer = new StringBuffer(getH5Url());
        buffer.append("news/" + module);
        buffer.append("?msgpage=");
        buffer.append(msgPage);
        buffer.append("&rowGuid=");
        buffer.append(rowGuid);
        buffer.append("&isdeal=");
        buffer.append(isDeal);
        buffer.append("&selfmodule=selfmodule");
        buffer.append("&roletype=");
        buffer.append(ConfigStore.get("ejs_roleType"));
        Log.i("kkk", "getMessageH5Url: "+buffer.toString());
        return buffer.toString();
    }

    /**
     * 打开 ejs 页面
     */
    public static void goEjsPage(final Context context, String pageUrl) {

        // An empty or null URL stops here with a toast and never reaches the router.
        if (TextUtils.isEmpty(pageUrl)) {
            ToastHelper.show(context, context.getString(R.string.empty_pageurl));
            return;
        }

        Map<String, String> data = new HashMap<>();
        data.put("pageurl", pageUrl);
        // Success needs no handling; on failure the router's message is shown as a toast.
        PluginRouter.getInstance().dispatchByName(context, "ejs.provider.openNewPage", data, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(@Nullable JsonObject jsonObject) {

            }

            @Override
            public void onFailure(int errorcode, @Nullable String msg, @Nullable JsonObject data) {
                ToastHelper.show(context, msg);
            }
        });
    }

    /**
     * 根据扫码类型获得对应页面url
     */
    public static String getScanDetailUrl(Context context,String qrcodeType) {
        // qrcodeType must be a decimal integer, or parseInt throws NumberFormatException; code 4
        // and any code not listed leave url empty, and code 10 falls through to the same decrypt
        // page as code 5.
        int scanType = Integer.parseInt(qrcodeType);
        String url = "";
        switch (scanType) {
            case 1:// 扫码登陆
                // Each page receives, as serialLen, the number of certificates that
                // CertDataUtil.getCertList returns at that moment, so two stored certificates give
                // ...&serialLen=2.
                url = BztCommomUtil.getH5Url() + "sweepcode/code_login.html?beforeUrl=down&serialLen=" + CertDataUtil.getCertList(context).size();
                break;
            case 2:// 扫码签收
                url = BztCommomUtil.getH5Url() + "sweepcode/code_autograph.html?beforeUrl=down&serialLen=" + CertDataUtil.getCertList(context).size();
                break;
            case 3:// 扫码签署
                url = BztCommomUtil.getH5Url() + "sweepcode/code_signature.html?beforeUrl=down&serialLen=" + CertDataUtil.getCertList(context).size();
                break;
            case 9:// 扫码生成文件
                url = BztCommomUtil.getH5Url() + "sweepcode/code_generate_file.html?beforeUrl=down&serialLen=" + CertDataUtil.getCertList(context).size();
                break;
            case 10:
            case 5:// 扫码加解密
                url = BztCommomUtil.getH5Url() + "sweepcode/code_decrypt.html?beforeUrl=down&serialLen=" + CertDataUtil.getCertList(context).size();
                break;
            case 6:// 扫支付宝二维码
                url = BztCommomUtil.getH5Url() + "alipay/alipay_downcert_index.html?beforeUrl=down&serialLen=" + CertDataUtil.getCertList(context).size();
                break;
            case 7:// 扫码绑定证书
                url = BztCommomUtil.getH5Url() + "sweepcode/code_certificate_bind.html?beforeUrl=down&serialLen=" + CertDataUtil.getCertList(context).size();
                break;
            case 8:// 证书信息
                url = BztCommomUtil.getH5Url() + "sweepcode/code_certificate_information.html?beforeUrl=down&serialLen=" + CertDataUtil.getCertList(context).size();
                break;
        }
       return url;
    }
}
