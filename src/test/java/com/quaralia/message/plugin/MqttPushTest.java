/*
 * Runs push tests against a real mosquitto broker started as a child process on a free local port,
 * with verbose output appended to a temp log file; the stub AppServer supplies the platform URL
 * and SMS codes. Tests log in, either through the SMS login screen or by setting the session
 * directly, and point the push URI at the local broker. They then drive the message plugin by
 * method name through PluginRouter. Results are judged from the broker log's connect and SUBSCRIBE
 * lines, from posted notifications, or from listener events. The broker can be stopped and
 * restarted mid-test on the same port.
 */
package com.quaralia.message.plugin;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.quaralia.app.R;
import com.quaralia.app.TestSupport;
import com.quaralia.app.mobileshield.view.BztLoginActivity;
import com.quaralia.app.view.MainActivity;
import com.quaralia.core.application.AppManager;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.core.util.device.DeviceUtil;
import com.quaralia.ejs.bean.EJSBean;
import com.quaralia.ejs.view.EJSWebLoader;
import com.quaralia.message.service2.MessageManager;
import com.quaralia.mqttshell.MqttListener;
import com.quaralia.mqttshell.MqttServiceClient;
import com.quaralia.plugin.router.PluginRouter;
import com.quaralia.stub.server.AppServer;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttToken;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import static com.quaralia.app.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * MQTT推送：登录后主界面注册推送，消息经 Debian 的 mosquitto（本机空闲端口，-v 日志）到达通知栏。
 */
