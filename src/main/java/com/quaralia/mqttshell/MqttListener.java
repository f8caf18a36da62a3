/*
 * Receives what MqttServiceClient reports: success or failure of connect, subscribe, publish and
 * disconnect, lost connections and incoming messages.
 */
package com.quaralia.mqttshell;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttToken;

public interface MqttListener {
    void onConnectSuccess();

        void onPublishSuccess(MqttToken asyncActionToken);

        void onMessageArrived(String topic, MqttMessage message);

        void onConnectFailure(Throwable cause);

        void onSubscribeSuccess();

        void onPublishFailure(MqttToken token);

        void onConnectionLost(Throwable cause);

        void onSubscribeFailure();

        void onDisconnectFailure();

        void onDisconnectSuccess();
    }
