/*
 * Builds Retrofit calls against IFrameApi on the session's platform URL, or on a caller-supplied
 * base for attachment uploads. One method sends an attachment as a multipart request with text
 * parts and the file. The others fetch corner-count tips, either through a posted JSON "params"
 * field or through a caller-given full URL. Each returns null when validation fails or when the
 * API proxy cannot be created.
 */
package com.quaralia.app.restapi;

import android.text.TextUtils;

import com.quaralia.core.net.MultipartHelper;
import com.quaralia.core.net.NetHelper;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.core.util.file.FileUtil;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.UUID;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;

public class FrameApiCall {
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
     * 上传业务附件
     */
    public static Call<ResponseBody> uploadAttach(String url, String attachfilename, String documenttype, String clienttag,
                                                  String clientinfo, String clientguid, File file) {
        // Rejects the upload when the file name is empty, or when there is neither a document type
        // nor a dot in the name, or when the file does not exist. So "report" with an empty type
        // returns null, while "report.pdf" with an empty type proceeds.
        if (TextUtils.isEmpty(attachfilename) || (TextUtils.isEmpty(documenttype) && !attachfilename.contains("."))
                || !file.exists()) {
            return null;
        }
        IFrameApi api = (IFrameApi) NetHelper.createApi(getDefalutBaseUrl(url), IFrameApi.class);
        if (api == null) {
            return null;
        }
        RequestBody attachfilenameBody = NetHelper.createTextBody(attachfilename);
        // The "contenttype" part carries whatever FileUtil.encode returns for the file.
        RequestBody contenttypeBody = NetHelper.createTextBody(FileUtil.encode(file));
        RequestBody documenttypeBody = NetHelper.createTextBody(documenttype);
        // Null optional fields become "", so every text part is still created and sent.
        if (clienttag == null) {
            clienttag = "";
        }
        RequestBody clienttagBody = NetHelper.createTextBody(clienttag);
        if (clientinfo == null) {
            clientinfo = "";
        }
        RequestBody clientinfoBody = NetHelper.createTextBody(clientinfo);
        if (clientguid == null) {
            clientguid = "";
        }
        RequestBody clientguidBody = NetHelper.createTextBody(clientguid);
        // The form field name is a fresh random UUID for each upload, while the filename reported
        // to the server is attachfilename.
        MultipartBody.Part filebody =
                MultipartBody.Part.createFormData(UUID.randomUUID().toString(), attachfilename, MultipartHelper.createFileBody(NetHelper.MEDIA_TYPE, file));
        return api.uploadAttach(attachfilenameBody, contenttypeBody, documenttypeBody, clienttagBody, clientinfoBody,
                clientguidBody, filebody);
    }

    @Deprecated
    public static Call<ResponseBody> getModuleTips(String url) {
        // The url argument is not used for the base. It becomes the full request URL through @Url,
        // so the base is only needed to build the proxy.
        IFrameApi api = (IFrameApi) NetHelper.createApi(getDefalutBaseUrl(""), IFrameApi.class);
        if (api == null) {
            return null;
        }
        return api.getModuleTips(url);
    }

    public static Call<ResponseBody> getTips(String typeStr) {
        IFrameApi api = (IFrameApi) NetHelper.createApi(getDefalutBaseUrl(""), IFrameApi.class);
        if (api == null) {
            return null;
        }
        JsonObject param = new JsonObject();
        // Passed as-is; a null typeStr is added to the JSON as null.
        param.addProperty("typestr", typeStr);
        return api.getTips(param.toString());
    }
}
