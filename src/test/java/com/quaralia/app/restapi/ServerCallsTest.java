package com.quaralia.app.restapi;

import android.os.Looper;

import com.quaralia.core.net.ResponseCallback;
import com.quaralia.core.net.SimpleRequest;
import com.quaralia.core.util.common.UserSession;
import com.quaralia.stub.server.AppServer;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Call;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {
    private static final String USER_GUID = "8f6e2c1a-3b7d-4e59-a0c4-1d2e3f405001";
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start(0);
        UserSession.getInstance().setPlatformUrl(server.baseUrl());
        UserSession.getInstance().setToken(server.issueToken("13800000000"));
        UserSession.getInstance().setUserInfo("{\"userguid\":\"" + USER_GUID + "\",\"loginid\":\"13800000000\",\"displayname\":\"演示用户\"}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** 发出请求，等到结果：成功时为 custom，失败时为 {failure: 提示} */
    private static JsonObject send(Call<ResponseBody> call) throws Exception {
        final JsonObject[] result = new JsonObject[1];
        new SimpleRequest<>(call, new ResponseCallback<JsonObject>() {
            @Override
            public void onResponse(JsonObject data) {
                result[0] = data;
            }

            @Override
            public void onFailure(int code, String message, JsonObject errorData) {
                result[0] = new JsonObject();
                result[0].addProperty("failure", message);
            }
        }).call();
        for (int i = 0; i < 250 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return result[0];
    }

    @Test
    public void uploadCornerCountsAndEmpCalls() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "申请表.pdf");
        byte[] bytes = "%PDF-1.4 申请表".getBytes(StandardCharsets.UTF_8);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        JsonObject attach = send(FrameApiCall.uploadAttach(null, "申请表.pdf", "", "cert", "android", "c-1", file));
        assertEquals("application/pdf", attach.get("contenttype").getAsString());
        assertEquals("申请表.pdf|cert|android|c-1", attach.get("attachfilename").getAsString() + "|" + attach.get("clienttag").getAsString()
                + "|" + attach.get("clientinfo").getAsString() + "|" + attach.get("clientguid").getAsString());
        byte[] stored = new OkHttpClient().newCall(new Request.Builder().url(attach.get("downloadurl").getAsString()).build()).execute().body().bytes();
        assertArrayEquals(bytes, stored);
        assertEquals("[{\"type\":\"message\",\"count\":2},{\"type\":\"cert\",\"count\":2}]",
                send(FrameApiCall.getTips("message,cert")).get("list").toString());

        assertEquals("1", send(EmpApiCall.checkUser("13800000000", USER_GUID, "演示用户")).get("checkresult").getAsString());
        assertEquals("[\"ejs\",\"message\"]", send(EmpApiCall.getModuleList()).get("modules").toString());
        assertEquals(1, send(EmpApiCall.feedback("证书下载很快")).get("count").getAsInt());
        assertEquals(1, send(EmpApiCall.uploaderrorlog("java.lang.NullPointerException")).get("count").getAsInt());
        assertEquals("1.0.0", send(EmpApiCall.update()).get("versionname").getAsString());
    }

    @Test
    public void invalidUploadsAndRefusedCalls() throws Exception {
        File missing = new File(RuntimeEnvironment.getApplication().getFilesDir(), "none.pdf");
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "readme");
        new FileOutputStream(file).close();
        assertNull(FrameApiCall.uploadAttach(null, "", "pdf", null, null, null, file));
        assertNull(FrameApiCall.uploadAttach(null, "readme", "", null, null, null, file));
        assertNull(FrameApiCall.uploadAttach(null, "none.pdf", "", null, null, null, missing));
        assertEquals("readme", send(FrameApiCall.uploadAttach(null, "readme", "txt", null, null, null, file)).get("attachfilename").getAsString());

        assertEquals("人员不存在", send(EmpApiCall.checkUser("13800000000", "another-guid", "演示用户")).get("failure").getAsString());
        assertEquals("反馈内容不能为空", send(EmpApiCall.feedback(" ")).get("failure").getAsString());
        UserSession.getInstance().setToken("");
        assertEquals("登录已失效，请重新登录", send(FrameApiCall.getTips("message")).get("failure").getAsString());
    }
}
