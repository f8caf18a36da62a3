/*
 * Builds Retrofit calls for the server's mcert/app endpoints. Each method creates an IBztApi
 * service through NetHelper.createApi for a base URL and returns null if no service is produced.
 * Otherwise it packs its arguments into a Gson JsonObject whose string form is sent as the single
 * params field. Callers must check for null and run the returned call themselves.
 */
package com.quaralia.app.mobileshield.restapi;

import android.text.TextUtils;

import retrofit2.Call;

import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.net.NetHelper;
import com.quaralia.core.util.common.UserSession;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

public class BztApiCall {
    /**
     * Falls back to the platform URL when path is empty and adds a trailing slash if one is
     * missing, so appending a segment such as "mcert/app/user/" joins at a slash. A null result
     * stays null.
     */
    private static String getDefalutBaseUrl(String path) {
        String basePath = path;
        if (TextUtils.isEmpty(basePath)) {
            basePath = UserSession.getInstance().getPlatformUrl();
        }
        if (basePath != null && !basePath.endsWith("/")) {
            basePath += "/";
        }
        return basePath;
    }

    /**
     * Appends mcert/app/ with no slash check, unlike getDefalutBaseUrl, so the platform URL must
     * already end with "/".
     */
    private static String getBztDefalutBaseUrl(){
        return UserSession.getInstance().getPlatformUrl() + "mcert/app/";
    }
    public static Call<ResponseBody> editPassWord(String settype, String prepwd, String newpwd) {
        // The relative path modifypwd resolves against this base, giving mcert/app/user/modifypwd.
        IBztApi service = (IBztApi) NetHelper.createApi(getDefalutBaseUrl("") + "mcert/app/user/", IBztApi.class);
        if (service == null) {
            return null;
        }
        JsonObject params = new JsonObject();
        params.addProperty("settype", settype);
        params.addProperty("prepwd", prepwd);
        params.addProperty("newpwd", newpwd);

        return service.editPassWord(params.toString());
    }

    public static Call<ResponseBody> checkVcode(String vcodetype, String vcode) {
        // checkvcode and sendsmsvcode resolve under mcert/app/common/.
        IBztApi service = (IBztApi) NetHelper.createApi(getDefalutBaseUrl("") + "mcert/app/common/", IBztApi.class);
        if (service == null) {
            return null;
        }
        JsonObject params = new JsonObject();
        params.addProperty("vcodetype", vcodetype);
        params.addProperty("vcode", vcode);
        return service.checkVcode(params.toString());
    }

    public static Call<ResponseBody> sendsmsvcode(String vcodetype, String mobile) {
        IBztApi service = (IBztApi) NetHelper.createApi(getDefalutBaseUrl("") + "mcert/app/common/", IBztApi.class);
        if (service == null) {
            return null;
        }
        JsonObject params = new JsonObject();
        params.addProperty("vcodetype", vcodetype);
        params.addProperty("mobile", mobile);
        // The area code and autotest values come from ConfigStore, not from the caller.
        params.addProperty("areacode", ConfigStore.get("ejs_areacode"));
        params.addProperty("autotest", ConfigStore.get("ejs_autotest"));
        return service.sendSmsvcode(params.toString());
    }

    public static Call<ResponseBody> getMsgList() {
        // getMsgList, getMainPage, getCertList, queryQRinfo and getHelpInfo use the mcert/app/
        // base, so message/msglist resolves to mcert/app/message/msglist.
        IBztApi service = (IBztApi) NetHelper.createApi(getBztDefalutBaseUrl(), IBztApi.class);
        if (service == null) {
            return null;
        }
        // An empty object is still sent, so params carries the text {}.
        JsonObject params = new JsonObject();
        return service.getMsgList(params.toString());
    }

    public static Call<ResponseBody> getMainPage() {
        IBztApi service = (IBztApi) NetHelper.createApi(getBztDefalutBaseUrl(), IBztApi.class);
        if (service == null) {
            return null;
        }
        JsonObject params = new JsonObject();
        return service.getMainPage(params.toString());
    }

    public static Call<ResponseBody> getCertList() {
        IBztApi service = (IBztApi) NetHelper.createApi(getBztDefalutBaseUrl(), IBztApi.class);
        if (service == null) {
            return null;
        }
        JsonObject params = new JsonObject();
        // The cert list is always requested with certstatus fixed to "1".
        params.addProperty("certstatus", "1");
        return service.getCertList(params.toString());
    }

    public static Call<ResponseBody> queryQRinfo(String qrcodeid) {
        IBztApi service = (IBztApi) NetHelper.createApi(getBztDefalutBaseUrl(), IBztApi.class);
        if (service == null) {
            return null;
        }
        JsonObject params = new JsonObject();
        params.addProperty("areacode", ConfigStore.get("ejs_areacode"));
        params.addProperty("autotest", ConfigStore.get("ejs_autotest"));
        params.addProperty("qrcodeid", qrcodeid);
        return service.queryQRinfo(params.toString());
    }

    public static Call<ResponseBody> getHelpInfo(String type, String tag) {
        IBztApi service = (IBztApi) NetHelper.createApi(getBztDefalutBaseUrl(), IBztApi.class);
        if (service == null) {
            return null;
        }
        JsonObject params = new JsonObject();
        params.addProperty("type", type);
        params.addProperty("tag", tag);
        // Help lookups add only the area code from ConfigStore, not the autotest flag.
        params.addProperty("areacode", ConfigStore.get("ejs_areacode"));
        return service.getHelpInfo(params.toString());
    }

}