@RunWith(RobolectricTestRunner.class)
public class MqttPushTest {
    private AppServer server;
    /**
     * Replaced on every startBroker call; stopBroker acts on whichever process was started last.
     */
    private Process broker;
    /**
     * One file for the whole test, so lines from every broker restart accumulate in it.
     */
    private File brokerLog;
    /**
     * Chosen once in setUp and reused by every restart, the push URI and the publisher.
     */
    private int port;
    /**
     * Set only by logInAndOpenMain, so tearDown destroys an activity only in tests that opened the
     * main screen.
     */
    private org.robolectric.android.controller.ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetButterKnifeClicks();
        server = AppServer.start(0);
        UserSession.getInstance().setPlatformUrl(server.baseUrl());
        // Binding port 0 lets the OS pick a free port; the socket is closed straight away so
        // mosquitto can bind that port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        brokerLog = File.createTempFile("mosquitto", ".log");
        brokerLog.deleteOnExit();
        startBroker();
    }

    @After
    public void tearDown() throws Exception {
        // Unregistering runs before the broker and server stop, so the client is released while
        // its endpoints still exist.
        route("unRegisterMqttPush", null);   // 如退出登录，释放单例客户端
        if (main != null) main.destroy();
        stopBroker();
        server.stop();
    }

    private void startBroker() throws Exception {
        // Uses the absolute path when it exists; otherwise the bare name is resolved on PATH.
        String exe = new File("/usr/sbin/mosquitto").exists() ? "/usr/sbin/mosquitto" : "mosquitto";   // Debian 的 mosquitto
        // Merging stderr into stdout puts every verbose line into the same log, whichever stream
        // mosquitto writes it to.
        broker = new ProcessBuilder(exe, "-p", String.valueOf(port), "-v").redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(brokerLog)).start();
        // Polls up to 250 times with 20 ms pauses, about 5 seconds in all, until a TCP connect
        // succeeds, which shows the broker is listening. Each probe socket is closed at once.
        for (int i = 0; i < 250; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(20);
            }
        }
        throw new IllegalStateException("mosquitto did not start");
    }

    private void stopBroker() throws InterruptedException {
        // Waits up to 5 seconds for the process to exit so the port is free before a restart; the
        // result of the wait is not checked.
        broker.destroy();
        broker.waitFor(5, TimeUnit.SECONDS);
    }

    private String log() throws IOException {
        // Rereads the whole file on each call, so polling checks see lines written since the
        // previous read.
        return new String(Files.readAllBytes(brokerLog.toPath()), StandardCharsets.UTF_8);
    }

    /** 推送地址指向本测试的代理（替身的配置给 1883）；如退出登录那样释放旧客户端并重读配置 */
    private void useBroker() {
        // Replaces whatever URI the config already holds with the local broker's port.
        ConfigStore.put("message-mqtt-uri", "tcp://127.0.0.1:" + port);
        // Dropping the existing client makes the next registration read the URI just stored.
        route("unRegisterMqttPush", null);
    }

    /** 已登录的会话（如重启后），推送地址指向本测试的代理 */
    private void logInAs(String userGuid) {
        UserSession.getInstance().setUserInfo("{\"userguid\":\"" + userGuid + "\",\"loginid\":\"13800000000\"}");
        UserSession.getInstance().setLoggedIn(true);
        useBroker();
    }

    private static String userGuid() {
        return UserSession.getInstance().getUserInfo().optString("userguid");
    }

    /** 用户的客户端id：userguid_设备号 */
    private static String clientId() {
        // For example, userguid u-boot yields "u-boot_" plus the device id, which is the prefix
        // the boot test searches for.
        return userGuid() + "_" + DeviceUtil.getDeviceId(RuntimeEnvironment.getApplication());
    }

    /** 代理日志：该客户端（干净会话）已连上并以 QoS 1 订阅了用户主题 */
    private boolean subscribed() throws IOException {
        // Two conditions must both hold. First, mosquitto's connect line for this client id must
        // show c1, a clean session, and k60, a 60-second keep-alive. Second, a SUBSCRIBE from the
        // same id must be followed on the very next log line by a timestamp, a tab and the user's
        // topic at QoS 1. Pattern.quote keeps the ids literal inside the regex.
        return log().contains("as " + clientId() + " (p2, c1, k60, u'YOUR_MQTT_USERNAME')") && Pattern.compile("Received SUBSCRIBE from "
                + Pattern.quote(clientId()) + "\n\\d+: \ttopic-common-message-" + Pattern.quote(userGuid()) + " \\(QoS 1\\)").matcher(log()).find();
    }

    private void route(String method, ResponseCallback<JsonObject> callback) {
        // Only the method name is passed; the route name below is the same for register and
        // unregister.
        java.util.Map<String, String> params = new java.util.HashMap<>();
        params.put("method", method);
        PluginRouter.getInstance().dispatchByName(RuntimeEnvironment.getApplication(), "message.provider.serverOperation", params, callback);
    }

    /** 短信验证码登录（演示用户），然后如 BztLoginActivity 那样打开主界面 */
    private MainActivity logInAndOpenMain() throws Exception {
        ConfigStore.put("secretagree", "1");
        UserSession.getInstance().setEnabledPlugins("ejs,message");   // 启动页从服务端取得的组件列表
        BztLoginActivity login = Robolectric.buildActivity(BztLoginActivity.class).setup().get();
        // Waits for the login screen, once set up, to store a non-empty push URI before typing the
        // phone number.
        waitFor(() -> !ConfigStore.get("message-mqtt-uri").isEmpty());
        ((EditText) login.findViewById(R.id.et_loginid)).setText("13800000000");
        login.findViewById(R.id.bt_getcode).performClick();
        // The code is read back from the stub server rather than from any message on the device.
        waitFor(() -> server.lastSmsCode("13800000000") != null);
        ((EditText) login.findViewById(R.id.et_yzm)).setText(server.lastSmsCode("13800000000"));
        shadowOf(Looper.getMainLooper()).idle();   // 按钮防连点的恢复
        login.findViewById(R.id.btn_login).performClick();
        final Intent[] started = new Intent[1];
        waitFor(() -> {
            // Drains the queue of started activities, skipping intents for any other class, until
            // one targets MainActivity; waitFor repeats the drain until then.
            for (Intent i; started[0] == null && (i = shadowOf(login).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(MainActivity.class.getName())) started[0] = i;
            }
            return started[0] != null;
        });
        // After login the stored URI is whatever the login flow wrote, so it is pointed at the
        // local broker again before the main screen registers push.
        useBroker();
        // The main screen is built from the same intent the login screen started, so it receives
        // the same extras.
        main = Robolectric.buildActivity(MainActivity.class, started[0]).setup();
        return main.get();
    }

    /** 以普通 MQTT 客户端发布 */
    private void publish(String topic, String payload) throws Exception {
        // The publisher uses its own client id and in-memory persistence, and it sends at QoS 1,
        // not retained, to match the subscription.
        MqttClient pub = new MqttClient("tcp://127.0.0.1:" + port, "tester", new MemoryPersistence());
        pub.connect();
        pub.publish(topic, payload.getBytes(StandardCharsets.UTF_8), 1, false);
        pub.disconnect();
        pub.close();
    }

    @Test
    public void mainScreenRegistersPushWithTheUsersClientIdAndTopic() throws Exception {
        logInAndOpenMain();
        waitFor(this::subscribed);
    }

    @Test
    public void publishedMessageBecomesANotificationThatOpensThePage() throws Exception {
        logInAndOpenMain();
        waitFor(this::subscribed);
        // Each user listens only on the topic that ends with their userguid.
        publish("topic-common-message-" + userGuid(),
                "{\"title\":\"证书即将到期\",\"typename\":\"系统通知\",\"url\":\"news/detail.html\",\"rowguid\":\"r-7\"}");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Requires exactly one notification, so a duplicate post would keep the wait from ending.
        waitFor(() -> shadowOf(nm).size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The payload's typename becomes the notification title and its title becomes the body
        // text.
        assertEquals("系统通知", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("证书即将到期", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(EJSWebLoader.class.getName(), tap.getComponent().getClassName());
        assertEquals("r-7", tap.getStringExtra("rowGuid"));
        // Worked example: base URL + "h5/pages/" + "news/detail.html" + "?rowGuid=" + "r-7" gives
        // the expected page URL.
        assertEquals(server.baseUrl() + "h5/pages/news/detail.html?rowGuid=r-7", ((EJSBean) tap.getSerializableExtra("bean")).pageUrl);
    }

    @Test
    public void logoutDisconnectsAndReleasesTheClient() throws Exception {
        MainActivity screen = logInAndOpenMain();
        waitFor(this::subscribed);
        // The id is captured before logout so the disconnect check does not depend on the session
        // after logout.
        String id = clientId();
        AppManager.getInstance().logout(screen);   // “我的”页退出登录按钮
        waitFor(() -> log().contains("Client " + id + " disconnected."));
    }

    @Test
    public void bootRegistersAgainOnlyWhenTheUserHasTheMessageModule() throws Exception {
        logInAs("u-boot");
        UserSession.getInstance().setEnabledPlugins("ejs");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling runs the boot receiver on the main looper, and the one-second sleep gives any
        // background connect time to appear in the log before absence is asserted.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1000);
        assertFalse(log().contains("as u-boot_"));
        // Only the plugin list changes, so the second broadcast shows that the message module
        // alone decides whether registration happens.
        UserSession.getInstance().setEnabledPlugins("ejs,message");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitFor(this::subscribed);
    }

    /** 结果依次记入 results：成功 "ok"，失败 "代码 说明" */
    private static ResponseCallback<JsonObject> into(List<String> results) {
        return new ResponseCallback<JsonObject>() {
            public void onResponse(JsonObject data) { results.add("ok"); }
            public void onFailure(int code, String message, JsonObject errorData) { results.add(code + " " + message); }
        };
    }

    @Test
    public void registerFailsWithoutBrokerUriOrUser() throws Exception {
        List<String> failures = new ArrayList<>();
        ResponseCallback<JsonObject> cb = into(failures);
        logInAs("u-err");
        // Three invalid setups follow: no URI, a URI with no scheme, and a user with no userguid.
        // initConfig rereads the config after each of the first two changes.
        ConfigStore.remove("message-mqtt-uri");
        MessageManager.getInstance().initConfig();
        route("registerMqttPush", cb);
        ConfigStore.put("message-mqtt-uri", "127.0.0.1:" + port);   // 不是地址
        MessageManager.getInstance().initConfig();
        route("registerMqttPush", cb);
        useBroker();
        // The user info keeps a loginid but drops the userguid the client id and topic are built
        // from.
        UserSession.getInstance().setUserInfo("{\"loginid\":\"13800000000\"}");
        route("registerMqttPush", cb);
        // nCopies requires exactly three callbacks, all with code -1 and the same message.
        assertEquals(Collections.nCopies(3, "-1 消息服务未配置或用户未登录"), failures);
        // Waits half a second, then requires that no client of any id ever reached the broker.
        Thread.sleep(500);
        assertFalse(log().contains("New client connected"));
    }

    @Test
    public void logoutWhileStillConnectingLeavesNoClientAndTheNextLoginRegisters() throws Exception {
        logInAs("u-quick");
        // synchronizedList puts the callbacks' writes and the test thread's reads under one lock.
        List<String> results = Collections.synchronizedList(new ArrayList<>());
        route("registerMqttPush", into(results));
        route("unRegisterMqttPush", null);   // 主界面刚打开就退出登录，连接尚未完成
        // Allows 1.5 seconds for an abandoned connect to show up in the log before asserting that
        // it never did.
        Thread.sleep(1500);
        assertFalse(log().contains("New client connected"));
        route("registerMqttPush", into(results));
        waitFor(() -> results.size() == 2);
        // The first result, from the abandoned registration, is not checked; the second
        // registration must succeed.
        assertEquals("ok", results.get(1));
        waitFor(this::subscribed);
    }

    @Test
    public void connectionErrorsReachTheListenerAndReconnectSubscribesAgain() throws Exception {
        logInAs("u-lost");
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        // Wraps the manager's MqttClient directly, and the listener records each event as a string
        // for the waits below.
        MqttServiceClient client = new MqttServiceClient(MessageManager.getInstance().getMqttClient(), new MqttListener() {
            public void onConnectSuccess() { }
            public void onPublishSuccess(MqttToken t) { }
            public void onMessageArrived(String topic, MqttMessage m) { events.add(topic + " " + m); }
            public void onConnectFailure(Throwable cause) { events.add("connect failed"); }
            public void onSubscribeSuccess() { events.add("subscribed"); }
            public void onPublishFailure(MqttToken t) { }
            public void onConnectionLost(Throwable cause) { events.add("lost"); }
            public void onSubscribeFailure() { }
            public void onDisconnectFailure() { }
            public void onDisconnectSuccess() { }
        });
        // Stopping the broker first makes the first connect fail.
        stopBroker();
        client.connect();   // 代理未运行
        waitFor(() -> events.contains("connect failed"));
        startBroker();
        client.connect();
        waitFor(() -> events.contains("subscribed"));
        stopBroker();
        // Killing the broker under a live connection must raise a connection-lost event.
        waitFor(() -> events.contains("lost"));
        startBroker();   // 自动重连后重新订阅
        // A bounded wait of at most 300 × 20 ms, about 6 seconds, for a second "subscribed". It
        // does not fail on timeout; the publish and wait below decide the result.
        for (int i = 0; i < 300 && Collections.frequency(events, "subscribed") < 2; i++) Thread.sleep(20);
        publish("topic-common-message-u-lost", "again");
        // MqttMessage's toString gives the payload text, so the recorded event is the topic, a
        // space and "again".
        waitFor(() -> events.contains("topic-common-message-u-lost again"));
        client.release();
    }
}
