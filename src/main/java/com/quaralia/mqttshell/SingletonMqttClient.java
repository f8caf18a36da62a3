package com.quaralia.mqttshell;

import java.util.Date;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttException;

//private variable required for singleton instance
//synchronized method for getting mqtt client, must call releaseInstance to remake the instance

/**
 * 单例模式的MqttAsyncClient类
 */
public class SingletonMqttClient extends MqttAsyncClient {
    /**
     * Shared by every caller. Only releaseInstance on this client clears it, and the next
     * getInstance after that builds a new client.
     */
    private static SingletonMqttClient instance;
    public long createdAt = new Date().getTime();

    /**
     * The arguments are used only when the instance is first created. Later calls return the
     * existing client even if hostUri, id or persistence differ.
     */
    public static synchronized SingletonMqttClient getInstance(String hostUri, String id, MqttClientPersistence persistence) throws MqttException {
        if (instance == null) {
            instance = new SingletonMqttClient(hostUri, id, persistence);
        }

        return instance;
    }

    public void releaseInstance() {
        // 只清除仍是本实例的单例，不清除之后新建的
        if (instance == this) {
            instance = null;
        }
    }

    private SingletonMqttClient (String hostUri, String id, MqttClientPersistence persistence) throws MqttException {
        super(hostUri, id, persistence);
    }
}
