/*
 * Holds the message-service settings and builds an MqttConfig client for the logged-in user as a
 * process-wide singleton. The constructor fills the settings from ConfigStore through initConfig.
 * getMqttClient builds the client lazily from those settings, the user guid and a client id made
 * of the user guid and the device id. The client is subscribed to one per-user topic, and
 * setMqttClient lets callers put in a client they already have.
 */
package com.quaralia.message.service2;

import android.text.TextUtils;

import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.application.AppManager;
import com.quaralia.core.util.common.CacheUtil;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.core.util.common.ValidateUtil;
import com.quaralia.core.util.device.DeviceUtil;
import com.quaralia.message.bean.MessageConfigBean;
import com.quaralia.mqttshell.MqttConfig;
import com.quaralia.mqttshell.Subscription;

import java.util.UUID;

/**
 * 消息管理器
 */

public class MessageManager
{

    // mqtt客户端
    private MqttConfig mqttClient;

    private static MessageManager instance;

    public static MessageManager getInstance()
    {
        if (instance == null)
        {
            synchronized (MessageManager.class)
            {
                if (instance == null)
                {
                    instance = new MessageManager();
                }
            }
        }
        return instance;
    }

    private MessageManager()
    {
        // Loading the settings here means getMqttClient normally finds a non-null config.
        initConfig();
    }

    public void initConfig()
    {
        MessageConfigBean config = new MessageConfigBean();
        config.username = "YOUR_MQTT_USERNAME";
        config.password = "YOUR_MQTT_PASSWORD";
        config.channelid = ConfigStore.get("message-channel-id");
        config.messageresturl = ConfigStore.get("message-rest-url");
        config.mqttserveruri = ConfigStore.get("message-mqtt-uri");
        setConfig(config);
    }

    /**
     * 获取mqtt客户端
     */
    public MqttConfig getMqttClient()
    {
        // While the session reports no login, every call tries to rebuild, replacing the cached
        // client whenever all checks pass.
        if (mqttClient == null || !UserSession.getInstance().isLogin())
        {
            // A failed check returns null and leaves any cached client in the field.
            if (config == null)
                return null;
            String clientId = buildClientId();
            if (TextUtils.isEmpty(clientId))
                return null;
            String mqttServerUri = config.mqttserveruri;
            if (!ValidateUtil.isUrl(mqttServerUri))
            {
                return null;
            }
            // 获取用户guid
            String userGuid = UserSession.getInstance().getUserInfo().optString("userguid");
            if (TextUtils.isEmpty(userGuid))
                return null;
            // 用户名密码
            String username = config.username;
            String password = config.password;
            // One topic per user guid, with MQTT QoS 1, which is at-least-once delivery.
            String[] topics = {"topic-common-message-" + userGuid};
            int[] qos = {1};
            mqttClient = new MqttConfig(mqttServerUri, clientId, username,
                    password);
            mqttClient.setLogDir(CacheUtil.getCachePath() + "mqtt/");
            // A clean session means the broker keeps no subscriptions or queued messages from
            // earlier connections.
            mqttClient.setCleanSession(true);
            mqttClient.setSubscription(new Subscription(topics, qos));
        }
        return mqttClient;
    }

    /**
     * 设置已存在的mqtt客户端
     */
    public void setMqttClient(MqttConfig mqttClient)
    {
        this.mqttClient = mqttClient;
    }
    private MessageConfigBean config;

    /**
     * 设置配置
     */
    public void setConfig(MessageConfigBean config)
    {
        this.config = config;
    }

    /**
     * 获取配置
     */
    public MessageConfigBean getConfig()
    {
        if (config == null)
        {
            // Empty strings keep callers from getting null fields; this branch runs only after
            // setConfig(null).
            config = new MessageConfigBean();
            config.channelid = "";
            config.messageresturl = "";
            config.mqttserveruri = "";
            config.password = "";
            config.username = "";
        }
        return config;
    }

    /**
     * 客户端id 基于userguid+设备号
     */
    private String buildClientId()
    {
        String userguid = UserSession.getInstance().getUserInfo().optString("userguid");
        if (TextUtils.isEmpty(userguid))
            return null;
        String deviceId = DeviceUtil.getDeviceId(AppManager.getContext());
        // For example, user guid "abc" and device id "dev1" give "abc_dev1"; without a device id,
        // a new random UUID is used on each build, so the id changes every time.
        return userguid + "_"
                + (TextUtils.isEmpty(deviceId) ? UUID.randomUUID().toString()
                        : deviceId);
    }

}
