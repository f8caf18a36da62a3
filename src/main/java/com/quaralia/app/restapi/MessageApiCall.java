/*
 * Wraps IMessageApi so callers pass plain strings instead of JSON. Each public method builds a
 * fresh Retrofit API against the platform URL plus "mcert/app/message/" and turns its arguments
 * into the "params" JSON through params(). It returns the unexecuted call, or null when NetHelper
 * yields no API, so callers must handle null before enqueueing.
 */
package com.quaralia.app.restapi;

import com.quaralia.core.net.NetHelper;
import com.quaralia.core.util.common.UserSession;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * 消息中心：消息类型 {types:[{typeid, typename, content, sendtime, tips, istop, isenable}]}、
 * 会话 {sessions:[{chatid, title, chattype, content, sendtime, tips, istop}]}，修改后都返回新的列表
 */
public class MessageApiCall {
    private static IMessageApi api() {
        // The URL is read from UserSession on each call, so a changed platform URL applies at
        // once.
        return (IMessageApi) NetHelper.createApi(UserSession.getInstance().getPlatformUrl() + "mcert/app/message/", IMessageApi.class);
    }

    /**
     * Reads keyValues as alternating key and value. For example, ("typeid","7","istop","1") gives
     * {"typeid":"7","istop":"1"}. A trailing key without a value is dropped, because the loop
     * needs i + 1 to be in range. With no arguments the result is "{}".
     */
    private static String params(String... keyValues) {
        JsonObject params = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            // A repeated key keeps the last value, because addProperty replaces an existing
            // member.
            params.addProperty(keyValues[i], keyValues[i + 1]);
        }
        return params.toString();
    }

    public static Call<ResponseBody> getTypeList() {
        IMessageApi api = api();
        // List requests with no arguments still send an empty JSON object as params.
        return api == null ? null : api.getTypeList(params());
    }

    public static Call<ResponseBody> removeType(String typeid) {
        IMessageApi api = api();
        return api == null ? null : api.removeType(params("typeid", typeid));
    }

    /**
     * @param istop "1" 置顶 "0" 取消置顶
     */
    public static Call<ResponseBody> setTypeTop(String typeid, String istop) {
        IMessageApi api = api();
        return api == null ? null : api.setTypeTop(params("typeid", typeid, "istop", istop));
    }

    /**
     * @param isenable "1" 开启通知 "0" 关闭通知
     */
    public static Call<ResponseBody> setTypeNotify(String typeid, String isenable) {
        IMessageApi api = api();
        return api == null ? null : api.setTypeNotify(params("typeid", typeid, "isenable", isenable));
    }

    /**
     * 某类型的历史消息 {msgs:[{rowguid, title, content, msgtype, isdeal, sendtime}]}，新的在前
     */
    public static Call<ResponseBody> getTypeMsgList(String typeid) {
        IMessageApi api = api();
        return api == null ? null : api.getTypeMsgList(params("typeid", typeid));
    }

    public static Call<ResponseBody> getSessionList() {
        IMessageApi api = api();
        return api == null ? null : api.getSessionList(params());
    }

    public static Call<ResponseBody> removeSession(String chatid) {
        IMessageApi api = api();
        return api == null ? null : api.removeSession(params("chatid", chatid));
    }

    public static Call<ResponseBody> setSessionTop(String chatid, String istop) {
        IMessageApi api = api();
        return api == null ? null : api.setSessionTop(params("chatid", chatid, "istop", istop));
    }

    /**
     * 忽略会话的未读
     */
    public static Call<ResponseBody> ignoreSession(String chatid) {
        IMessageApi api = api();
        return api == null ? null : api.ignoreSession(params("chatid", chatid));
    }
}
