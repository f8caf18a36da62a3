/*
 * Builds Retrofit calls against IEmpApi, rooted at the session's emp base URL. Each public method
 * creates the API proxy and collects its inputs into a Gson JsonObject, filling in session, device
 * and app-version values. The object is sent as one JSON string in the form field "params". Every
 * method returns null when NetHelper cannot create the proxy. Otherwise it returns an unexecuted
 * Call, which the caller must execute or enqueue.
 */
package com.quaralia.app.restapi;

import android.os.Build;

import com.quaralia.core.application.AppManager;
import com.quaralia.core.net.NetHelper;
import com.quaralia.core.util.common.AppUtil;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.core.util.device.DeviceUtil;
import com.quaralia.core.util.reflect.ResManager;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;

public class EmpApiCall {
    private static String getBaseUrl() {
        String url = UserSession.getInstance().getEmpBaseUrl();
        return !url.endsWith("/") ? url + "/" : url;
    }

    /**
     * 人员审核
     *
     * @param loginid     登录名
     * @param userguid    用户guid
     * @param displayname 显示姓名
     */
    public static Call<ResponseBody> checkUser(String loginid, String userguid, String displayname) {
        IEmpApi api = (IEmpApi) NetHelper.createApi(getBaseUrl(), IEmpApi.class);
        // A null proxy is passed through as a null Call, so callers must check before executing.
        if (api == null) {
            return null;
        }
        JsonObject params = new JsonObject();
        params.addProperty("loginid", loginid);
        // The userguid argument is sent under the key "userid", not "userguid".
        params.addProperty("userid", userguid);
        params.addProperty("displayname", displayname);
        params.addProperty("deviceid", DeviceUtil.getDeviceId(AppManager.getContext()));
        params.addProperty("appguid", UserSession.getInstance().getAppGuid());
        params.addProperty("appversion", AppUtil.getAppVersion(AppManager.getContext()));
        // Joins manufacturer and model with one space, e.g. "Acme X1".
        params.addProperty("deviceinfo", Build.MANUFACTURER + " " + Build.MODEL);
        return api.checkUser(params.toString());
    }

    /**
     * Asks for the module list for this app guid and the build's platform string; the request
     * carries no user fields.
     */
    public static Call<ResponseBody> getModuleList() {
        IEmpApi api = (IEmpApi) NetHelper.createApi(getBaseUrl(), IEmpApi.class);
        if (api == null) {
            return null;
        }
        JsonObject param = new JsonObject();
        param.addProperty("appguid", UserSession.getInstance().getAppGuid());
        // The platform value is read from a string resource looked up by the name "platform".
        param.addProperty("platform", AppManager.getContext().getString(ResManager.getStringInt("platform")));
        return api.modulelist(param.toString());
    }

    /**
     * 意见反馈
     *
     * @param content 反馈内容
     */
    public static Call<ResponseBody> feedback(String content) {
        IEmpApi api = (IEmpApi) NetHelper.createApi(getBaseUrl(), IEmpApi.class);
        if (api == null) {
            return null;
        }
        JsonObject params = new JsonObject();
        // optString yields "" when the stored user info lacks the key, so a missing guid is sent
        // as an empty string.
        params.addProperty("userid", UserSession.getInstance().getUserInfo().optString("userguid"));
        params.addProperty("content", content);
        params.addProperty("appguid", UserSession.getInstance().getAppGuid());
        // Unlike checkUser, the device description here comes from DeviceUtil rather than from the
        // Build fields.
        params.addProperty("deviceinfo", DeviceUtil.getDeviceInfo());
        params.addProperty("displayname", UserSession.getInstance().getUserInfo().optString("displayname"));
        return api.feedback(params.toString());
    }

    public static Call<ResponseBody> uploaderrorlog(String errorcontent) {
        IEmpApi api = (IEmpApi) NetHelper.createApi(getBaseUrl(), IEmpApi.class);
        if (api == null) {
            return null;
        }
        // Read once and reused for the three user fields below; each missing key becomes "".
        JSONObject userinfo = UserSession.getInstance().getUserInfo();
        JsonObject param = new JsonObject();
        param.addProperty("appguid", UserSession.getInstance().getAppGuid());
        param.addProperty("logcontent", errorcontent);
        param.addProperty("appversion", AppUtil.getAppVersion(AppManager.getContext()));
        // The OS release, model and manufacturer go in separate fields, so the server receives
        // them unjoined.
        param.addProperty("systemversion", Build.VERSION.RELEASE);
        param.addProperty("devicemodel", Build.MODEL);
        param.addProperty("manufacturer", Build.MANUFACTURER);
        param.addProperty("userid", userinfo.optString("userguid"));
        param.addProperty("loginid", userinfo.optString("loginid"));
        param.addProperty("displayname", userinfo.optString("displayname"));
        return api.uploaderrorlog(param.toString());
    }

    /**
     * Sends only the app guid, to the server path "getAppParams".
     */
    public static Call<ResponseBody> getAppConfig() {
        IEmpApi api = (IEmpApi) NetHelper.createApi(getBaseUrl(), IEmpApi.class);
        if (api == null) {
            return null;
        }
        JsonObject param = new JsonObject();
        param.addProperty("appguid", UserSession.getInstance().getAppGuid());
        return api.getAppParams(param.toString());
    }

    /**
     * Sends the app guid and the resource-defined platform string, the same pair that
     * getModuleList uses.
     */
    public static Call<ResponseBody> update() {
        IEmpApi api = (IEmpApi) NetHelper.createApi(getBaseUrl(), IEmpApi.class);
        if (api == null) {
            return null;
        }
        JsonObject param = new JsonObject();
        param.addProperty("appguid", UserSession.getInstance().getAppGuid());
        param.addProperty("platform", AppManager.getContext().getString(ResManager.getStringInt("platform")));
        return api.update(param.toString());
    }
}
