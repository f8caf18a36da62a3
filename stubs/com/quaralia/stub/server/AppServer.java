/*
 * Stand-in for the app's server (应用服务端替身): a small HTTP server on the JDK's com.sun.net.httpserver that keeps
 * its own state in memory (users, SMS codes it "sends" by printing them, tokens, messages, certificates, QR records,
 * attachments, app config) and answers the endpoints the app calls, under base http://127.0.0.1:<port>/rest/.
 *
 * API calls: POST, form field params=<json> (uploadattach_v7: multipart). Every answer is the envelope
 * {"status":{"code":1,"text":""},"custom":<data>}; code 1 = success, code 0 = refused with a Chinese text.
 * After login the app sends header "Authorization: Bearer <access_token>" (NetHelper adds UserSession.getToken()).
 *
 * Login (for LoginModel):
 *   frame/token           {loginid, password | verificationcode, mshieldsms:"1"|"0"} -> {access_token, token_type, expires_in}
 *                         (mshieldsms "1": SMS code login, an unknown phone is registered; "0": password login)
 *   frame/personalconfig  {loginid, userguid, displayname} (token)     -> {}
 * The rest: see the dispatch table in the constructor. GET h5/pages/... serves a plain page, GET attach/<guid> a file,
 * GET static/update-<code>.apk the package of the version published by publishVersion (or --publish).
 */
