/*
 * Holds topic and QoS arrays paired by index; the constructor keeps both references without
 * checking their lengths.
 */
package com.quaralia.mqttshell;

/**
 * 订阅的主题及各自的qos，连接成功后订阅
 */
public class Subscription {
    String[] topics;
    int[] qos;

    public Subscription(String[] topics, int[] qos) {
        this.topics = topics;
        this.qos = qos;
    }

    public int[] getQos() {
        return qos;
    }
}
