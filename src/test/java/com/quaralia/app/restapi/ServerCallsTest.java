/*
 * Calls the app's REST wrappers against a local stub server and checks the unwrapped replies.
 * Before each test a server starts on a free port, and the user session gets its base URL, a token
 * issued for one phone number, and user info with a fixed guid. The server is stopped after each
 * test. Each Retrofit call runs synchronously, and send picks the custom payload on success or the
 * status object on failure, so assertions read fields directly. Upload calls are also checked for
 * returning null, with no request, when the name or file is unusable.
 */
package com.quaralia.app.restapi;

import com.quaralia.core.util.common.UserSession;
import com.quaralia.stub.server.AppServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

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

@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {
    /**
     * The same guid goes into the session user info and into checkUser. The server only confirms a
     * user when the two match.
     */
    private static final String GUID = "8f6e2c1a-3b7d-4e59-a0c4-1d2e3f405001";
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick any free port. The real address is read back through
        // baseUrl().
        server = AppServer.start(0);
        UserSession.getInstance().setPlatformUrl(server.baseUrl());
        // The token is issued for the phone number that checkUser sends later.
        UserSession.getInstance().setToken(server.issueToken("13800000000"));
        UserSession.getInstance().setUserInfo("{\"userguid\":\"" + GUID + "\",\"displayname\":\"演示用户\"}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** 请求结果：成功时为 custom，失败时为 status {code, text} */
    private static JsonObject send(Call<ResponseBody> call) throws Exception {
        // The call runs on this thread, and the reply is read as a JSON object. A status.code of 1
        // selects "custom". Any other code selects "status", so a refused call yields {code,
        // text}.
        JsonObject body = new JsonParser().parse(call.execute().body().string()).getAsJsonObject();
        return body.getAsJsonObject(body.getAsJsonObject("status").get("code").getAsInt() == 1 ? "custom" : "status");
    }

    private static File file(String name, String text) throws Exception {
        // Files are written under the application's files directory, and each write overwrites the
        // previous content.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    @Test
    public void uploadCornerCountsAndEmpCalls() throws Exception {
        // The content type must come out as application/pdf even though the argument after the
        // file name is empty. The client guid "c-1" must be echoed back.
        JsonObject attach = send(FrameApiCall.uploadAttach(null, "申请表.pdf", "", "cert", "android", "c-1", file("申请表.pdf", "%PDF 申请表")));
        assertEquals("application/pdf", attach.get("contenttype").getAsString());
        assertEquals("c-1", attach.get("clientguid").getAsString());
        // The uploaded file is fetched from the returned download URL with a plain OkHttp client,
        // and its bytes must equal the UTF-8 bytes that were written.
        assertArrayEquals("%PDF 申请表".getBytes(StandardCharsets.UTF_8), new OkHttpClient().newCall(new Request.Builder()
                .url(attach.get("downloadurl").getAsString()).build()).execute().body().bytes());
        // Tip counts come back in the same order as the comma-separated types requested.
        assertEquals("[{\"type\":\"message\",\"count\":2},{\"type\":\"cert\",\"count\":2}]", send(FrameApiCall.getTips("message,cert")).get("list").toString());

        // The user is confirmed with "1" when the phone, guid and name all match the session.
        assertEquals("1", send(EmpApiCall.checkUser("13800000000", GUID, "演示用户")).get("checkresult").getAsString());
        assertEquals("[\"ejs\",\"message\"]", send(EmpApiCall.getModuleList()).get("modules").toString());
        assertEquals(1, send(EmpApiCall.feedback("证书下载很快")).get("count").getAsInt());
        assertEquals(1, send(EmpApiCall.uploaderrorlog("java.lang.NullPointerException")).get("count").getAsInt());
        assertEquals("0", send(EmpApiCall.update()).get("versioncode").getAsString());
    }

    @Test
    public void invalidUploadsAndRefusedCalls() throws Exception {
        File readme = file("readme", "");
        // Each of these three uploads returns null instead of a call. The first has an empty name.
        // The second has a name with no extension. The third points at a.pdf, which this test
        // never writes.
        assertNull(FrameApiCall.uploadAttach(null, "", "pdf", null, null, null, readme));
        assertNull(FrameApiCall.uploadAttach(null, "readme", "", null, null, null, readme));
        assertNull(FrameApiCall.uploadAttach(null, "a.pdf", "", null, null, null, new File(readme.getParent(), "a.pdf")));

        // A guid that differs from the session's is refused, and the refusal text is read from the
        // status object.
        assertEquals("人员不存在", send(EmpApiCall.checkUser("13800000000", "another", "演示用户")).get("text").getAsString());
        // Feedback made only of whitespace is refused as empty.
        assertEquals("反馈内容不能为空", send(EmpApiCall.feedback(" ")).get("text").getAsString());
    }
}
