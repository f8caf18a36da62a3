/*
 * Holds the settings an MqttServiceClient needs to open and keep an MQTT session: broker URI,
 * client id, credentials, clean-session and automatic-reconnect flags, an optional Subscription to
 * apply after connecting, and whether and where to write log lines. The client reads these values
 * once while building its connect options. It reads the subscription on each connect or reconnect,
 * and the log settings on every log call.
 */
package com.quaralia.mqttshell;

import android.os.Environment;

public class MqttConfig {
    String serverUri;
    String clientId;
    String userName;
    String password;
    boolean cleanSession;
    /**
     * Defaults to true and has no setter, so automatic reconnect stays on unless code in this
     * package assigns the field directly.
     */
    boolean autoReconnect = true;

    /**
     * Computed when the object is built, from the external storage root.
     */
    String logDir = Environment.getExternalStorageDirectory().getPath() + "/acme/mqtt";
    boolean logEnabled;

    /**
     * When null, the client subscribes to nothing after connecting.
     */
    Subscription subscription;

    public MqttConfig(String serverUri, String clientId, String userName, String password)
    {
        this.serverUri = serverUri;
        this.clientId = clientId;
        this.userName = userName;
        this.password = password;
    }

    public String getServerUri() {
        return this.serverUri;
    }

    public String getClientId() {
        return this.clientId;
    }

    public String getUserName() {
        return this.userName;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isCleanSession() {
        return this.cleanSession;
    }

    public void setCleanSession(boolean cleanSession) {
        this.cleanSession = cleanSession;
    }

    public boolean isAutoReconnect() {
        return autoReconnect;
    }

    public String getLogDir() {
        return logDir;
    }

    public void setLogDir(String logDir) {
        this.logDir = logDir;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }
}
