/*
 * Wraps a shared asynchronous MQTT client and turns its callbacks into MqttListener calls. The
 * constructor takes the process-wide SingletonMqttClient, registers itself as its callback and
 * builds connect options from the MqttConfig. Each asynchronous request carries an ActionContext
 * number, and onSuccess and onFailure branch on it to pick the listener method. The configured
 * subscription is requested in onSuccess after the first connect and in connectComplete after an
 * automatic reconnect. log writes to logcat and to a file only while logging is enabled.
 */
package com.quaralia.mqttshell;

import android.util.Log;

import java.io.FileNotFoundException;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import com.quaralia.mqttshell.util.LogFileWriter;

public class MqttServiceClient implements MqttClient, IMqttActionListener, MqttCallbackExtended {
    MqttConfig config;
    MqttListener listener;
    MqttClientPersistence persistence;
    SingletonMqttClient client;
    MqttConnectOptions connectOptions;

    public MqttServiceClient(MqttConfig mqttConfig, MqttListener listener) throws MqttException {
        this.config = mqttConfig;
        this.listener = listener;

        persistence = new MemoryPersistence();
        // If another wrapper already created the singleton, that client is returned as is, and
        // this config's URI and client id are not applied to it.
        client = SingletonMqttClient.getInstance(mqttConfig.getServerUri(), mqttConfig.getClientId(), persistence);
        // setCallback replaces any earlier callback on the shared client, so the most recently
        // built wrapper receives connection and message events.
        client.setCallback(this);

        //连接配置
        connectOptions = new MqttConnectOptions();
        connectOptions.setCleanSession(mqttConfig.isCleanSession());
        connectOptions.setUserName(mqttConfig.getUserName());
        // The config's password must be non-null, because it is converted to a char array here.
        connectOptions.setPassword(mqttConfig.getPassword().toCharArray());
        connectOptions.setAutomaticReconnect(mqttConfig.isAutoReconnect());
        // 固定3.1.1：默认版本在连接失败（如连接中被release断开）后会改用3.1再连，释放后的客户端仍会连上
        connectOptions.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1_1);
    }

        @Override
        public void connect() {
            try {
                log("mqtt启动服务");
                // Errors thrown before the asynchronous attempt starts land in the catch below and
                // reach the listener as a connect failure. Later results arrive through onSuccess
                // or onFailure.
                client.connect(connectOptions, new ActionContext(1, null), this);
            } catch (Exception e) {
                log("mqtt服务启动错误");
                e.printStackTrace();
                listener.onConnectFailure(e);
            }
        }

        @Override
        public void release() throws MqttException {
            // The client is disconnected, then closed, and the singleton is cleared last. The next
            // getInstance then creates a fresh client instead of returning the closed one.
            // 不等待在途消息，断开报文最多等100ms（无参形式会阻塞10~30秒）
            client.disconnectForcibly(0, 100);
            client.close();
            client.releaseInstance();
        }

        @Override
        public void disconnect() throws Exception {
            log("mqtt停止服务");
            // The singleton is handed back at once, so a wrapper built before the disconnect
            // finishes gets a new client rather than the one closed below.
            client.releaseInstance();
            client.disconnect(new ActionContext(4, null), this);
            // Logged as soon as the request is issued; the actual result arrives through action 4
            // in onSuccess or onFailure.
            log("mqtt停止服务成功");
        }

        @Override
        public boolean isConnected() {
            if (client == null)
                return false;
            return client.isConnected();
        }

        @Override
        public void connectionLost(Throwable cause) {
            listener.onConnectionLost(cause);
            // createdAt is the client's creation time in milliseconds, so it tells which singleton
            // instance lost its connection.
            log("mqtt连接丢失 - " + client.createdAt);
            cause.printStackTrace();
        }

        @Override
        public void connectComplete(boolean reconnect, String serverURI) {
            // 自动重连后（cleanSession）订阅已丢失，重新订阅；首次连接在onSuccess中订阅
            if (reconnect && this.config.getSubscription() != null) {
                // An exception thrown synchronously by subscribe is reported here; asynchronous
                // subscribe failures go through onFailure as action 3.
                try {
                    subscribe(this.config.getSubscription().topics, this.config.getSubscription().getQos());
                } catch (MqttException e) {
                    log("主题订阅错误");
                    e.printStackTrace();
                    listener.onSubscribeFailure();
                }
            }
        }

        @Override
        public void messageArrived(String topic, MqttMessage message) throws Exception {
            // If the listener throws, the exception leaves this method and the log line below is
            // skipped.
            listener.onMessageArrived(topic, message);
            log("新消息 - " + topic + " - " + message.toString());
        }

        public void subscribe(String[] topics, int[] qos) throws MqttException {
            // topics and qos are paired by index. The outcome comes back as action 3.
            client.subscribe(topics, qos, new ActionContext(3, null), this);
        }

        @Override
        public String getClientId() {
            return client.getClientId();
        }

        //callbacks
        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
            // Publish completion is handled through action 2 in onSuccess instead.
            return;

        }

        // action: 1 连接, 2 发送消息, 3 订阅, 4 断开
        @Override
        public void onSuccess(IMqttToken asyncActionToken) {
            // Tokens whose user context is not an ActionContext are ignored.
            Object obj=asyncActionToken.getUserContext();
            if(obj instanceof ActionContext) {
                ActionContext ac=(ActionContext) obj;
                if(ac.action == 1) {
                    // The listener hears of the connection before the subscription request is
                    // sent.
                    this.listener.onConnectSuccess();
                    log("mqtt连接成功 - " + client.createdAt);
                    log("clientid - " + client.getClientId() + " hostUri - " + client.getCurrentServerURI());
                    //订阅主题
                    if(this.config.getSubscription() != null) {
                        try {
                            subscribe(this.config.getSubscription().topics, this.config.getSubscription().getQos());

                        } catch (MqttException e) {
                            log("主题订阅错误");
                            e.printStackTrace();
                            this.listener.onSubscribeFailure();
                        }
                    }
                } else if (ac.action == 2) {
                    this.listener.onPublishSuccess(ac.data);
                    log("消息发送成功");
                } else if (ac.action == 3) {
                    this.listener.onSubscribeSuccess();
                } else if(ac.action == 4) {
                    log("mqtt - 断开成功");
                    this.listener.onDisconnectSuccess();
                    // After a successful disconnect the client is closed. The singleton was
                    // already handed back by disconnect(); releaseInstance in finally clears only
                    // this client, never a newer one.
                    try {
                        client.close();
                    } catch (MqttException e) {
                        e.printStackTrace();
                    }
                    finally {
                        client.releaseInstance();
                    }
                }
            }
        }

        @Override
        public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
            // As in onSuccess, unknown contexts notify no listener, but the stack trace below is
            // still printed for every failure.
            Object obj=asyncActionToken.getUserContext();
            if(obj instanceof ActionContext) {
                ActionContext ac=(ActionContext) obj;
                if(ac.action == 1) {
                    log("mqtt连接失败");
                    this.listener.onConnectFailure(exception);
                } else if (ac.action == 2) {
                    log("mqtt消息发送失败");
                    this.listener.onPublishFailure(ac.data);
                } else if (ac.action == 3) {
                    log("主题订阅失败");
                    this.listener.onSubscribeFailure();
                } else if(ac.action == 4) {
                    log("客户端断开失败");
                    this.listener.onDisconnectFailure();
                }
            }
            exception.printStackTrace();
        }

        public void log(String info) {
            // When logging is disabled, nothing is written to logcat or to the file.
            if(config.isLogEnabled()) {
                try {
                    String logTxt = "[acme-mqtt] - " + info;
                    Log.i(this.getClass().getName(), logTxt);
                    LogFileWriter.write(config.getLogDir(), logTxt);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
}
