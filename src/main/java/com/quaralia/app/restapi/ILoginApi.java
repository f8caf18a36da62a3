/*
 * Declares the Retrofit endpoints used by LoginApiCall for SMS codes, user info, pending-message
 * counts and face checks. Every method is a form-urlencoded POST whose single "params" field
 * carries a JSON string.
 */
package com.quaralia.app.restapi;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Paths are relative, so the effective URL depends on the path prefix that LoginApiCall adds to
 * the base for each call.
 */
public interface ILoginApi {
    /**
     * 获取验证码
     */
    @POST("SendSMSCode")
    @FormUrlEncoded
    Call<ResponseBody> postSendSMSCode(@Field("params") String params);

    /**
     * 获取用户信息
     */
    @FormUrlEncoded
    @POST("getuserinfo_guid_v7")
    Call<ResponseBody> getUserInfo(@Field("params") String params);

    /**
     * 获取待办消息条数
     */
    @FormUrlEncoded
    @POST("getundealmessagenum")
    Call<ResponseBody> getUndealMessageNum(@Field("params") String params);

    /**
     * 支付宝刷脸校验
     */
    @FormUrlEncoded
    @POST("AlipayFaceCheck")
    Call<ResponseBody> AlipayFaceCheck(@Field("params") String params);

    /**
     * 人脸图片校验
     */
    @POST("facereconize")
    @FormUrlEncoded
    Call<ResponseBody> getFaceReconize(@Field("params") String params);

    /**
     * 判断用户是否存在人脸信息
     */
    @POST("HasFaceImage")
    @FormUrlEncoded
    Call<ResponseBody> getHasFaceImage(@Field("params") String params);

    /**
     * 上传人脸照片进行登陆
     */
    @POST("PostFaceImage")
    @FormUrlEncoded
    Call<ResponseBody> getPostFaceImage(@Field("params") String params);

}
