// Stand-in for the app's REST server: answers every URL key UrlBean reads from src/main/assets/url.properties,
// on 127.0.0.1 at the port of its Domain, with in-memory state seeded from server-seed.json (stubs/server-data).
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

public final class AppServer {
    private static final long HOUR = 3600_000L, DAY = 24 * HOUR;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Random RANDOM = new Random();

    private static HttpServer http;
    private static String base;
    // 状态：种子数据（时间在载入时按当前时间换算）及运行中产生的数据
    private static JsonObject ent, draw, version;
    private static JsonArray users, categories, notices, messages, menus, ads, news, activities;
    private static final Map<String, JsonObject> codes = new HashMap<>();   // 鉴权码 -> uid、跳转地址
    private static final Map<String, Integer> tokens = new HashMap<>(), newsTokens = new HashMap<>();
    private static final Map<String, Integer> loginErrors = new HashMap<>(), adClicks = new HashMap<>(), pushDevices = new HashMap<>();
    private static final Map<Integer, String> dynamicPasswords = new HashMap<>();
    private static final Map<String, String> smsCodes = new HashMap<>();
    private static final Set<String> noticeReads = new HashSet<>();   // 公告id:用户id
    private static final Set<Integer> msgReads = new HashSet<>();
    private static final List<JsonObject> feedbacks = new ArrayList<>(), loginDevices = new ArrayList<>();
    private static final Map<String, byte[]> files = new HashMap<>();
    private static int nextId;

