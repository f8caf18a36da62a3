/*
 * Declares the Retrofit endpoints used by EmpApiCall. Each one POSTs form-urlencoded data with a
 * single field "params" holding a JSON string, and its path is resolved against the
 * slash-terminated emp base URL.
 */
package com.quaralia.app.restapi;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface IEmpApi {

    @FormUrlEncoded
    @POST("checkUser")
    Call<ResponseBody> checkUser(@Field("params") String params);

    @FormUrlEncoded
    @POST("modulelist")
    Call<ResponseBody> modulelist(@Field("params") String params);

    @FormUrlEncoded
    @POST("feedback")
    Call<ResponseBody> feedback(@Field("params") String params);

    @FormUrlEncoded
    @POST("uploaderrorlog")
    Call<ResponseBody> uploaderrorlog(@Field("params") String params);

    /**
     * Reached from EmpApiCall.getAppConfig; the method and path names differ.
     */
    @FormUrlEncoded
    @POST("getAppParams")
    Call<ResponseBody> getAppParams(@Field("params") String params);

    @FormUrlEncoded
    @POST("update")
    Call<ResponseBody> update(@Field("params") String params);


}
