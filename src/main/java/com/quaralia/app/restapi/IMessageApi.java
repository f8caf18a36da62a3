/*
 * Retrofit interface for the message-centre endpoints, resolved against the base URL set in
 * MessageApiCall. Every method posts one form-encoded field named "params" that contains a JSON
 * string, and returns the raw response body. The endpoints cover listing, removing, pinning and
 * notification settings for message types, and listing, removing, pinning and ignoring sessions.
 */
package com.quaralia.app.restapi;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface IMessageApi {
    @FormUrlEncoded
    @POST("typelist")
    Call<ResponseBody> getTypeList(@Field("params") String params);

    @FormUrlEncoded
    @POST("removetype")
    Call<ResponseBody> removeType(@Field("params") String params);

    @FormUrlEncoded
    @POST("settypetop")
    Call<ResponseBody> setTypeTop(@Field("params") String params);

    @FormUrlEncoded
    @POST("settypenotify")
    Call<ResponseBody> setTypeNotify(@Field("params") String params);

    @FormUrlEncoded
    @POST("typemsglist")
    Call<ResponseBody> getTypeMsgList(@Field("params") String params);

    @FormUrlEncoded
    @POST("sessionlist")
    Call<ResponseBody> getSessionList(@Field("params") String params);

    @FormUrlEncoded
    @POST("removesession")
    Call<ResponseBody> removeSession(@Field("params") String params);

    @FormUrlEncoded
    @POST("setsessiontop")
    Call<ResponseBody> setSessionTop(@Field("params") String params);

    @FormUrlEncoded
    @POST("ignoresession")
    Call<ResponseBody> ignoreSession(@Field("params") String params);
}
