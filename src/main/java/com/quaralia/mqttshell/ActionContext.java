/*
 * Pairs a numeric action code with the MqttToken of one asynchronous request; the constructor sets
 * both fields.
 */
package com.quaralia.mqttshell;

import org.eclipse.paho.client.mqttv3.MqttToken;

/**
 * 异步请求的上下文，作为Paho的userContext传回onSuccess/onFailure
 * action: 1 连接, 2 发送消息, 3 订阅, 4 断开
 */
public class ActionContext {
    int action;
    MqttToken data;

    public ActionContext(int action, MqttToken data) {
        this.action = action;
        this.data = data;
    }
}
