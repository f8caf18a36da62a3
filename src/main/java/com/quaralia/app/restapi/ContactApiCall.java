/*
 * Builds Retrofit calls for the contact endpoints under the platform URL plus
 * "mcert/app/contact/". Each method creates the API, packs its arguments into a JSON object and
 * sends it as the single form field "params". It returns the unexecuted Call, or null when
 * NetHelper yields no API.
 */
package com.quaralia.app.restapi;

import com.quaralia.core.net.NetHelper;
import com.quaralia.core.util.common.UserSession;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class ContactApiCall {
    private static IContactApi api() {
        // Reads the base URL on every call, so a platform URL changed on the config page applies
        // to the next request.
        return (IContactApi) NetHelper.createApi(UserSession.getInstance().getPlatformUrl() + "mcert/app/contact/", IContactApi.class);
    }

    /**
     * 通讯录列表：{list:[{id(sequenceid), name, desc(部门)}]}
     *
     * @param type    0 全部人员 1 我的部门 2 最近联系人 3 群组 4 我的设备
     * @param keyword 按名称筛选，可为空
     */
    public static Call<ResponseBody> getContactList(String type, String keyword) {
        IContactApi api = api();
        if (api == null) {
            return null;
        }
        JsonObject params = new JsonObject();
        params.addProperty("type", type);
        params.addProperty("keyword", keyword);
        return api.getContactList(params.toString());
    }

    /**
     * 联系人详情：{sequenceid, userguid, displayname, ouname, mobile}，按 userguid 或 sequenceid 查找
     */
    public static Call<ResponseBody> getContactDetail(String userGuid, String sequenceId) {
        IContactApi api = api();
        if (api == null) {
            return null;
        }
        JsonObject params = new JsonObject();
        params.addProperty("userguid", userGuid);
        params.addProperty("sequenceid", sequenceId);
        return api.getContactDetail(params.toString());
    }
}