    record Reply(int status, String type, byte[] body, String location) {}

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("server stand-in listening on " + base);
    }

    /** 已启动时不做任何事 */
    public static synchronized void start() throws IOException {
        if (http != null) {
            return;
        }
        int port = URI.create(domain()).getPort();
        base = "http://127.0.0.1:" + port;
        load();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", AppServer::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** 回到种子数据（测试之间） */
    public static synchronized void reset() throws IOException {
        if (http != null) {
            load();
        }
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    /** 代替短信：最近发给该手机号的注册验证码 */
    public static synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** 代替短信：最近发给该用户的动态密码 */
    public static synchronized String dynamicPassword(String loginName) {
        JsonObject u = userByName(loginName);
        return u == null ? null : dynamicPasswords.get(id(u));
    }

    /** 测试用：该推送令牌注册到的用户 id，未注册时为 null */
    public static synchronized Integer pushDevice(String token) {
        return pushDevices.get(token);
    }

    private static String domain() throws IOException {
        Properties p = new Properties();
        File f = new File("src/main/assets/url.properties");
        try (InputStream in = f.exists() ? new FileInputStream(f) : AppServer.class.getResourceAsStream("/url.properties")) {
            if (in == null) {
                throw new FileNotFoundException(f.getPath());
            }
            p.load(in);
        }
        return p.getProperty("Domain");
    }

    private static void load() throws IOException {
        String text;
        try (InputStream in = AppServer.class.getResourceAsStream("/server-seed.json")) {
            text = in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    : Files.readString(new File("stubs/server-data/server-seed.json").toPath());
        }
        JsonObject s = JsonParser.parseString(text.replace("{Domain}", base)).getAsJsonObject();
        ent = s.getAsJsonObject("enterprise");
        draw = s.getAsJsonObject("draw");
        version = s.getAsJsonObject("version");
        users = s.getAsJsonArray("users");
        categories = s.getAsJsonArray("categories");
        notices = s.getAsJsonArray("notices");
        messages = s.getAsJsonArray("messages");
        menus = s.getAsJsonArray("menus");
        ads = s.getAsJsonArray("ads");
        news = s.getAsJsonArray("news");
        activities = s.getAsJsonArray("activities");
        for (Map<?, ?> m : List.of(codes, tokens, newsTokens, loginErrors, adClicks, pushDevices, dynamicPasswords, smsCodes, files)) {
            m.clear();
        }
        noticeReads.clear();
        msgReads.clear();
        feedbacks.clear();
        loginDevices.clear();
        nextId = 1000;
        long now = System.currentTimeMillis();
        for (JsonObject n : each(notices)) {
            long t = now - n.get("Ago").getAsLong() * HOUR;
            n.addProperty("ModifiedTick", t);
            n.addProperty("Created", text(t));
            n.addProperty("Modified", text(t));
            n.addProperty("EnterpriseName", str(ent, "Name"));
            n.addProperty("IsRelease", true);
            for (JsonObject a : each(n.getAsJsonArray("FileUrl"))) {
                a.add("PlacardId", n.get("Id"));
                a.addProperty("CreateTime", text(t));
            }
        }
        for (JsonObject m : each(messages)) {
            long t = now - m.get("Ago").getAsLong() * HOUR;
            m.addProperty("Created", t);
            m.addProperty("SendTime", t);
            m.addProperty("Modified", text(t));
            if (!m.has("Items")) {
                m.add("Items", new JsonArray());
            }
            for (JsonObject i : each(m.getAsJsonArray("Items"))) {
                i.addProperty("MessageId", m.get("Id").getAsString());
            }
        }
        for (JsonObject a : each(ads)) {
            a.addProperty("StartDateTime", "/Date(" + (now + a.get("StartDays").getAsLong() * DAY) + "+0800)/");
            a.addProperty("EndDateTime", "/Date(" + (now + a.get("EndDays").getAsLong() * DAY) + "+0800)/");
        }
        for (JsonObject n : each(news)) {
            long t = now - n.get("Ago").getAsLong() * HOUR;
            n.addProperty("publishedTime", t);
            n.addProperty("publishedTimeText", text(t));
            n.addProperty("createdTime", t);
            n.addProperty("createdTimeText", text(t));
            for (JsonObject c : each(n.getAsJsonArray("comments"))) {
                c.addProperty("submittedTime", now - c.get("Ago").getAsLong() * HOUR);
            }
        }
        int i = 0;
        for (JsonObject a : each(activities)) {
            a.addProperty("start_time", String.valueOf(now + a.get("StartDays").getAsLong() * DAY));
            a.addProperty("end_time", String.valueOf(now + a.get("EndDays").getAsLong() * DAY));
            a.addProperty("image", base + "/img/act" + (++i) + ".png");
            a.addProperty("publisher_organ", str(ent, "Name"));
            a.addProperty("publisher_department", str(ent.getAsJsonArray("Departments").get(0).getAsJsonObject(), "Name"));
            a.addProperty("consumer_key", "1");
        }
        draw.addProperty("End", now + draw.get("EndDays").getAsLong() * DAY);
    }

    private static void serve(HttpExchange ex) throws IOException {
        Reply r;
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (AppServer.class) {
                r = route(ex.getRequestURI().getPath(), q, body, ex.getRequestHeaders().getFirst("Content-Type"));
            }
        } catch (Exception e) {
            r = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
        }
        if (r.location() != null) {
            ex.getResponseHeaders().set("Location", r.location());
        }
        ex.getResponseHeaders().set("Content-Type", r.type());
        ex.sendResponseHeaders(r.status(), r.body().length == 0 ? -1 : r.body().length);
        if (r.body().length > 0) {
            ex.getResponseBody().write(r.body());
        }
        ex.close();
    }

    private static Reply route(String path, Map<String, String> q, byte[] body, String contentType) throws IOException {
        switch (path) {
            case "/api/account/login": return login(json(body), false);
            case "/api/account/dynamiclogin": return login(json(body), true);
            case "/api/account/dynamicpassword": return dynamicPasswordSend(q.get("loginName"));
            case "/api/account/smscode": return smsCodeSend(q.get("phone"));
            case "/api/account/register": return register(q);
            case "/api/oauth/token": return oauthToken(q.get("code"));
            case "/api/oauth/appcode": return appCode(json(body));
            case "/api/device/login": loginDevices.add(json(body)); return json(obj("Result", true));
            case "/api/push/register": pushDevices.put(q.get("token"), num(q, "uid")); return json(obj("result", true));
            case "/api/push/unregister": return json(obj("result", pushDevices.remove(q.get("token")) != null));
            case "/api/apps": return apps(num(q, "uid"), num(q, "entId"));
            case "/api/notice/list": return noticeList(q);
            case "/api/notice/unread": return noticeUnread(num(q, "uid"));
            case "/api/notice/read": return mark(find(notices, "Id", q.get("id")) != null && noticeReads.add(q.get("id") + ":" + q.get("uid")), find(notices, "Id", q.get("id")));
            case "/api/msg/list": return json(obj("Content", msgList(num(q, "uid"), Long.parseLong(q.get("stamp")), null, Long.parseLong(q.get("pageSize")))));
            case "/api/msg/typed": return json(msgList(num(q, "uid"), Long.parseLong(q.get("stamp")), q.get("type"), Long.MAX_VALUE));
            case "/api/msg/unread": return msgUnread(num(q, "uid"));
            case "/api/msg/read": return mark(find(messages, "Id", q.get("id")) != null && msgReads.add(num(q, "id")), find(messages, "Id", q.get("id")));
            case "/api/msg/readmany": return readMany(q.get("ids"), q.get("type"));
            case "/api/msg/item": return msgItem(q.get("itemId"));
            case "/api/msg/menu": return msgMenu(tokens.get(q.get("access_token")));
            case "/api/msg/notification": return notificationStatus(q);
            case "/api/feedback": return feedback(json(body));
            case "/api/ads": return json(filter(ads, a -> a.get("EnterpriseId").getAsString().equals(q.get("entId"))));
            case "/api/ads/click": return find(ads, "AdId", q.get("adId")) == null ? notFound() : json(obj("result", true, "ClickCount", adClicks.merge(q.get("adId"), 1, Integer::sum)));
            case "/api/version": return json(version);
            case "/api/upload/img": return upload(body, contentType);
            case "/api/dynamic/token": return newsToken(q.get("code"));
            case "/api/dynamic/list": return newsList(q);
            case "/api/dynamic/detail": return newsDetail(q);
            case "/api/dynamic/comment/count": return commentCount(q);
            case "/api/dynamic/comment/list": return commentList(q);
            case "/api/dynamic/comment/submit": return commentSubmit(newsTokens.get(q.get("access_token")), json(body));
            case "/api/activity/list": return activityList(q);
            case "/api/draw/integral": return drawIntegral(tokens.get(q.get("access_token")));
            case "/page/register": return page(200, "用户注册", REGISTER_FORM);
            case "/page/h5auth": return new Reply(302, "text/html", new byte[0], base + (takeCode(q.get("code"), base + path) != null ? "/page/authorSuccess.html" : "/page/authorError.html"));
            case "/page/authorSuccess.html": return page(200, "鉴权成功", "");
            case "/page/authorError.html": return page(200, "鉴权失败", "");
            case "/page/activity": return codePage(q.get("code"), q.get("url"), q.get("url"));
            case "/page/latestactivity":
            case "/page/oldnews": return codePage(q.get("code"), base + path, base + path);
            case "/page/draw": return drawPage(takeCode(q.get("code"), base + path));
            case "/page/dynamic": return newsPage(q);
            default: break;
        }
        if (path.matches("/api/user/\\d+(/integral)?")) {
            JsonObject u = find(users, "Id", path.split("/")[3]);
            return u == null ? notFound() : json(path.endsWith("/integral") ? obj("Title", "可用电量", "Integral", str(u, "Integral"), "Unit", "度") : userOut(u));
        }
        if (path.startsWith("/page/app/")) {
            return q.containsKey("code") ? codePage(q.get("code"), base + path, base + path) : page(200, title(base + path), "");
        }
        if (path.startsWith("/img/")) {
            return new Reply(200, "image/png", png(path), null);
        }
        if (path.startsWith("/files/") || path.startsWith("/download/")) {
            byte[] f = files.get(path);
            return f == null ? notFound() : new Reply(200, "application/octet-stream", f, null);
        }
        return notFound();
    }

    // ---- 账号 ----

    private static Reply login(JsonObject b, boolean dynamic) {
        String name = str(b, "UserName");
        JsonObject u = userByName(name);
        boolean ok = u != null && Objects.equals(str(b, "Password"), dynamic ? dynamicPasswords.get(id(u)) : str(u, "Password"));
        if (!ok) {
            int n = loginErrors.merge(String.valueOf(name), 1, Integer::sum);
            return json(obj("issuccess", false, "message", (dynamic ? "动态密码错误" : "用户名或密码错误") + "，已失败" + n + "次"));
        }
        loginErrors.remove(name);
        dynamicPasswords.remove(id(u));
        return json(obj("issuccess", true, "code", newCode(id(u), null, null)));
    }

    private static Reply dynamicPasswordSend(String loginName) {
        JsonObject u = userByName(loginName);
        if (u == null) {
            return json(obj("issuccess", false, "message", "用户不存在"));
        }
        String code = digits();
        dynamicPasswords.put(id(u), code);
        System.out.println("[短信] " + str(u, "Mobile") + " 动态密码：" + code);
        return json(obj("issuccess", true, "code", "60", "message", "动态密码已发送"));
    }

    private static Reply smsCodeSend(String phone) {
        if (blank(phone)) {
            return json(obj("issuccess", false, "message", "请输入手机号"));
        }
        if (find(users, "Mobile", phone) != null) {
            return json(obj("issuccess", false, "message", "该手机号已注册"));
        }
        String code = digits();
        smsCodes.put(phone, code);
        System.out.println("[短信] " + phone + " 注册验证码：" + code);
        return json(obj("issuccess", true, "code", "60", "message", "验证码已发送"));
    }

    private static Reply register(Map<String, String> q) {
        String phone = q.get("phone"), name = q.get("name");
        if (blank(phone) || blank(name) || blank(q.get("code"))) {
            return json(obj("code", 500, "message", "参数不完整"));
        }
        if (find(users, "Mobile", phone) != null || userByName(name) != null) {
            return json(obj("code", 80009, "message", "该用户已注册"));
        }
        if (!q.get("code").equals(smsCodes.get(phone))) {
            return json(obj("code", 80001, "message", "验证码错误"));
        }
        smsCodes.remove(phone);
        int id = ++nextId;
        users.add(obj("Id", id, "LoginName", name, "Mobile", phone, "RealName", name, "EnterpriseId", ent.get("Id"),
                "DepartmentId", ent.getAsJsonArray("Departments").get(0).getAsJsonObject().get("Id"), "HeadImg", base + "/img/head" + id + ".png",
                "IsShowIndex", true, "Integral", "0", "InviteIntegral", 0, "Organ", q.get("organ")));
        return json(obj("code", 0, "message", "注册成功"));
    }

    private static Reply oauthToken(String code) {
        JsonObject c = code == null ? null : codes.get(code);
        if (c == null || str(c, "redirecturl") != null) {
            return new Reply(400, "application/json", GSON.toJson(obj("error", "invalid_grant")).getBytes(StandardCharsets.UTF_8), null);
        }
        codes.remove(code);
        String t = newToken(tokens, c.get("uid").getAsInt());
        return json(obj("access_token", t, "token_type", "bearer", "expires_in", 7200, "uid", c.get("uid")));
    }

    /** 带业务域的请求回 {"code":...}，不带的（旧接口）回 JSON 字符串 */
    private static Reply appCode(JsonObject b) {
        int uid = b.has("uid") ? b.get("uid").getAsInt() : 0;
        if (find(users, "Id", String.valueOf(uid)) == null) {
            return new Reply(400, "application/json", GSON.toJson(obj("error", "invalid uid")).getBytes(StandardCharsets.UTF_8), null);
        }
        String code = newCode(uid, b.has("redirecturl") ? str(b, "redirecturl") : "", str(b, "consumerkey"));
        return b.has("businessdomain") ? json(obj("code", code)) : json(GSON.toJsonTree(code));
    }

    private static JsonObject userOut(JsonObject u) {
        JsonObject o = u.deepCopy();
        o.remove("Password");
        o.addProperty("EnterpriseName", str(ent, "Name"));
        return o;
    }

    // ---- 应用 ----

    private static Reply apps(int uid, int entId) {
        JsonArray out = new JsonArray();
        for (JsonObject c : each(categories)) {
            if (c.get("EnterpriseId").getAsInt() != entId) {
                continue;
            }
            JsonObject o = c.deepCopy();
            o.add("OrderAppInfoDtos", filter(c.getAsJsonArray("OrderAppInfoDtos"), a -> !a.has("UserIds") || a.getAsJsonArray("UserIds").contains(GSON.toJsonTree(uid))));
            if (o.getAsJsonArray("OrderAppInfoDtos").size() > 0) {
                out.add(o);
            }
        }
        return json(out);
    }

    // ---- 公告、消息 ----

    private static Reply noticeList(Map<String, String> q) {
        long stamp = Long.parseLong(q.get("stamp"));
        JsonArray list = filter(notices, n -> n.get("Enterprise").getAsString().equals(q.get("entId")) && n.get("ModifiedTick").getAsLong() > stamp);
        JsonArray out = new JsonArray();
        for (JsonObject n : sorted(list, "ModifiedTick", Long.parseLong(q.get("pageSize")))) {
            JsonObject o = n.deepCopy();
            // 应用以 IsRead=true 表示待阅读（列表显示未读标记，详情页打开时标记已读）
            o.addProperty("IsRead", !noticeReads.contains(n.get("Id").getAsString() + ":" + q.get("uid")));
            out.add(o);
        }
        return json(obj("Content", out, "TotalCount", list.size()));
    }

    private static Reply noticeUnread(int uid) {
        JsonObject u = find(users, "Id", String.valueOf(uid));
        JsonArray ids = new JsonArray();
        for (JsonObject n : each(notices)) {
            if (u != null && n.get("Enterprise").equals(u.get("EnterpriseId")) && !noticeReads.contains(n.get("Id").getAsString() + ":" + uid)) {
                ids.add(n.get("Id"));
            }
        }
        return json(ids);
    }

    /** type 为 null 时不按菜单过滤；Status：1=未读，0=已读 */
    private static JsonArray msgList(int uid, long stamp, String type, long limit) {
        JsonArray list = filter(messages, m -> m.get("Receiver").getAsInt() == uid && m.get("Created").getAsLong() > stamp
                && (type == null || type.equals(str(m, "MenuId"))));
        JsonArray out = new JsonArray();
        for (JsonObject m : sorted(list, "Created", limit)) {
            JsonObject o = m.deepCopy();
            o.addProperty("Status", msgReads.contains(id(m)) ? 0 : 1);
            o.add("UserMessageId", m.get("Id"));
            out.add(o);
        }
        return out;
    }

    private static Reply msgUnread(int uid) {
        JsonArray ids = new JsonArray();
        for (JsonObject m : each(filter(messages, m -> m.get("Receiver").getAsInt() == uid && !msgReads.contains(id(m))))) {
            ids.add(m.get("Id"));
        }
        return json(ids);
    }

    /** 已读标记：对象不存在回404，重复标记回 result=false */
    private static Reply mark(boolean added, JsonObject target) {
        return target == null ? notFound() : json(obj("result", added));
    }

    private static Reply readMany(String ids, String type) {
        int n = 0;
        for (String s : ids == null ? new String[0] : ids.split(",")) {
            JsonObject m = blank(s) ? null : find(messages, "Id", s.trim());
            if (m != null && (type == null || type.equals(str(m, "MenuId"))) && msgReads.add(id(m))) {
                n++;
            }
        }
        return json(obj("result", true, "count", n));
    }

    private static Reply msgItem(String itemId) {
        for (JsonObject m : each(messages)) {
            JsonObject i = find(m.getAsJsonArray("Items"), "ItemId", itemId);
            if (i != null) {
                return json(i);
            }
        }
        return notFound();
    }

    private static Reply msgMenu(Integer uid) {
        if (uid == null) {
            return unauthorized();
        }
        JsonArray out = new JsonArray();
        for (JsonObject menu : each(menus)) {
            JsonObject o = menu.deepCopy();
            o.addProperty("unreadCount", filter(messages, m -> inMenu(m, uid, str(menu, "menuId"), str(menu, "notificationId")) && !msgReads.contains(id(m))).size());
            out.add(o);
        }
        return json(out);
    }

    private static Reply notificationStatus(Map<String, String> q) {
        int n = 0;
        for (JsonObject m : each(messages)) {
            if (inMenu(m, num(q, "uid"), q.get("menuId"), q.get("notificationId"))
                    && ("1".equals(q.get("status")) ? msgReads.add(id(m)) : msgReads.remove(id(m)))) {
                n++;
            }
        }
        return json(obj("result", true, "count", n));
    }

    private static boolean inMenu(JsonObject m, int uid, String menuId, String notificationId) {
        return m.get("Receiver").getAsInt() == uid && Objects.equals(menuId, str(m, "MenuId"))
                && ("0".equals(notificationId) || Objects.equals(notificationId, str(m, "NotificationId")));
    }

    // ---- 反馈、上传 ----

    private static Reply feedback(JsonObject b) {
        if (blank(str(b, "Content"))) {
            return json(obj("Result", false));
        }
        feedbacks.add(b);
        return json(obj("Result", true));
    }

    private static Reply upload(byte[] body, String contentType) {
        String boundary = contentType == null || !contentType.contains("boundary=") ? "" : contentType.substring(contentType.indexOf("boundary=") + 9);
        Map<String, String> parts = new HashMap<>();
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n"), name = part.indexOf("name=\"");
            if (head > 0 && name > 0 && name < head) {
                String content = part.substring(head + 4);
                parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), content.endsWith("\r\n") ? content.substring(0, content.length() - 2) : content);
            }
        }
        Integer uid = tokens.get(parts.get("access_token"));
        if (uid == null) {
            return json(obj("result", false, "error", "access_token无效"));
        }
        if (blank(parts.get("file"))) {
            return json(obj("result", false, "error", "没有文件"));
        }
        String path = "/files/upload-" + (++nextId) + ".png";
        files.put(path, parts.get("file").getBytes(StandardCharsets.ISO_8859_1));
        find(users, "Id", String.valueOf(uid)).addProperty("HeadImg", base + path);
        return json(obj("result", true, "url", base + path));
    }

    // ---- 爆报（新闻） ----

    private static Reply newsToken(String code) {
        JsonObject c = takeCode(code, base + "/api/dynamic/token");
        if (c == null) {
            return unauthorized();
        }
        String body = "jsonpCallback(" + GSON.toJson(obj("accessToken", newToken(newsTokens, c.get("uid").getAsInt()), "expiresIn", 7200)) + ")";
        return new Reply(200, "application/javascript; charset=utf-8", body.getBytes(StandardCharsets.UTF_8), null);
    }

    private static Reply newsList(Map<String, String> q) {
        if (!newsTokens.containsKey(q.get("access_token"))) {
            return unauthorized();
        }
        JsonArray list = filter(news, n -> n.get("orgId").getAsString().equals(q.get("orgId"))
                && (q.get("categoryCode") == null || q.get("categoryCode").equals(str(n, "categoryCode"))));
        long count = q.containsKey("count") ? Long.parseLong(q.get("count")) : Long.MAX_VALUE;
        JsonArray out = new JsonArray();
        for (JsonObject n : sorted(list, "publishedTime", count)) {
            out.add(newsOut(n));
        }
        return json(obj("succeed", true, "code", 0, "msg", "OK", "hasNextPage", list.size() > count, "list", out));
    }

    private static Reply newsDetail(Map<String, String> q) {
        JsonObject n = find(news, "id", q.get("contentId"));
        if (!newsTokens.containsKey(q.get("access_token")) || n == null) {
            return unauthorized();
        }
        n.addProperty("clickCount", n.get("clickCount").getAsInt() + 1);
        return json(obj("succeed", true, "code", 0, "msg", "OK", "list", newsOut(n)));
    }

    private static JsonObject newsOut(JsonObject n) {
        JsonObject o = n.deepCopy();
        o.remove("comments");
        return o;
    }

    private static Reply commentCount(Map<String, String> q) {
        JsonObject n = find(news, "id", q.get("contentId"));
        if (!newsTokens.containsKey(q.get("access_token")) || n == null) {
            return unauthorized();
        }
        return new Reply(200, "text/plain; charset=utf-8", String.valueOf(n.getAsJsonArray("comments").size()).getBytes(StandardCharsets.UTF_8), null);
    }

    private static Reply commentList(Map<String, String> q) {
        JsonObject n = find(news, "id", q.get("contentId"));
        if (!newsTokens.containsKey(q.get("access_token")) || n == null) {
            return unauthorized();
        }
        List<JsonObject> all = sorted(n.getAsJsonArray("comments"), "submittedTime", Long.MAX_VALUE);
        int size = q.containsKey("pageSize") ? num(q, "pageSize") : 20, from = (q.containsKey("pageIndex") ? num(q, "pageIndex") - 1 : 0) * size;
        JsonArray out = new JsonArray();
        for (JsonObject c : all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()))) {
            JsonObject u = find(users, "Id", c.get("uid").getAsString());
            JsonObject dept = find(ent.getAsJsonArray("Departments"), "Id", u.get("DepartmentId").getAsString());
            out.add(obj("publisherName", str(u, "RealName"), "publisherOrganName", str(ent, "Name") + (dept == null ? "" : " " + str(dept, "Name")),
                    "content", str(c, "content"), "submittedTime", c.get("submittedTime"), "publisherImageUrl", str(u, "HeadImg")));
        }
        return json(obj("succeed", true, "code", 0, "hasNextPage", from + size < all.size(), "list", out));
    }

    private static Reply commentSubmit(Integer uid, JsonObject b) {
        if (uid == null) {
            return unauthorized();
        }
        JsonObject n = find(news, "id", str(b, "contentId"));
        String text = str(b, "comment");
        if (n == null) {
            return json(obj("errcode", "40004", "errmsg", "稿件不存在"));
        }
        if (blank(text)) {
            return json(obj("errcode", "40001", "errmsg", "评论内容为空"));
        }
        if (text.matches("(?s).*[<>].*")) {
            return json(obj("errcode", "40003", "errmsg", "含有特殊字符"));
        }
        int auditId = ++nextId;
        n.getAsJsonArray("comments").add(obj("uid", uid, "content", text, "submittedTime", System.currentTimeMillis()));
        return json(obj("auditId", auditId, "contentId", n.get("id"), "errcode", "0", "errmsg", "OK"));
    }

    private static Reply newsPage(Map<String, String> q) {
        JsonObject n = find(news, "id", q.get("id"));
        return newsTokens.containsKey(q.get("access_token")) && n != null ? page(200, str(n, "title"), str(n, "body")) : page(401, "鉴权失败", "");
    }

    // ---- 活动、抽奖 ----

    private static Reply activityList(Map<String, String> q) {
        if (!tokens.containsKey(q.get("access_token"))) {
            return unauthorized();
        }
        int page = Math.max(1, num(q, "page")), count = num(q, "count");
        List<JsonObject> all = each(activities);
        JsonArray data = new JsonArray();
        for (JsonObject a : all.subList(Math.min((page - 1) * count, all.size()), Math.min(page * count, all.size()))) {
            data.add(a);
        }
        return json(obj("page", page, "total", all.size(), "data", data));
    }

    private static Reply drawIntegral(Integer uid) {
        if (uid == null) {
            return json(obj("code", "40001", "msg", "access_token无效", "data", obj("actOver", true, "integral", 0)));
        }
        JsonObject u = find(users, "Id", String.valueOf(uid));
        return json(obj("code", "0", "msg", "OK", "data", obj("actOver", System.currentTimeMillis() > draw.get("End").getAsLong(), "integral", u.get("InviteIntegral"))));
    }

    private static Reply drawPage(JsonObject code) {
        if (code == null) {
            return page(401, "鉴权失败", "");
        }
        JsonObject u = find(users, "Id", code.get("uid").getAsString());
        boolean over = System.currentTimeMillis() > draw.get("End").getAsLong();
        int integral = u.get("InviteIntegral").getAsInt();
        return page(200, "幸运抽奖", "<p>" + str(u, "RealName") + "：积分 " + integral + "</p><p>奖品：" + draw.getAsJsonArray("prizes").toString().replaceAll("[\\[\\]\"]", "")
                + "</p><p>" + (over ? "活动已结束" : integral >= draw.get("MinIntegral").getAsInt() ? "可以抽奖" : "积分不足") + "</p>");
    }

    /** 校验鉴权码（须是为 redirect 这个地址发的），通过后显示 url 对应的页面 */
    private static Reply codePage(String code, String redirect, String url) {
        JsonObject c = takeCode(code, redirect);
        if (c == null) {
            return page(401, "鉴权失败", "");
        }
        return page(200, title(url), "<p>已登录：" + str(find(users, "Id", c.get("uid").getAsString()), "RealName") + "</p>");
    }

    private static String title(String url) {
        String path = url.contains("?") ? url.substring(0, url.indexOf('?')) : url;
        for (JsonObject c : each(categories)) {
            for (JsonObject a : each(c.getAsJsonArray("OrderAppInfoDtos"))) {
                if (path.equals(str(a, "Url"))) {
                    return str(a, "AppName");
                }
            }
        }
        for (JsonObject a : each(activities)) {
            if (find(a.getAsJsonArray("urls"), "url", path) != null) {
                return str(a, "subject");
            }
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    // ---- 工具 ----

    /** redirect 为 null 的是登录码，只能换 access_token */
    private static String newCode(int uid, String redirect, String consumer) {
        String code = Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
        codes.put(code, obj("uid", uid, "redirecturl", redirect, "consumerkey", consumer));
        return code;
    }

    /** 一次性使用；跳转地址按去掉查询串后比较 */
    private static JsonObject takeCode(String code, String url) {
        JsonObject c = code == null || url == null ? null : codes.get(code);
        if (c == null || str(c, "redirecturl") == null || !str(c, "redirecturl").split("\\?")[0].equals(url.split("\\?")[0])) {
            return null;
        }
        return codes.remove(code);
    }

    private static String newToken(Map<String, Integer> store, int uid) {
        String t = Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE) + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
        store.put(t, uid);
        return t;
    }

    private static String digits() {
        return String.valueOf(100000 + RANDOM.nextInt(900000));
    }

    private static JsonObject userByName(String name) {
        JsonObject u = find(users, "LoginName", name);
        return u != null ? u : find(users, "Mobile", name);
    }

    private static byte[] png(String name) throws IOException {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((name.hashCode() & 0xFFFF) / 65536f, 0.6f, 0.85f);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 48; y++) {
                img.setRGB(x, y, c.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static Reply json(JsonElement e) {
        return new Reply(200, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8), null);
    }

    private static Reply page(int status, String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
        return new Reply(status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), null);
    }

    private static Reply notFound() {
        return new Reply(404, "application/json", "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8), null);
    }

    private static Reply unauthorized() {
        return new Reply(401, "application/json", "{\"error\":\"invalid token or code\"}".getBytes(StandardCharsets.UTF_8), null);
    }

    private static JsonObject json(byte[] body) {
        String s = new String(body, StandardCharsets.UTF_8).trim();
        return s.startsWith("{") ? JsonParser.parseString(s).getAsJsonObject() : new JsonObject();
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        }
        return o;
    }

    private static List<JsonObject> each(JsonArray a) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : a) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static JsonArray filter(JsonArray a, Predicate<JsonObject> p) {
        JsonArray out = new JsonArray();
        for (JsonObject o : each(a)) {
            if (p.test(o)) {
                out.add(o);
            }
        }
        return out;
    }

    /** 按 key 从新到旧，最多 limit 条 */
    private static List<JsonObject> sorted(JsonArray a, String key, long limit) {
        return each(a).stream().sorted(Comparator.comparingLong((JsonObject o) -> o.get(key).getAsLong()).reversed()).limit(limit).toList();
    }

    private static JsonObject find(JsonArray a, String key, String value) {
        for (JsonObject o : each(a)) {
            if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }

    private static int id(JsonObject o) {
        return o.get("Id").getAsInt();
    }

    private static int num(Map<String, String> q, String key) {
        return Integer.parseInt(q.get(key));
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String text(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                q.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static final String REGISTER_FORM = "<p><input id=\"name\" placeholder=\"姓名\"></p><p><input id=\"phone\" placeholder=\"手机号\"></p>"
            + "<p><input id=\"organ\" placeholder=\"单位\"></p><p><input id=\"code\" placeholder=\"验证码\"><button onclick=\"send()\">获取验证码</button></p>"
            + "<p><button onclick=\"reg()\">注册</button></p><p id=\"msg\"></p><script>"
            + "function v(i){return encodeURIComponent(document.getElementById(i).value)}"
            + "function get(u){return fetch(u).then(function(r){return r.json()}).then(function(r){document.getElementById('msg').textContent=r.message})}"
            + "function send(){get('/api/account/smscode?phone='+v('phone')+'&name='+v('name'))}"
            + "function reg(){get('/api/account/register?phone='+v('phone')+'&name='+v('name')+'&code='+v('code')+'&organ='+v('organ'))}</script>";
}
