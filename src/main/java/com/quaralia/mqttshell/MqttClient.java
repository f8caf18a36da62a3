/*
 * Implementations report release and disconnect failures as checked exceptions, while connect
 * declares none.
 */
package com.quaralia.mqttshell;

import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * mqtt客户端：连接、断开、释放
 */
public interface MqttClient {
    void connect();

    void release() throws MqttException;

    void disconnect() throws Exception;

    boolean isConnected();

    String getClientId();
}
