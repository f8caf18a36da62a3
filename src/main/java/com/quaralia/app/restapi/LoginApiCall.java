/*
 * Builds Retrofit calls against ILoginApi. For each call it derives a base URL from the session
 * platform URL and adds a per-call path prefix such as "mcert/app/user/". Parameters go as a JSON
 * string in the "params" field. Each method returns null when the proxy cannot be created,
 * otherwise an unexecuted Call for the caller to run.
 */
package com.quaralia.app.restapi;

import android.text.TextUtils;

import com.quaralia.core.application.AppManager;
import com.quaralia.core.net.NetHelper;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.core.util.device.DeviceUtil;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class LoginApiCall {
    /**
     * Every caller here passes "", so the session platform URL is always the base. A slash is
     * added when missing, so the prefixes below join cleanly.
     */
    private static String getDefalutBaseUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            url = UserSession.getInstance().getPlatformUrl();
        }
        if (url != null && !url.endsWith("/")) {
            url = url + "/";
        }
        return url;
    }

    /**
     * 获取验证码短信
     *
     * @param mobilephone 手机号
     */
    public static Call<ResponseBody> postSendSMSCode(String mobilephone) {
        ILoginApi api = (ILoginApi) NetHelper.createApi(getDefalutBaseUrl("") + "mcert/app/common/", ILoginApi.class);
        if (api == null) {
            return null;
        }
        JsonObject param = new JsonObject();
        param.addProperty("mobilephone", mobilephone);
        return api.postSendSMSCode(param.toString());
    }

    public static Call<ResponseBody> getHasFaceImage() {
        // No path prefix, so "HasFaceImage" resolves directly under the platform URL.
        ILoginApi api = (ILoginApi) NetHelper.createApi(getDefalutBaseUrl(""), ILoginApi.class);
        if (api == null) {
            return null;
        }
        JsonObject params = new JsonObject();
        // The body is the empty JSON object "{}".
        return api.getHasFaceImage(params.toString());
    }

    /**
     * 人脸图片校验
     *
     * @param faceimage 人脸图片
     */
    public static Call<ResponseBody> getFaceReconize(String faceimage) {
        // Uses the "mcert/app/user/" prefix, unlike getPostFaceImage, which posts the same field
        // with no prefix.
        ILoginApi api = (ILoginApi) NetHelper.createApi(getDefalutBaseUrl("") + "mcert/app/user/", ILoginApi.class);
        if (api == null) {
            return null;
        }
        JsonObject param = new JsonObject();
        param.addProperty("faceimage", faceimage);
        return api.getFaceReconize(param.toString());
    }

    /**
     * 上传人脸照片进行登陆
     *
     * @param faceimage 人脸图片
     */
    public static Call<ResponseBody> getPostFaceImage(String faceimage) {
        ILoginApi api = (ILoginApi) NetHelper.createApi(getDefalutBaseUrl(""), ILoginApi.class);
        if (api == null) {
            return null;
        }
        JsonObject param = new JsonObject();
        param.addProperty("faceimage", faceimage);
        return api.getPostFaceImage(param.toString());
    }

    /**
     * 获取用户详情信息
     */
    public static Call<ResponseBody> getUserInfo() {
        // Resolves to the platform URL plus "mcert/app/getuserinfo_guid_v7". The user is
        // identified only by the device id.
        ILoginApi api = (ILoginApi) NetHelper.createApi(getDefalutBaseUrl("") + "mcert/app/", ILoginApi.class);
        if (api == null) {
            return null;
        }
        JsonObject params = new JsonObject();
        params.addProperty("devicenumber", DeviceUtil.getDeviceId(AppManager.getContext()));
        return api.getUserInfo(params.toString());
    }

    /**
     * 获取待办条数
     */
    public static Call<ResponseBody> getUndealMessageNum() {
        // The "mcert/app/message/" prefix is joined with "getundealmessagenum"; the request
        // carries the device id.
        ILoginApi api = (ILoginApi) NetHelper.createApi(getDefalutBaseUrl("") + "mcert/app/message/", ILoginApi.class);
        if (api == null) {
            return null;
        }
        JsonObject params = new JsonObject();
        params.addProperty("devicenumber", DeviceUtil.getDeviceId(AppManager.getContext()));
        return api.getUndealMessageNum(params.toString());
    }

    /**
     * 支付宝刷脸校验
     */
    public static Call<ResponseBody> AlipayFaceCheck() {
        // Uses a fixed base address written in this code instead of the session platform URL, so
        // it does not follow platform URL changes.
        ILoginApi api = (ILoginApi) NetHelper.createApi("http://203.0.113.40:8088/MCertServiceTest/rest/frame/mcert/test/user/", ILoginApi.class);
        if (api == null) {
            return null;
        }
        JsonObject params = new JsonObject();
        params.addProperty("devicenumber", DeviceUtil.getDeviceId(AppManager.getContext()));
        return api.AlipayFaceCheck(params.toString());
    }
}
