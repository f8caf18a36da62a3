/*
 * Manages one process-wide MQTT push client held in a static field. registerMqttPush reuses a
 * connected client, or releases the old one and connects a new one from MessageManager's config.
 * unRegisterMqttPush releases it and resets MessageManager, so the next registration builds from
 * fresh config. Both are static synchronized, so calls from different threads run one at a time. A
 * PushListener reports the connect outcome to the caller once and posts each arriving message as a
 * MessageEvent on the default EventBus.
 */
package com.quaralia.message.plugin;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.message.service2.MessageManager;
import com.quaralia.mqttshell.MqttConfig;
import com.quaralia.mqttshell.MqttListener;
import com.quaralia.mqttshell.MqttServiceClient;
import com.quaralia.plugin.PluginAction;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttToken;
import org.greenrobot.eventbus.EventBus;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * 消息推送：method=registerMqttPush 连接mqtt并订阅当前用户的主题，收到的消息以 MessageEvent(4099)
 * {topic, message} 发出；method=unRegisterMqttPush 断开并释放客户端
 */
public class MessageServerAction extends PluginAction {
    private static final String TAG = "MessageServerAction";
    // 收到推送消息的事件类型
    public static final int EVENT_MESSAGE_ARRIVED = 4099;

    // 当前推送客户端，未注册时为null
    private static MqttServiceClient pushClient;

    @Override
    public void invoke(Context context, Map<String, String> params, ResponseCallback<JsonObject> callback) {
        if (!checkNotNull(params, callback)) {
            return;
        }
        // Any other method value, including a missing one, is answered through dataError.
        String method = params.get("method");
        if ("registerMqttPush".equals(method)) {
            registerMqttPush(callback);
        } else if ("unRegisterMqttPush".equals(method)) {
            unRegisterMqttPush(callback);
        } else {
            dataError(callback);
        }
    }

    private static synchronized void registerMqttPush(ResponseCallback<JsonObject> callback) {
        // Registering again while connected only reports success; no second client is created.
        if (pushClient != null && pushClient.isConnected()) {
            if (callback != null) callback.onResponse(new JsonObject());
            return;
        }
        // 上次未连上的客户端先释放，否则单例会沿用它
        releaseClient();
        // A null config means no client can be built, so this is reported as a failure with code
        // -1.
        MqttConfig config = MessageManager.getInstance().getMqttClient();
        if (config == null) {
            if (callback != null) callback.onFailure(-1, "消息服务未配置或用户未登录", null);
            return;
        }
        try {
            // The callback is not answered here on success; PushListener answers it when the
            // connect result arrives.
            pushClient = new MqttServiceClient(config, new PushListener(callback));
            pushClient.connect();
        } catch (Exception e) {
            // On an exception the field is cleared, so the next registration starts over instead
            // of reusing a half-built client.
            pushClient = null;
            if (callback != null) callback.onFailure(-1, String.valueOf(e.getMessage()), null);
        }
    }

    private static synchronized void unRegisterMqttPush(ResponseCallback<JsonObject> callback) {
        releaseClient();
        // 下次登录按新用户和最新配置重建
        MessageManager.getInstance().setMqttClient(null);
        MessageManager.getInstance().initConfig();
        if (callback != null) callback.onResponse(new JsonObject());
    }

    /**
     * Not synchronized itself; it is called only from the two synchronized methods, which already
     * hold the class lock.
     */
    private static void releaseClient() {
        if (pushClient == null) {
            return;
        }
        try {
            // A failing release is only logged and the field is still cleared, so a broken client
            // is not kept.
            pushClient.release();
        } catch (Exception e) {
            Log.e(TAG, "mqtt客户端释放失败", e);
        }
        pushClient = null;
    }

    /**
     * 连接结果回给调用方一次，消息转为 EventBus 事件
     */
    private static class PushListener implements MqttListener {
        /**
         * Set to null after the first connect result, so each caller gets at most one answer even
         * if the listener reports more.
         */
        private ResponseCallback<JsonObject> callback;

        PushListener(ResponseCallback<JsonObject> callback) {
            this.callback = callback;
        }

        @Override
        public void onConnectSuccess() {
            if (callback != null) callback.onResponse(new JsonObject());
            callback = null;
        }

        @Override
        public void onConnectFailure(Throwable cause) {
            Log.w(TAG, "mqtt连接失败", cause);
            if (callback != null) callback.onFailure(-1, String.valueOf(cause == null ? "" : cause.getMessage()), null);
            callback = null;
        }

        @Override
        public void onMessageArrived(String topic, MqttMessage message) {
            Map<String, Object> data = new HashMap<>();
            data.put("topic", topic);
            // Payload bytes are decoded as UTF-8, e.g. topic t with payload hi is posted as data
            // {topic:t, message:hi} with event type 4099.
            data.put("message", new String(message.getPayload(), StandardCharsets.UTF_8));
            MessageEvent event = new MessageEvent(EVENT_MESSAGE_ARRIVED);
            event.data = data;
            EventBus.getDefault().post(event);
        }

        @Override
        public void onConnectionLost(Throwable cause) {
            // A lost connection is only logged and the client stays in pushClient;
            // registerMqttPush replaces it once isConnected reports false.
            Log.w(TAG, "mqtt连接丢失", cause);
        }

        @Override
        public void onSubscribeSuccess() {
        }

        @Override
        public void onSubscribeFailure() {
            Log.w(TAG, "mqtt主题订阅失败");
        }

        @Override
        public void onPublishSuccess(MqttToken asyncActionToken) {
        }

        @Override
        public void onPublishFailure(MqttToken token) {
        }

        @Override
        public void onDisconnectSuccess() {
        }

        @Override
        public void onDisconnectFailure() {
        }
    }
}
