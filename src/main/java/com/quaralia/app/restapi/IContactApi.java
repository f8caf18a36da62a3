/*
 * Retrofit interface for the two contact endpoints, resolved against the base URL set in
 * ContactApiCall; each posts one form-encoded field "params" holding a JSON string.
 */
package com.quaralia.app.restapi;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface IContactApi {
    /**
     * 通讯录列表
     */
    @FormUrlEncoded
    @POST("list")
    Call<ResponseBody> getContactList(@Field("params") String params);

    /**
     * 联系人详情
     */
    @FormUrlEncoded
    @POST("detail")
    Call<ResponseBody> getContactDetail(@Field("params") String params);
}
