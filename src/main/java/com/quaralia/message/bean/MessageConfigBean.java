/*
 * Plain holder of message service settings, with public fields and no checks.
 */
package com.quaralia.message.bean;

/**
 * 消息服务配置：mqtt地址、用户名密码、通道及消息rest地址
 */
public class MessageConfigBean {
    public String username;
    public String password;
    public String channelid;
    public String messageresturl;
    public String mqttserveruri;
}
