/*
 * Keeps two lists of server records, message types and IM sessions, as maps parsed from JSON. Each
 * fetch or change goes through request, which sends the call and, on success, clears the matching
 * list and refills it from the response array named types or sessions before calling back. Changes
 * are addressed by list position: the record's id, and for switches its toggled flag, are read
 * from the current list. The unread count sums the tips field over both lists.
 */
package com.quaralia.app.model;

import android.content.Context;
import android.support.annotation.Nullable;

import com.quaralia.app.contract.MessageContract;
import com.quaralia.app.restapi.MessageApiCall;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.common.ParamUtil;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.plugin.router.PluginRouter;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * 消息中心数据：消息类型和即时通讯会话都来自服务端；列表对象不变，每次请求后替换其内容（列表适配器直接持有它们）
 */
public class MessageModel implements MessageContract.Model {
    /**
     * Captures the generic list-of-maps type once for Gson, which otherwise cannot see it through
     * erasure.
     */
    private static final Type LIST_TYPE = new TypeToken<List<Map<String, Object>>>() {
    }.getType();

    private Context context;
    /**
     * Final and only ever cleared and refilled in place, so anyone holding the reference sees each
     * update.
     */
    private final List<Map<String, Object>> typeList = new ArrayList<>();
    private final List<Map<String, Object>> sessionList = new ArrayList<>();

    public MessageModel(Context context) {
        this.context = context;
    }

    /**
     * 启用的即时通讯组件 qim 或 fastmsg，都未启用时为空
     */
    @Override
    public String getImPluginName() {
        // qim is checked first, so it wins when both components are enabled.
        if (UserSession.getInstance().isPluginEnabled("qim")) {
            return "qim";
        }
        return UserSession.getInstance().isPluginEnabled("fastmsg") ? "fastmsg" : "";
    }

    /**
     * 注册消息推送（消息组件）
     */
    @Override
    public void registerPush(ResponseCallback<JsonObject> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("method", "registerMqttPush");
        // Routed by name to the message component with method registerMqttPush; the callback may
        // be null, as syncStatus passes it.
        PluginRouter.getInstance().dispatchByName(context, "message.provider.serverOperation", params, callback);
    }

    /**
     * 推送连接断开时重连，已连接时不做事
     */
    @Override
    public void syncStatus() {
        registerPush(null);
    }

    @Override
    public void requestTypes(ResponseCallback<JsonObject> callback) {
        request(MessageApiCall.getTypeList(), typeList, "types", callback);
    }

    /**
     * 会话属于即时通讯组件，未启用时为空
     */
    @Override
    public void requestSessionList(ResponseCallback<JsonObject> callback) {
        // With no IM component the list is emptied and the callback gets an empty object, without
        // any request.
        if (getImPluginName().isEmpty()) {
            sessionList.clear();
            callback.onResponse(new JsonObject());
            return;
        }
        request(MessageApiCall.getSessionList(), sessionList, "sessions", callback);
    }

    /**
     * isRefresh 时重新请求，否则用已加载的会话
     */
    @Override
    public void loadSessions(boolean isRefresh, ResponseCallback<JsonObject> callback) {
        if (isRefresh) {
            requestSessionList(callback);
        } else {
            // Reports success with an empty object and leaves sessionList as it was.
            callback.onResponse(new JsonObject());
        }
    }

    @Override
    public List<Map<String, Object>> getTypeList() {
        return typeList;
    }

    @Override
    public List<Map<String, Object>> getSessionList() {
        return sessionList;
    }

    /**
     * 消息类型和会话的未读数之和
     */
    @Override
    public int getUnreadCount() {
        int count = 0;
        for (Map<String, Object> map : typeList) {
            // Example: types with tips 2 and 0 and one session with 3 give a total of 5.
            count += ParamUtil.parseInt(map.get("tips"));
        }
        for (Map<String, Object> map : sessionList) {
            count += ParamUtil.parseInt(map.get("tips"));
        }
        return count;
    }

    @Override
    public void removeType(int position, ResponseCallback<JsonObject> callback) {
        // The server response after the removal refills typeList; the local list is never edited
        // directly.
        request(MessageApiCall.removeType(value(typeList, position, "typeid")), typeList, "types", callback);
    }

    @Override
    public void setTypeTop(int position, ResponseCallback<JsonObject> callback) {
        // The list changes only when the response replaces it, so the displayed flag updates only
        // after success.
        request(MessageApiCall.setTypeTop(value(typeList, position, "typeid"), toggled(typeList, position, "istop")),
                typeList, "types", callback);
    }

    @Override
    public void setTypeNotify(int position, ResponseCallback<JsonObject> callback) {
        request(MessageApiCall.setTypeNotify(value(typeList, position, "typeid"), toggled(typeList, position, "isenable")),
                typeList, "types", callback);
    }

    @Override
    public void removeSession(int position, ResponseCallback<JsonObject> callback) {
        request(MessageApiCall.removeSession(value(sessionList, position, "chatid")), sessionList, "sessions", callback);
    }

    @Override
    public void setSessionTop(int position, ResponseCallback<JsonObject> callback) {
        request(MessageApiCall.setSessionTop(value(sessionList, position, "chatid"), toggled(sessionList, position, "istop")),
                sessionList, "sessions", callback);
    }

    @Override
    public void ignoreSession(int position, ResponseCallback<JsonObject> callback) {
        request(MessageApiCall.ignoreSession(value(sessionList, position, "chatid")), sessionList, "sessions", callback);
    }

    private static String value(List<Map<String, Object>> list, int position, String key) {
        // A position outside the list throws from list.get; an absent or null value is sent as an
        // empty id.
        Object value = list.get(position).get(key);
        return value == null ? "" : value.toString();
    }

    /**
     * 开关取反："1" 变 "0"，其他变 "1"
     */
    private static String toggled(List<Map<String, Object>> list, int position, String key) {
        return ParamUtil.parseInt(list.get(position).get(key)) == 1 ? "0" : "1";
    }

    /**
     * 请求成功后用返回的 key 数组替换 list 的内容，再交给 callback
     */
    private void request(Call<ResponseBody> call, final List<Map<String, Object>> list, final String key,
                         final ResponseCallback<JsonObject> callback) {
        new SimpleRequest<>(context, call, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                // A response without the key still clears the list, leaving it empty.
                List<Map<String, Object>> items = data.has(key) ? new Gson().<List<Map<String, Object>>>fromJson(data.get(key), LIST_TYPE) : null;
                list.clear();
                if (items != null) {
                    list.addAll(items);
                }
                // The callback gets the raw response after the list is updated, so it can read the
                // new contents immediately.
                callback.onResponse(data);
            }

            @Override
            public void onFailure(int code, @Nullable String message, @Nullable JsonObject errorData) {
                // On failure the list keeps its previous contents.
                callback.onFailure(code, message, errorData);
            }
        }).call();
    }
}
