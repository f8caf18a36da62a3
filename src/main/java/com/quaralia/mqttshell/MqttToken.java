package com.quaralia.mqttshell;

/**
 * 发送消息的标识，随ActionContext传回onPublishSuccess/onPublishFailure
 */
public class MqttToken {
}
