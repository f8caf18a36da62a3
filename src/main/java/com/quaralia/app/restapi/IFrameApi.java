/*
 * Declares the Retrofit endpoints used by FrameApiCall: one multipart attachment upload, and two
 * ways of posting for corner-count tips.
 */
package com.quaralia.app.restapi;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

/**
 * The upload sends six named text parts followed by the file part. That file part has no name of
 * its own, so its field name comes from the MultipartBody.Part built by the caller.
 */
public interface IFrameApi {
    /**
     * 上传业务附件
     */
    @Multipart
    @POST("uploadattach_v7")
    Call<ResponseBody> uploadAttach(@Part("attachfilename") RequestBody attachfilename, @Part("contenttype") RequestBody contenttype,
                                    @Part("documenttype") RequestBody documenttype, @Part("clienttag") RequestBody clienttag, @Part("clientinfo") RequestBody clientinfo,
                                    @Part("clientguid") RequestBody clientguid, @Part MultipartBody.Part file);

    @POST
    Call<ResponseBody> getModuleTips(@Url String url);

    /**
     * Form-encoded like the rest; the "params" field carries the JSON with "typestr".
     */
    @FormUrlEncoded
    @POST("getcornercountlist_v7")
    Call<ResponseBody> getTips(@Field("params") String params);
}
