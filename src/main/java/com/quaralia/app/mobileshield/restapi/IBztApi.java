/*
 * Retrofit service for the mobile shield endpoints, created by BztApiCall through
 * NetHelper.createApi. Paths are relative and resolve against the base URL chosen there, such as
 * mcert/app/ or mcert/app/common/.
 */
package com.quaralia.app.mobileshield.restapi;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import okhttp3.ResponseBody;

/**
 * Every method sends a form-encoded POST with one field, params, which holds the JSON string built
 * by the caller, and returns the raw response body undecoded.
 */
public interface IBztApi {
    /**
     * 获取首页信息
     */
    @POST("user/mainpage")
    @FormUrlEncoded
    Call<ResponseBody> getMainPage(
            @Field("params") String params
    );

    /**
     * 获取列表信息
     */
    @POST("cert/certlist")
    @FormUrlEncoded
    Call<ResponseBody> getCertList(
            @Field("params") String params
    );

    /**
     * 修改登录密码
     */
    @POST("modifypwd")
    @FormUrlEncoded
    Call<ResponseBody> editPassWord(@Field("params") String params);

    /**
     * 验证验证码是否正确
     */
    @POST("checkvcode")
    @FormUrlEncoded
    Call<ResponseBody> checkVcode(@Field("params") String params);

    /**
     * 发送短信验证码
     */
    @POST("sendsmsvcode")
    @FormUrlEncoded
    Call<ResponseBody> sendSmsvcode(@Field("params") String params);

    /**
     * 获取消息列表
     */
    @POST("message/msglist")
    @FormUrlEncoded
    Call<ResponseBody> getMsgList(@Field("params") String params);

    /**
     * 查询二维码信息
     */
    @POST("qrinfo/queryQRinfo")
    @FormUrlEncoded
    Call<ResponseBody> queryQRinfo(@Field("params") String params);

    /**
     * 获取帮助信息
     */
    @POST("common/gethelpinfo")
    @FormUrlEncoded
    Call<ResponseBody> getHelpInfo(@Field("params") String params);

}