package com.quaralia.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AppServer {
    /** 与资源 app_guid 相同 */
    static final String APP_GUID = "5d3c6f1e-9b2a-4c7e-8a41-2f0e6b7d9c10";
    /** 密码密文：Base64(AES/ECB/PKCS5Padding)，与 EncryptUtil.encrypt 相同的密钥 */
    static final String PWD_KEY = "YOUR_PWD_AES_KEY";
    static final long DAY = 24L * 3600 * 1000;
    static final long SMS_VALID_MS = 5 * 60 * 1000;

    /** 拒绝请求：code 0 + 提示语 */
    static class Refused extends Exception {
        Refused(String text) {
            super(text);
        }
    }

    interface Api {
        Object answer(Req r) throws Refused;
    }

    static class Req {
        JsonObject params = new JsonObject();
        User user;
        Map<String, Part> parts = new HashMap<>();

        String param(String key) {
            JsonElement e = params.get(key);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }
    }

    static class Part {
        String filename;
        byte[] data;
    }

    static class User {
        String userguid, loginid, displayname, mobile, password, roletype, issetpwd, sequenceid, dwname;
        String issm = "0", isapply = "0", isdlcert = "0", devicenumber = "", faceimage = "";
        long vcodeChecked;  // 最近一次验证码校验通过的时间（settype "2" 重置密码凭它）
        List<Cert> certs = new ArrayList<>();
        List<Msg> msgs = new ArrayList<>();
        // 消息中心：置顶、关闭通知的消息类型，即时通讯会话
        Set<String> topTypes = new HashSet<>(), mutedTypes = new HashSet<>();
        List<JsonObject> sessions = new ArrayList<>();

        JsonObject info() {
            JsonObject o = new JsonObject();
            o.addProperty("userguid", userguid);
            o.addProperty("loginid", loginid);
            o.addProperty("displayname", displayname);
            o.addProperty("mobile", mobile);
            o.addProperty("roletype", roletype);
            o.addProperty("issetpwd", issetpwd);
            o.addProperty("sequenceid", sequenceid);
            o.addProperty("dwname", dwname);
            o.addProperty("issm", issm);
            return o;
        }

        int unread() {
            int n = 0;
            for (Msg m : msgs) {
                n += "0".equals(m.isdeal) ? 1 : 0;
            }
            return n;
        }
    }

    static class Cert {
        String certguid, certname, certtype, serialnumber, certstatus = "1", notbefore, notafter;
        transient long expires;
    }

    static class Msg {
        String rowguid, title, content, msgtype, isdeal, sendtime;
    }

    static class Sms {
        String code, type;
        long expires;
    }

    static class Attach {
        String attachguid, attachfilename, contenttype, documenttype, clienttag, clientinfo, clientguid;
        transient byte[] data;
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final HttpServer http;
    private final Map<String, Api> apis = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Sms> smsCodes = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, JsonObject> qrRecords = new LinkedHashMap<>();
    private final Map<String, Attach> attachments = new LinkedHashMap<>();
    private final List<JsonObject> helps = new ArrayList<>();
    private final List<JsonObject> feedbacks = new ArrayList<>();
    private final List<JsonObject> errorLogs = new ArrayList<>();
    private final Map<String, String> pageTitles = new HashMap<>();
    private final String[] modules = {"ejs", "message"};
    // 发布的新版本（publishVersion 设置，默认没有）与运行时可设置的应用配置（setAppConfig）
    private int versionCode;
    private String versionName = "", updateLog = "";
    private byte[] apk;
    private final Map<String, String> appConfig = new LinkedHashMap<>();

    private AppServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/rest/", this::handle);
        seed();
        // 登录
        apis.put("frame/token", this::token);
        apis.put("frame/personalconfig", auth(r -> {
            if (!r.user.userguid.equals(r.param("userguid"))) {
                throw new Refused("用户信息不一致");
            }
            return new JsonObject();
        }));
        apis.put("mcert/app/common/SendSMSCode", r -> sendCode(r.param("mobilephone"), "LOGIN", 4));
        apis.put("mcert/app/common/sendsmsvcode", r -> sendCode(r.param("mobile"), r.param("vcodetype"), 6));
        apis.put("mcert/app/common/checkvcode", this::checkVcode);
        apis.put("mcert/app/common/gethelpinfo", r -> {
            JsonArray list = new JsonArray();
            for (JsonObject h : helps) {
                if ((r.param("type").isEmpty() || r.param("type").equals(h.get("type").getAsString()))
                        && (r.param("tag").isEmpty() || r.param("tag").equals(h.get("tag").getAsString()))) {
                    list.add(h);
                }
            }
            return obj("helps", list);
        });
        // 用户、消息、证书、二维码
        apis.put("mcert/app/getuserinfo_guid_v7", auth(r -> {
            r.user.devicenumber = r.param("devicenumber");
            return r.user.info();
        }));
        apis.put("mcert/app/message/getundealmessagenum", auth(r -> obj("messagenum", r.user.unread())));
        apis.put("mcert/app/message/msglist", auth(r -> gson.toJsonTree(r.user.msgs)));
        apis.put("mcert/app/user/mainpage", auth(this::mainPage));
        apis.put("mcert/app/user/modifypwd", auth(this::modifyPwd));
        apis.put("mcert/app/cert/certlist", auth(r -> {
            List<Cert> list = new ArrayList<>();
            for (Cert c : r.user.certs) {
                if (r.param("certstatus").isEmpty() || r.param("certstatus").equals(c.certstatus)) {
                    list.add(c);
                }
            }
            return obj("certs", gson.toJsonTree(list));
        }));
        apis.put("mcert/app/qrinfo/queryQRinfo", auth(r -> {
            JsonObject qr = qrRecords.get(r.param("qrcodeid"));
            JsonObject o = obj("qrcodeid", r.param("qrcodeid"));
            o.addProperty("qrinfo", qr == null ? "" : qr.toString());
            return o;
        }));
        // 人脸
        apis.put("HasFaceImage", auth(r -> obj("hasface", r.user.faceimage.isEmpty() ? "0" : "1")));
        apis.put("mcert/app/user/facereconize", auth(this::faceReconize));
        apis.put("frame/mcert/test/user/AlipayFaceCheck", auth(r -> {
            if (r.user.faceimage.isEmpty()) {
                throw new Refused("未采集人脸信息");
            }
            return obj("result", "1");
        }));
        apis.put("PostFaceImage", r -> {
            for (User u : users.values()) {
                if (!r.param("faceimage").isEmpty() && r.param("faceimage").equals(u.faceimage)) {
                    return obj("access_token", issueToken(u.loginid));
                }
            }
            throw new Refused("人脸识别失败");
        });
        // 应用管理（EMP）
        apis.put("getAppParams", r -> obj("commonparams", appParams(checkApp(r))));
        apis.put("modulelist", r -> {
            checkApp(r);
            checkPlatform(r);
            return obj("modules", gson.toJsonTree(modules));
        });
        apis.put("update", r -> {
            checkApp(r);
            checkPlatform(r);
            JsonObject o = obj("versioncode", String.valueOf(versionCode));
            o.addProperty("versionname", versionName);
            o.addProperty("downloadurl", updateUrl());
            o.addProperty("updatelog", updateLog);
            o.addProperty("forceupdate", "0");
            return o;
        });
        apis.put("checkUser", r -> {
            checkApp(r);
            User u = users.get(r.param("loginid").toLowerCase());
            if (u == null || !u.userguid.equals(r.param("userid"))) {
                throw new Refused("人员不存在");
            }
            return obj("checkresult", "1");
        });
        apis.put("feedback", r -> {
            checkApp(r);
            if (r.param("content").trim().isEmpty()) {
                throw new Refused("反馈内容不能为空");
            }
            r.params.addProperty("time", dateFormat.format(new Date()));
            feedbacks.add(r.params);
            return obj("count", feedbacks.size());
        });
        apis.put("uploaderrorlog", r -> {
            checkApp(r);
            if (r.param("logcontent").isEmpty()) {
                throw new Refused("日志内容为空");
            }
            errorLogs.add(r.params);
            return obj("count", errorLogs.size());
        });
        // 附件、角标
        apis.put("uploadattach_v7", auth(this::uploadAttach));
        apis.put("getcornercountlist_v7", auth(r -> {
            JsonArray list = new JsonArray();
            for (String type : r.param("typestr").split("[,;]")) {
                if (!type.trim().isEmpty()) {
                    JsonObject o = obj("type", type.trim());
                    o.addProperty("count", "message".equals(type.trim()) ? r.user.unread()
                            : "cert".equals(type.trim()) ? r.user.certs.size() : 0);
                    list.add(o);
                }
            }
            return obj("list", list);
        }));
        // 消息中心：消息类型和会话，修改后都返回新的列表
        apis.put("mcert/app/message/typelist", auth(r -> types(r.user)));
        apis.put("mcert/app/message/removetype", auth(r -> {
            if (!r.user.msgs.removeIf(m -> m.msgtype.equals(r.param("typeid")))) {
                throw new Refused("消息类型不存在");
            }
            return types(r.user);
        }));
        apis.put("mcert/app/message/settypetop", auth(r -> typeFlag(r, r.user.topTypes, "1".equals(r.param("istop")))));
        apis.put("mcert/app/message/settypenotify", auth(r -> typeFlag(r, r.user.mutedTypes, "0".equals(r.param("isenable")))));
        apis.put("mcert/app/message/typemsglist", auth(r -> {
            List<Msg> list = new ArrayList<>();
            for (Msg m : r.user.msgs) {
                if (m.msgtype.equals(r.param("typeid"))) {
                    list.add(0, m);
                }
            }
            return obj("msgs", gson.toJsonTree(list));
        }));
        apis.put("mcert/app/message/sessionlist", auth(r -> sessions(r.user)));
        apis.put("mcert/app/message/removesession", auth(r -> {
            r.user.sessions.remove(session(r));
            return sessions(r.user);
        }));
        apis.put("mcert/app/message/setsessiontop", auth(r -> {
            session(r).addProperty("istop", "1".equals(r.param("istop")) ? "1" : "0");
            return sessions(r.user);
        }));
        apis.put("mcert/app/message/ignoresession", auth(r -> {
            session(r).addProperty("tips", 0);
            return sessions(r.user);
        }));
        // 通讯录
        apis.put("mcert/app/contact/list", auth(this::contacts));
        // 联系人详情 {userguid | sequenceid} -> {sequenceid, userguid, displayname, ouname, mobile}（未注册的人员无 userguid、mobile）
        apis.put("mcert/app/contact/detail", auth(r -> {
            for (String[] p : PERSONS) {
                User u = null;
                for (User x : users.values()) {
                    u = p[0].equals(x.sequenceid) ? x : u;
                }
                if (p[0].equals(r.param("sequenceid")) || (u != null && u.userguid.equals(r.param("userguid")))) {
                    JsonObject o = obj("sequenceid", p[0]);
                    o.addProperty("userguid", u == null ? "" : u.userguid);
                    o.addProperty("displayname", p[1]);
                    o.addProperty("ouname", p[2]);
                    o.addProperty("mobile", u == null ? "" : u.mobile);
                    return o;
                }
            }
            throw new Refused("人员不存在");
        }));
    }

    public static AppServer start(int port) throws IOException {
        AppServer server = new AppServer(port);
        server.http.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/rest/";
    }

    public void stop() {
        http.stop(0);
    }

    /** 最近一次发给该手机号的验证码（测试读取），没有时为null */
    public synchronized String lastSmsCode(String phone) {
        Sms sms = smsCodes.get(phone);
        return sms == null ? null : sms.code;
    }

    /** 为用户签发token */
    public synchronized String issueToken(String loginid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, loginid);
        return token;
    }

    /** 设置用户的首页状态（测试、演示用；没有该用户时按验证码登录的新用户建立）：是否实名、证书张数、是否已下载证书 */
    public synchronized void setUserState(String loginid, String issm, int certnum, String isdlcert) {
        User u = users.containsKey(loginid) ? users.get(loginid) : register(loginid);
        u.issm = issm;
        u.isdlcert = isdlcert;
        u.certs.clear();
        for (int i = 0; i < certnum; i++) {
            u.certs.add(cert(u.displayname, "1", 365));
        }
    }

    /** 发布新版本：版本号、版本名、更新说明和供下载的安装包 */
    public synchronized void publishVersion(int code, String name, String log, byte[] apk) {
        versionCode = code;
        versionName = name;
        updateLog = log;
        this.apk = apk;
    }

    /** 设置下发给应用的配置项（如 app-redirect-url、app-apk-hash），覆盖同名的默认值 */
    public synchronized void setAppConfig(String key, String value) {
        appConfig.put(key, value);
    }

    private String updateUrl() {
        return apk == null ? "" : baseUrl() + "static/update-" + versionCode + ".apk";
    }

    /** 参数：[端口] [--publish 版本号 版本名 安装包文件 更新说明] [--config 键=值]... */
    public static void main(String[] args) throws IOException {
        int i = args.length > 0 && !args[0].startsWith("--") ? 1 : 0;
        AppServer server = start(i == 1 ? Integer.parseInt(args[0]) : 8088);
        for (; i < args.length; i++) {
            if ("--publish".equals(args[i])) {
                server.publishVersion(Integer.parseInt(args[i + 1]), args[i + 2], args[i + 4], Files.readAllBytes(Paths.get(args[i + 3])));
                i += 4;
            } else if ("--config".equals(args[i])) {
                String[] kv = args[++i].split("=", 2);
                server.setAppConfig(kv[0], kv[1]);
            }
        }
        System.out.println("[AppServer] listening at " + server.baseUrl());
        System.out.println("[AppServer] demo user 13800000000 / Demo1234; SMS codes are printed below");
    }

    // ---------------------------------------------------------------- state

    private void seed() {
        User u = new User();
        u.userguid = "8f6e2c1a-3b7d-4e59-a0c4-1d2e3f405001";
        u.loginid = "13800000000";
        u.mobile = "13800000000";
        u.password = "Demo1234";
        u.displayname = "演示用户";
        u.roletype = "1";
        u.issetpwd = "1";
        u.sequenceid = "100001";
        u.dwname = "演示科技有限公司";
        u.issm = "1";
        u.isdlcert = "1";
        u.certs.add(cert("演示用户", "1", 365));
        u.certs.add(cert("演示科技有限公司", "2", 20));
        u.msgs.add(msg("1", "您的个人证书申请已通过审核", "请在“证书管理”中下载证书。", "0"));
        u.msgs.add(msg("2", "张三申请加入演示科技有限公司", "请在“人员管理”中审核。", "0"));
        u.msgs.add(msg("3", "企业证书即将到期", "演示科技有限公司的证书将于20天后到期，请及时延期。", "1"));
        u.sessions.add(chat("200001", "演示科技工作群", "2", "张三：明天上午十点开会", 2));
        u.sessions.add(chat("100002", "张三", "1", "证书已经下载好了", 0));
        users.put(u.loginid, u);
        qrRecords.put("QR1001", qr("QR1001", "1", "扫码登录演示政务平台"));
        qrRecords.put("QR2001", qr("QR2001", "3", "签署《演示合同》"));
        qrRecords.put("QR3001", qr("QR3001", "5", "解密演示文件"));
        helps.add(help("1", "login", "收不到验证码怎么办", "请确认手机号正确，60秒后可重新获取。"));
        helps.add(help("1", "cert", "如何申请证书", "在首页点击“下载证书”，按提示完成实名认证后申请。"));
        helps.add(help("2", "cert", "证书到期如何延期", "在“证书管理”中选择证书，点击“延期”。"));
        appConfig.put("app-redirect-url", "");
        appConfig.put("app-apk-hash", "");
    }

    private Cert cert(String name, String type, int days) {
        Cert c = new Cert();
        c.certguid = UUID.randomUUID().toString();
        c.certname = name;
        c.certtype = type;
        c.serialnumber = Long.toHexString(random.nextLong() & Long.MAX_VALUE).toUpperCase();
        c.notbefore = dateFormat.format(new Date(System.currentTimeMillis() - (365 - days) * DAY));
        c.expires = System.currentTimeMillis() + days * DAY;
        c.notafter = dateFormat.format(new Date(c.expires));
        return c;
    }

    private Msg msg(String type, String title, String content, String isdeal) {
        Msg m = new Msg();
        m.rowguid = UUID.randomUUID().toString();
        m.msgtype = type;
        m.title = title;
        m.content = content;
        m.isdeal = isdeal;
        m.sendtime = dateFormat.format(new Date());
        return m;
    }

    private static JsonObject qr(String id, String type, String title) {
        JsonObject o = obj("qrcodeid", id);
        o.addProperty("qrcodetype", type);
        o.addProperty("title", title);
        return o;
    }

    private static JsonObject help(String type, String tag, String title, String content) {
        JsonObject o = obj("type", type);
        o.addProperty("tag", tag);
        o.addProperty("title", title);
        o.addProperty("content", content);
        return o;
    }

    /** 应用配置：服务地址、H5页面地址（均由本服务提供）、消息推送 */
    private JsonObject appParams(String base) {
        JsonObject o = new JsonObject();
        o.addProperty("business-rest-url", base);
        o.addProperty("message-mqtt-uri", "tcp://127.0.0.1:1883");
        o.addProperty("message-channel-id", "mcert");
        o.addProperty("message-rest-url", base + "message/");
        o.addProperty("push_page_url", base + "h5/pages/");
        o.addProperty("app-launch-image-url", base + "static/launch.png");
        o.addProperty("businessno", "mcert-demo-01");
        o.addProperty("businesskey", "YOUR_BUSINESS_KEY");
        o.addProperty("wx_pay_app_id", "YOUR_WX_PAY_APP_ID");
        String[][] pages = {
                {"news_url", "news/news_list.html", "消息"},
                {"homepage_admin", "home/home_admin.html", "首页（管理员）"},
                {"homepage_clerks", "home/home_clerks.html", "首页（经办人）"},
                {"homepage_visitor", "home/home_visitor.html", "首页"},
                {"secret_url", "set/secret.html", "隐私政策"},
                {"urlscheme_transition_url", "sweepcode/code_transition.html", "扫码跳转"},
                {"czjl_url", "mine/records.html", "操作记录"},
                {"zfgl_url", "mine/payment.html", "支付管理"},
                {"kfp_url", "mine/invoice.html", "开发票"},
                {"ych_url", "mine/unusual.html", "异常处理"},
                {"qygl_url", "mine/enterprise.html", "企业管理"},
                {"setting_url", "set/set_index.html", "设置"}};
        for (String[] page : pages) {
            o.addProperty(page[0], base + "h5/pages/" + page[1]);
            pageTitles.put(page[1], page[2]);
        }
        o.addProperty("app-update-url", updateUrl());
        for (Map.Entry<String, String> e : appConfig.entrySet()) {
            o.addProperty(e.getKey(), e.getValue());
        }
        return o;
    }

    // ---------------------------------------------------------------- endpoints

    private Object token(Req r) throws Refused {
        String loginid = r.param("loginid").toLowerCase();
        User u = users.get(loginid);
        if ("1".equals(r.param("mshieldsms"))) {
            String code = r.param("verificationcode").isEmpty() ? r.param("password") : r.param("verificationcode");
            Sms sms = smsCodes.get(loginid);
            if (sms == null || sms.expires < System.currentTimeMillis() || !sms.code.equals(code)
                    || !("LOGIN".equals(sms.type) || "LOGIN_REG".equals(sms.type))) {
                throw new Refused("验证码错误或已过期");
            }
            smsCodes.remove(loginid);
            if (u == null) {
                u = register(loginid);
            }
        } else if (u == null || !u.password.equals(r.param("password"))) {
            throw new Refused("用户名或密码错误");
        }
        JsonObject o = obj("access_token", issueToken(u.loginid));
        o.addProperty("token_type", "bearer");
        o.addProperty("expires_in", 7 * 24 * 3600);
        return o;
    }

    /** 验证码登录的新手机号：注册为个人用户，尚未设置密码 */
    private User register(String phone) {
        User u = new User();
        u.userguid = UUID.randomUUID().toString();
        u.loginid = phone;
        u.mobile = phone;
        u.password = "";
        u.displayname = phone.substring(0, 3) + "****" + phone.substring(7);
        u.roletype = "0";
        u.issetpwd = "0";
        u.sequenceid = String.valueOf(100001 + users.size());
        u.dwname = "";
        users.put(phone, u);
        return u;
    }

    private Object sendCode(String phone, String type, int length) throws Refused {
        if (!phone.matches("^1[3-9]\\d{9}$")) {
            throw new Refused("手机号格式不正确");
        }
        if (type.isEmpty()) {
            throw new Refused("验证码类型不能为空");
        }
        if (!type.startsWith("LOGIN") && !users.containsKey(phone)) {
            throw new Refused("该手机号未注册");
        }
        Sms sms = new Sms();
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) {
            code.append(random.nextInt(10));
        }
        sms.code = code.toString();
        sms.type = type;
        sms.expires = System.currentTimeMillis() + SMS_VALID_MS;
        smsCodes.put(phone, sms);
        System.out.println("[AppServer] 短信验证码 " + phone + " (" + type + "): " + sms.code);
        return obj("expires_in", SMS_VALID_MS / 1000);
    }

    /** 校验验证码：已登录时校验本人手机号的，否则校验该类型最近发出的 */
    private Object checkVcode(Req r) throws Refused {
        String phone = r.user == null ? null : r.user.mobile;
        for (Map.Entry<String, Sms> e : smsCodes.entrySet()) {
            Sms sms = e.getValue();
            if ((phone == null || phone.equals(e.getKey())) && sms.type.equals(r.param("vcodetype"))
                    && sms.code.equals(r.param("vcode")) && sms.expires >= System.currentTimeMillis()) {
                smsCodes.remove(e.getKey());
                if (r.user != null) {
                    r.user.vcodeChecked = System.currentTimeMillis();
                }
                return obj("mobile", e.getKey());
            }
        }
        throw new Refused("验证码错误或已过期");
    }

    private Object mainPage(Req r) {
        User u = r.user;
        int overnum = 0;
        for (Cert c : u.certs) {
            overnum += c.expires - System.currentTimeMillis() < 30 * DAY ? 1 : 0;
        }
        JsonObject o = obj("roletype", u.roletype);
        o.addProperty("issm", u.issm);
        o.addProperty("isapply", u.isapply);
        o.addProperty("certnum", u.certs.size());
        o.addProperty("dwname", u.dwname);
        o.addProperty("isapplycert", u.certs.isEmpty() ? "0" : "1");
        o.addProperty("isdlcert", u.isdlcert);
        o.addProperty("overnum", overnum);
        return o;
    }

    /** 修改密码：settype "1" 需原密码；"2" 为短信验证后重置（需先 checkvcode 通过）；其他为首次设置。密码为 EncryptUtil 密文 */
    private Object modifyPwd(Req r) throws Refused {
        String newpwd = decryptPwd(r.param("newpwd"));
        if ("1".equals(r.param("settype")) && !r.user.password.equals(decryptPwd(r.param("prepwd")))) {
            throw new Refused("原密码错误");
        }
        if ("2".equals(r.param("settype")) && r.user.vcodeChecked + SMS_VALID_MS < System.currentTimeMillis()) {
            throw new Refused("请先验证手机号");
        }
        if (newpwd.length() < 6) {
            throw new Refused("密码长度不能少于6位");
        }
        r.user.password = newpwd;
        r.user.issetpwd = "1";
        r.user.vcodeChecked = 0;
        return new JsonObject();
    }

    private Object faceReconize(Req r) throws Refused {
        if (r.param("faceimage").isEmpty()) {
            throw new Refused("人脸图片为空");
        }
        if (r.user.faceimage.isEmpty()) {
            r.user.faceimage = r.param("faceimage");
        } else if (!r.user.faceimage.equals(r.param("faceimage"))) {
            throw new Refused("人脸比对不通过");
        }
        return obj("result", "1");
    }

    private Object uploadAttach(Req r) throws Refused {
        Part file = null;
        for (Part p : r.parts.values()) {
            file = p.filename != null ? p : file;
        }
        if (file == null) {
            throw new Refused("未收到附件");
        }
        Attach a = new Attach();
        a.attachguid = UUID.randomUUID().toString();
        a.attachfilename = text(r, "attachfilename");
        a.contenttype = text(r, "contenttype");
        a.documenttype = text(r, "documenttype");
        a.clienttag = text(r, "clienttag");
        a.clientinfo = text(r, "clientinfo");
        a.clientguid = text(r, "clientguid");
        a.data = file.data;
        attachments.put(a.attachguid, a);
        JsonObject o = gson.toJsonTree(a).getAsJsonObject();
        o.addProperty("size", a.data.length);
        o.addProperty("downloadurl", baseUrl() + "attach/" + a.attachguid);
        return o;
    }

    private static String text(Req r, String name) {
        Part p = r.parts.get(name);
        return p == null ? "" : new String(p.data, StandardCharsets.UTF_8);
    }

    private String checkApp(Req r) throws Refused {
        if (!APP_GUID.equals(r.param("appguid"))) {
            throw new Refused("应用未注册");
        }
        return baseUrl();
    }

    private static void checkPlatform(Req r) throws Refused {
        if (!"android".equals(r.param("platform")) && !"ios".equals(r.param("platform"))) {
            throw new Refused("不支持的平台");
        }
    }

    private Api auth(Api api) {
        return r -> {
            if (r.user == null) {
                throw new Refused("登录已失效，请重新登录");
            }
            return api.answer(r);
        };
    }

    static String decryptPwd(String cipherText) throws Refused {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(PWD_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Refused("密码格式错误");
        }
    }

    // ---------------------------------------------------------------- message centre, contacts

    static final Map<String, String> MSG_TYPES = new HashMap<>();
    /** 通讯录人员 {id(sequenceid), name, desc(部门)}，群组，设备 */
    static final String[][] PERSONS = {{"100001", "演示用户", "技术部"}, {"100002", "张三", "技术部"},
            {"100003", "李四", "综合部"}, {"100004", "王五", "综合部"}};
    static final String[][] GROUPS = {{"200001", "演示科技工作群", "4人"}, {"200002", "技术部项目组", "2人"}};
    static final String[][] DEVICES = {{"300001", "我的电脑", "Windows 客户端"}};

    static {
        MSG_TYPES.put("1", "证书消息");
        MSG_TYPES.put("2", "企业消息");
        MSG_TYPES.put("3", "到期提醒");
    }

    private JsonObject chat(String chatid, String title, String chattype, String content, int tips) {
        JsonObject o = obj("chatid", chatid);
        o.addProperty("title", title);
        o.addProperty("chattype", chattype);
        o.addProperty("content", content);
        o.addProperty("sendtime", dateFormat.format(new Date()));
        o.addProperty("tips", tips);
        o.addProperty("istop", "0");
        return o;
    }

    /** 消息类型：按 msgtype 归类，{typeid, typename, content(最新一条标题), sendtime, tips(未读数), istop, isenable}，置顶的在前 */
    private JsonObject types(User u) {
        Map<String, JsonObject> map = new LinkedHashMap<>();
        for (Msg m : u.msgs) {
            JsonObject t = map.get(m.msgtype);
            if (t == null) {
                t = obj("typeid", m.msgtype);
                t.addProperty("typename", MSG_TYPES.containsKey(m.msgtype) ? MSG_TYPES.get(m.msgtype) : "其他消息");
                t.addProperty("tips", 0);
                t.addProperty("istop", u.topTypes.contains(m.msgtype) ? "1" : "0");
                t.addProperty("isenable", u.mutedTypes.contains(m.msgtype) ? "0" : "1");
                map.put(m.msgtype, t);
            }
            t.addProperty("content", m.title);
            t.addProperty("sendtime", m.sendtime);
            t.addProperty("tips", t.get("tips").getAsInt() + ("0".equals(m.isdeal) ? 1 : 0));
        }
        return obj("types", topFirst(new ArrayList<>(map.values())));
    }

    private JsonObject typeFlag(Req r, Set<String> set, boolean on) throws Refused {
        boolean found = false;
        for (Msg m : r.user.msgs) {
            found |= m.msgtype.equals(r.param("typeid"));
        }
        if (!found) {
            throw new Refused("消息类型不存在");
        }
        if (on) {
            set.add(r.param("typeid"));
        } else {
            set.remove(r.param("typeid"));
        }
        return types(r.user);
    }

    private JsonObject sessions(User u) {
        return obj("sessions", topFirst(new ArrayList<>(u.sessions)));
    }

    private static JsonObject session(Req r) throws Refused {
        for (JsonObject s : r.user.sessions) {
            if (s.get("chatid").getAsString().equals(r.param("chatid"))) {
                return s;
            }
        }
        throw new Refused("会话不存在");
    }

    private static JsonArray topFirst(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (String top : new String[]{"1", "0"}) {
            for (JsonObject o : list) {
                if (top.equals(o.get("istop").getAsString())) {
                    array.add(o);
                }
            }
        }
        return array;
    }

    /** 通讯录 {type, keyword}：0 全部人员 1 我的部门 2 最近联系人（单聊会话） 3 群组 4 我的设备；keyword 按名称筛选 */
    private JsonObject contacts(Req r) {
        String myOu = null;
        for (String[] p : PERSONS) {
            myOu = p[0].equals(r.user.sequenceid) ? p[2] : myOu;
        }
        String type = r.param("type").isEmpty() ? "0" : r.param("type");
        String[][] rows = "3".equals(type) ? GROUPS : "4".equals(type) ? DEVICES : PERSONS;
        JsonArray list = new JsonArray();
        for (String[] row : rows) {
            boolean recent = false;
            for (JsonObject s : r.user.sessions) {
                recent |= "1".equals(s.get("chattype").getAsString()) && row[0].equals(s.get("chatid").getAsString());
            }
            if (("1".equals(type) && !row[2].equals(myOu)) || ("2".equals(type) && !recent)
                    || !row[1].contains(r.param("keyword"))) {
                continue;
            }
            JsonObject o = obj("id", row[0]);
            o.addProperty("name", row[1]);
            o.addProperty("desc", row[2]);
            list.add(o);
        }
        return obj("list", list);
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/rest/".length());
        try {
            byte[] body = readAll(ex.getRequestBody());
            if ("GET".equals(ex.getRequestMethod()) || "HEAD".equals(ex.getRequestMethod())) {
                serveGet(ex, path);
                return;
            }
            Api api = apis.get(path);
            if (api == null) {
                reply(ex, 404, "application/json; charset=utf-8", envelope(0, "接口不存在：" + path, null));
                return;
            }
            Req r = new Req();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) {
                r.parts = multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            } else {
                String params = form(new String(body, StandardCharsets.UTF_8)).get("params");
                if (params != null && !params.isEmpty()) {
                    r.params = new JsonParser().parse(params).getAsJsonObject();
                }
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.startsWith("Bearer ") && tokens.containsKey(auth.substring(7))) {
                r.user = users.get(tokens.get(auth.substring(7)));
            }
            Object custom;
            try {
                custom = api.answer(r);
            } catch (Refused e) {
                reply(ex, 200, "application/json; charset=utf-8", envelope(0, e.getMessage(), null));
                return;
            }
            reply(ex, 200, "application/json; charset=utf-8", envelope(1, "", gson.toJsonTree(custom)));
        } catch (Exception e) {
            System.out.println("[AppServer] bad request " + path + ": " + e);
            reply(ex, 200, "application/json; charset=utf-8", envelope(0, "请求参数错误", null));
        }
    }

    private void serveGet(HttpExchange ex, String path) throws IOException {
        if (path.startsWith("attach/") && attachments.containsKey(path.substring(7))) {
            Attach a = attachments.get(path.substring(7));
            ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + a.attachguid + "\"");
            reply(ex, 200, "application/octet-stream", a.data);
        } else if (apk != null && path.equals("static/update-" + versionCode + ".apk")) {
            reply(ex, 200, "application/vnd.android.package-archive", apk);
        } else if (path.equals("static/launch.png")) {
            reply(ex, 200, "image/png", Base64.getDecoder().decode(LAUNCH_PNG));
        } else if (path.startsWith("h5/pages/") && path.endsWith(".html")) {
            String page = path.substring("h5/pages/".length());
            String title = pageTitles.containsKey(page) ? pageTitles.get(page) : page.substring(page.lastIndexOf('/') + 1);
            String text = page;
            String rowGuid = form(String.valueOf(ex.getRequestURI().getRawQuery())).get("rowGuid");
            for (User u : users.values()) {
                for (Msg m : u.msgs) {
                    if (m.rowguid.equals(rowGuid)) {
                        // 打开消息页即视为已处理
                        m.isdeal = "1";
                        title = m.title;
                        text = m.content;
                    }
                }
            }
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                    + "<title>" + title + "</title></head><body><h3>" + title + "</h3><p>" + text + "</p></body></html>";
            reply(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else {
            reply(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] envelope(int code, String text, JsonElement custom) {
        JsonObject status = obj("code", code);
        status.addProperty("text", text);
        JsonObject o = new JsonObject();
        o.add("status", status);
        o.add("custom", custom);
        return o.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            // HEAD：只答长度（下载器用它取文件大小）
            ex.getResponseHeaders().set("Content-Length", String.valueOf(data.length));
            ex.sendResponseHeaders(status, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(status, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof JsonElement) {
            o.add(key, (JsonElement) value);
        } else if (value instanceof Number) {
            o.addProperty(key, (Number) value);
        } else {
            o.addProperty(key, String.valueOf(value));
        }
        return o;
    }

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static Map<String, Part> multipart(byte[] body, String boundary) {
        Map<String, Part> parts = new HashMap<>();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                Part p = new Part();
                p.filename = file.find() ? file.group(1) : null;
                p.data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
                parts.put(name.group(1), p);
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** 启动图：90x160 单色 PNG */
    private static final String LAUNCH_PNG = "iVBORw0KGgoAAAANSUhEUgAAAFoAAACgCAIAAAADw+wqAAAA1UlEQVR42u3QMQ0AAAgDsFnDCv49jA8VTaqgmS0vCnTo0KFDhw4dOnTo0KFDhw4dOnTo0IEOHTp06NChQ4cOHTp06NChQ4cOHTp0oEOHDh06dOjQoUOHDh06dOjQoUOHDh3o0KFDhw4dOnTo0KFDhw4dOnTo0KFDBzp06NChQ4cOHTp06NChQ4cOHTp06NCBDh06dOjQoUOHDh06dOjQoUOHDh06dFjQoUOHDh06dOjQoUOHDh06dOjQoUMHOnTo0KFDhw4dOnTo0KFDhw4dOnTo0MH2AJrj3dZp+BeHAAAAAElFTkSuQmCC";
}
