/*
 * Stand-in for the app's own HTTP server (the placeholder hosts the code posts to), which can't be had:
 * a small server on 127.0.0.1 that the app reaches through the JVM proxy setting (http.proxyHost /
 * http.proxyPort). The path of the full request URL names the endpoint, the host is ignored. State is in
 * memory, seeded from seed.json; every answer is computed from that state and the request. Who is friends
 * with whom and who is in which group is the chat cloud's record (EMChatCloud), which the server seeds,
 * reads and changes, as the real server shares them with the chat service.
 */
package com.up360.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.easemob.chat.EMChatCloud;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class AppServer {
    private static final String ELSEWHERE = "您的账号已在另外一台设备登录";
    private static final String FILE_HOST = "http://img.example";
    // 需要登录用户的接口
    private static final Set<String> USER_PATHS = Set.of("/06/1", "/06/2", "/06/3", "/04/1", "/04/2",
            "/05/0", "/05/1", "/05/10", "/05/11", "/05/12", "/05/13", "/05/15", "/05/16", "/05/17", "/05/18",
            "/03/6", "/03/14", "/03/15", "/03/16", "/02/5", "/02/1");
    private static final Object LOCK = new Object();
    private static HttpServer server;

    // 内存中的状态
    private static JSONObject latest, relations, grades, stages;
    private static JSONArray columns, articles, provinces;
    private static Map<Long, JSONObject> users, children, classes, groups;
    private static List<JSONObject> notices;
    private static Map<Long, String> devices;      // 用户 → 最近一次登录的 imei
    private static Map<String, byte[]> files;      // GET 路径 → 文件内容
    private static long nextGroupId, nextChildId, nextNoticeId, nextContentId, nextFile;

    /** 从 seed.json 重新装载状态（好友和群成员装进刚清空的聊天云 EMChatCloud）并启动，返回端口 */
    public static synchronized int start() {
        stop();
        synchronized (LOCK) {
            load();
        }
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", AppServer::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void load() {
        JSONObject seed;
        try (InputStream in = AppServer.class.getResourceAsStream("seed.json")) {
            seed = JSON.parseObject(new String(in.readAllBytes(), UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        latest = seed.getJSONObject("latest");
        relations = seed.getJSONObject("relations");
        grades = seed.getJSONObject("grades");
        stages = seed.getJSONObject("stages");
        columns = seed.getJSONArray("columns");
        articles = seed.getJSONArray("articles");
        provinces = seed.getJSONArray("provinces");
        for (Object o : seed.getJSONArray("friends")) {
            EMChatCloud.link(((JSONArray) o).getString(0), ((JSONArray) o).getString(1));
        }
        users = byId(seed.getJSONArray("users"), "userId");
        children = byId(seed.getJSONArray("children"), "userId");
        classes = byId(seed.getJSONArray("classes"), "classId");
        groups = byId(seed.getJSONArray("groups"), "groupId");
        for (JSONObject g : groups.values()) {
            g.put("nicks", new JSONObject(true));
            for (Object member : (JSONArray) g.remove("members")) {
                addMember(g, ((JSONObject) member).getLongValue("userId"), ((JSONObject) member).getString("groupNickName"));
            }
        }
        notices = new ArrayList<>();
        for (Object o : seed.getJSONArray("notices")) {
            notices.add((JSONObject) o);
        }
        devices = new HashMap<>();
        files = new HashMap<>();
        nextGroupId = max(groups.keySet()) + 1;
        nextChildId = max(children.keySet()) + 1;
        nextNoticeId = 1;
        nextContentId = 1;
        for (JSONObject n : notices) {
            nextNoticeId = Math.max(nextNoticeId, n.getLongValue("noticeId") + 1);
            nextContentId = Math.max(nextContentId, num(n.get("contentId")) + 1);
        }
        nextFile = 1;
        // 头像图片和升级包
        List<JSONObject> withAvatar = new ArrayList<>(users.values());
        withAvatar.addAll(children.values());
        for (JSONObject u : withAvatar) {
            String avatar = u.getString("avatar");
            if (!avatar.isEmpty()) {
                files.put(pathOf(avatar), png(avatar.hashCode() & 0xffffff));
            }
        }
        byte[] apk = new byte[32 * 1024];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        files.put(pathOf(latest.getString("appUrl")), apk);
    }

    private static Map<Long, JSONObject> byId(JSONArray list, String idName) {
        Map<Long, JSONObject> map = new LinkedHashMap<>();
        for (Object o : list) {
            map.put(((JSONObject) o).getLongValue(idName), (JSONObject) o);
        }
        return map;
    }

    private static long max(Set<Long> ids) {
        long m = 0;
        for (long id : ids) {
            m = Math.max(m, id);
        }
        return m;
    }

    /** 一次请求 */
    private static class Request {
        String path;
        String query = "";
        Map<String, String> fields = new HashMap<>();
        String fileName;
        byte[] file;
        JSONObject p;
        long me;
        JSONObject user;
    }

    private static void handle(HttpExchange ex) throws IOException {
        Request r = new Request();
        r.path = pathOf(ex.getRequestURI().toString());
        int queryStart = r.path.indexOf('?');
        if (queryStart >= 0) {
            r.query = r.path.substring(queryStart + 1);
            r.path = r.path.substring(0, queryStart);
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        if ("GET".equals(ex.getRequestMethod())) {
            byte[] f;
            synchronized (LOCK) {
                f = files.get(r.path);
            }
            if (f == null) {
                send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
            } else {
                send(ex, 200, typeOf(r.path), f);
            }
            return;
        }
        parseBody(ex.getRequestHeaders().getFirst("Content-Type"), body, r);
        JSONObject reply;
        synchronized (LOCK) {
            reply = answer(r);
        }
        if (reply == null) {
            send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
        } else {
            send(ex, 200, "application/json;charset=UTF-8", JSON.toJSONString(reply).getBytes(UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /** http://host/path → /path (路径里的双斜杠保留) */
    private static String pathOf(String url) {
        if (url.startsWith("http://")) {
            int i = url.indexOf('/', 7);
            return i < 0 ? "/" : url.substring(i);
        }
        return url;
    }

    private static String typeOf(String path) {
        if (path.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return path.endsWith(".jpg") || path.endsWith(".jpeg") ? "image/jpeg" : "image/png";
    }

    /** 表单或 multipart：文字字段进 fields，文件部分进 file */
    private static void parseBody(String contentType, byte[] body, Request r) {
        String type = contentType == null ? "" : contentType;
        if (type.startsWith("multipart/form-data")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
            for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
                int headEnd = part.indexOf("\r\n\r\n");
                if (headEnd < 0) {
                    continue;
                }
                String head = part.substring(0, headEnd);
                String data = part.substring(headEnd + 4);
                if (data.endsWith("\r\n")) {
                    data = data.substring(0, data.length() - 2);
                }
                String name = attr(head, "name");
                String fileName = attr(head, "filename");
                if (fileName != null) {
                    r.fileName = fileName;
                    r.file = data.getBytes(ISO_8859_1);
                } else if (name != null) {
                    r.fields.put(name, new String(data.getBytes(ISO_8859_1), UTF_8));
                }
            }
        } else {
            for (String kv : new String(body, UTF_8).split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) {
                    r.fields.put(URLDecoder.decode(kv.substring(0, eq), UTF_8), URLDecoder.decode(kv.substring(eq + 1), UTF_8));
                }
            }
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile(";\\s*" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static JSONObject answer(Request r) {
        String moJson = r.fields.get("moJson");
        JSONObject mo = moJson == null ? new JSONObject() : JSON.parseObject(moJson, Feature.OrderedField);
        r.p = mo.getJSONObject("params");
        if (r.p == null) {
            r.p = new JSONObject();
        }
        String[] key = String.valueOf(mo.getString("sessionKey")).split(";", -1);
        String imei = key.length > 1 ? key[1] : "";
        r.me = key.length > 2 ? num(key[2]) : 0;
        r.user = users.get(r.me);
        // 顶号：该用户最近一次在另一台设备登录
        if (r.user != null && !"/00/1".equals(r.path)) {
            String device = devices.get(r.me);
            if (device != null && !device.equals(imei)) {
                return reply(2, ELSEWHERE, null);
            }
        }
        switch (r.path) {
            case "/00/1":
                return login(r, imei);
            case "/001/01/1":
                return done("");
            case "//01/1":
                return checkVersion(r);
            case "/04/4":
                return done(relations);
            case "/05/8":
                return done(grades);
            case "/03/13":
                return done(stages);
            case "/00/8":
                return done(provinces);
            case "/05/7":
                return done(columns);
            case "/001/02/3":
                return articleList(r);
            case "/001/02/9":
                return article(r);
            default:
                break;
        }
        if (!USER_PATHS.contains(r.path)) {
            return null;
        }
        if (r.user == null) {
            return fail("请先登录");
        }
        JSONObject p = r.p;
        switch (r.path) {
            case "/06/1":
                return myFriends(r);
            case "/06/2":
                return contacts(r);
            case "/06/3": {
                JSONObject u = findUser(p.getString("account"));
                return done(u == null ? obj("userId", 0) : userBean(u));
            }
            case "/04/1": {
                JSONObject u = users.get(num(p.get("userId")));
                return u == null ? fail("用户不存在") : done(userBean(u));
            }
            case "/04/2":
                return done(fullUser(r.user));
            case "/05/0": {
                JSONArray list = new JSONArray();
                for (JSONObject g : groups.values()) {
                    if (isMember(g, r.me)) {
                        list.add(groupBean(g, r.me, 9));
                    }
                }
                return done(list);
            }
            case "/05/1": {
                int count = p.containsKey("avatarCount") ? p.getIntValue("avatarCount") : 9;
                JSONArray list = new JSONArray();
                JSONArray ids = p.getJSONArray("groupIds");
                for (Object id : ids == null ? new JSONArray() : ids) {
                    JSONObject g = groups.get(num(id));
                    if (g != null) {
                        list.add(groupBean(g, r.me, count));
                    }
                }
                return done(list);
            }
            case "/05/10":
                return createGroup(r);
            case "/05/11":
                return joinGroup(r);
            case "/05/12":
                return quitGroup(r);
            case "/05/13":
                return groupMembers(r);
            case "/05/15":
                return groupNick(r);
            case "/05/16":
                return renameGroup(r);
            case "/05/17": {
                Set<Long> mine = classIdsOf(r.user);
                for (JSONObject g : groups.values()) {
                    if (mine.contains(g.getLongValue("classId")) && !isMember(g, r.me)) {
                        addMember(g, r.me, null);
                    }
                }
                return done("");
            }
            case "/05/18":
                return removeMember(r);
            case "/03/6":
                return bindChild(r);
            case "/03/14":
                return addChild(r);
            case "/03/15":
                return updateChild(r);
            case "/03/16": {
                JSONObject link = link(r.user, num(p.get("childId")));
                if (link == null) {
                    return fail("孩子不存在");
                }
                links(r.user).remove(link);
                return done("");
            }
            case "/02/5":
                return inbox(r);
            case "/02/1":
                return sendNotice(r);
            default:
                return null;
        }
    }

    // ---------- 登录、版本、家长学堂 ----------

    private static JSONObject login(Request r, String imei) {
        String account = r.p.getString("account");
        String password = r.p.getString("password");
        JSONObject u = findUser(account);
        if (u == null || !u.getString("password").equalsIgnoreCase(password)) {
            return fail("用户名或密码错误");
        }
        devices.put(u.getLongValue("userId"), imei);
        return done(fullUser(u));
    }

    private static JSONObject checkVersion(Request r) {
        String version = r.p.getString("version");
        if (version != null && older(version, latest.getString("version"))) {
            return done(obj("appUrl", latest.getString("appUrl"), "version", latest.getString("version")));
        }
        return fail("");
    }

    private static boolean older(String version, String other) {
        String[] parts = version.split("\\.");
        String[] otherParts = other.split("\\.");
        for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
            long part = i < parts.length ? num(parts[i]) : 0;
            long otherPart = i < otherParts.length ? num(otherParts[i]) : 0;
            if (part != otherPart) {
                return part < otherPart;
            }
        }
        return false;
    }

    private static JSONObject articleList(Request r) {
        String typeId = r.p.getString("typeId");
        Set<String> ages = strings(r.p.getJSONArray("ages"));
        List<JSONObject> list = new ArrayList<>();
        for (Object o : articles) {
            JSONObject article = (JSONObject) o;
            if ((typeId == null || typeId.equals(article.getString("typeId")))
                    && (ages.isEmpty() || ages.contains(article.getString("ages")))) {
                list.add(articleBean(article));
            }
        }
        // 最新的在前
        list.sort((a, b) -> b.getString("sendTime").compareTo(a.getString("sendTime")));
        return done(list);
    }

    private static JSONObject article(Request r) {
        Object id = r.p.get("contentId");
        for (String kv : r.query.split("&")) {
            if (kv.startsWith("contentId=")) {
                id = kv.substring(10);
            }
        }
        for (Object o : articles) {
            if (((JSONObject) o).getLongValue("contentId") == num(id)) {
                return done(articleBean((JSONObject) o));
            }
        }
        return fail("文章不存在");
    }

    private static JSONObject articleBean(JSONObject article) {
        return obj("contentId", article.getLongValue("contentId"), "title", article.getString("title"),
                "content", article.getString("content"), "sendTime", article.getString("sendTime"),
                "typeId", article.getString("typeId"), "ages", article.getString("ages"));
    }

    // ---------- 用户、好友 ----------

    private static JSONObject findUser(String account) {
        for (JSONObject u : users.values()) {
            if (u.getString("mobile").equals(account) || u.getString("account").equals(account)) {
                return u;
            }
        }
        return null;
    }

    private static JSONObject userBean(JSONObject u) {
        return obj("userId", u.getLongValue("userId"), "userType", u.getString("userType"),
                "realName", u.getString("realName"), "mobile", u.getString("mobile"), "avatar", u.getString("avatar"));
    }

    private static JSONObject fullUser(JSONObject u) {
        JSONObject bean = userBean(u);
        bean.put("ages", u.getJSONArray("ages"));
        JSONArray classList = new JSONArray();
        for (long id : classIdsOf(u)) {
            JSONObject c = classes.get(id);
            classList.add(obj("classId", id, "className", c.getString("className"), "schoolName", c.getString("schoolName")));
        }
        bean.put("classes", classList);
        JSONArray childList = new JSONArray();
        for (Object link : links(u)) {
            childList.add(childBean((JSONObject) link));
        }
        bean.put("children", childList);
        if (isTeacher(u)) {
            bean.put("subjects", u.getJSONObject("subjects"));
        }
        return bean;
    }

    private static boolean isTeacher(JSONObject u) {
        return "T".equals(u.getString("userType"));
    }

    /** 老师：所教班级；家长：孩子所在班级 */
    private static Set<Long> classIdsOf(JSONObject u) {
        Set<Long> ids = new LinkedHashSet<>();
        if (isTeacher(u)) {
            for (Object o : u.getJSONArray("classIds")) {
                ids.add(num(o));
            }
        } else {
            for (Object link : links(u)) {
                long classId = children.get(((JSONObject) link).getLongValue("childId")).getLongValue("classId");
                if (classes.containsKey(classId)) {
                    ids.add(classId);
                }
            }
        }
        return ids;
    }

    /** 我的好友：聊天云里我现在的联系人 */
    private static JSONObject myFriends(Request r) {
        JSONArray list = new JSONArray();
        for (String other : EMChatCloud.contactsOf(String.valueOf(r.me))) {
            JSONObject u = users.get(num(other));
            if (u != null) {
                list.add(obj("userId", other, "realName", u.getString("realName"),
                        "avatar", u.getString("avatar"), "mobile", u.getString("mobile")));
            }
        }
        return done(list);
    }

    private static JSONObject contacts(Request r) {
        Set<String> mobiles = strings(r.p.getJSONArray("mobiles"));
        JSONArray list = new JSONArray();
        for (JSONObject u : users.values()) {
            if (u != r.user && mobiles.contains(u.getString("mobile"))) {
                list.add(obj("mobile", u.getString("mobile"), "userId", u.getString("userId"),
                        "realName", u.getString("realName"), "avatar", u.getString("avatar"), "sex", u.getString("sex")));
            }
        }
        return done(list);
    }

    // ---------- 群 ----------

    private static JSONObject groupBean(JSONObject g, long me, int avatarCount) {
        List<Long> members = members(g);
        JSONArray avatars = new JSONArray();
        for (int i = 0; i < members.size() && i < avatarCount; i++) {
            avatars.add(users.get(members.get(i)).getString("avatar"));
        }
        JSONArray managers = new JSONArray();
        for (Object o : g.getJSONArray("managers")) {
            managers.add(String.valueOf(o));
        }
        return obj("groupId", g.getIntValue("groupId"), "hxGroupId", g.getString("hxGroupId"),
                "groupName", g.getString("groupName"), "groupNickName", isMember(g, me) ? nick(g, me) : "",
                "isMaster", flag(g.getLongValue("masterId") == me), "userCount", members.size(),
                "avatars", avatars, "managers", managers);
    }

    private static JSONObject memberBean(JSONObject g, long userId) {
        JSONObject u = users.get(userId);
        JSONObject bean = userBean(u);
        bean.put("groupNickName", nick(g, userId));
        bean.put("isManager", flag(isManager(g, userId)));
        bean.put("isMaster", flag(g.getLongValue("masterId") == userId));
        if (isTeacher(u)) {
            bean.put("subjects", u.getJSONObject("subjects"));
        }
        return bean;
    }

    /** 群成员：聊天云里该群（hxGroupId）的成员，按加入先后 */
    private static List<Long> members(JSONObject g) {
        List<Long> ids = new ArrayList<>();
        for (String id : EMChatCloud.membersOf(g.getString("hxGroupId"))) {
            ids.add(num(id));
        }
        return ids;
    }

    private static boolean isMember(JSONObject g, long userId) {
        return members(g).contains(userId);
    }

    // 群昵称由服务器记，成员由聊天云记
    private static String nick(JSONObject g, long userId) {
        return g.getJSONObject("nicks").getString(String.valueOf(userId));
    }

    private static boolean isManager(JSONObject g, long userId) {
        for (Object o : g.getJSONArray("managers")) {
            if (num(o) == userId) {
                return true;
            }
        }
        return false;
    }

    private static boolean canManage(JSONObject g, long userId) {
        return g.getLongValue("masterId") == userId || isManager(g, userId);
    }

    private static void addMember(JSONObject g, long userId, String nick) {
        if (nick == null || nick.trim().isEmpty()) {
            nick = users.get(userId).getString("realName");
        }
        g.getJSONObject("nicks").put(String.valueOf(userId), nick.trim());
        EMChatCloud.addMember(g.getString("hxGroupId"), String.valueOf(userId));
    }

    private static JSONObject createGroup(Request r) {
        String name = trim(r.p.getString("groupName"));
        if (name.isEmpty()) {
            return fail("群名称不能为空");
        }
        long id = nextGroupId++;
        JSONObject g = obj("groupId", id, "hxGroupId", "hx" + id, "groupName", name, "classId", 0,
                "masterId", r.me, "managers", new JSONArray(), "nicks", new JSONObject(true));
        addMember(g, r.me, r.p.getString("groupNickName"));
        groups.put(id, g);
        return done(groupBean(g, r.me, 9));
    }

    private static JSONObject joinGroup(Request r) {
        JSONObject g = groups.get(num(r.p.get("groupId")));
        if (g == null) {
            return fail("该群不存在");
        }
        if (isMember(g, r.me)) {
            return fail("您已在该群中");
        }
        addMember(g, r.me, r.p.getString("groupNickName"));
        return done(groupBean(g, r.me, 9));
    }

    private static JSONObject quitGroup(Request r) {
        JSONObject g = groups.get(num(r.p.get("groupId")));
        if (g == null || !isMember(g, r.me)) {
            return fail("您不在该群中");
        }
        if (g.getLongValue("masterId") == r.me) {
            groups.remove(g.getLongValue("groupId")); // 群主退出即解散
            EMChatCloud.removeGroup(g.getString("hxGroupId"));
        } else {
            dropMember(g, r.me);
        }
        return done("");
    }

    private static void dropMember(JSONObject g, long userId) {
        g.getJSONObject("nicks").remove(String.valueOf(userId));
        EMChatCloud.removeMember(g.getString("hxGroupId"), String.valueOf(userId));
        g.getJSONArray("managers").removeIf(o -> num(o) == userId);
    }

    private static JSONObject groupMembers(Request r) {
        JSONObject g = groups.get(num(r.p.get("groupId")));
        if (g == null) {
            return fail("该群不存在");
        }
        JSONArray teachers = new JSONArray();
        JSONArray others = new JSONArray();
        for (long id : members(g)) {
            JSONObject bean = memberBean(g, id);
            ("T".equals(bean.getString("userType")) ? teachers : others).add(bean);
        }
        return done(obj("groupId", g.getIntValue("groupId"), "teachers", teachers, "users", others));
    }

    private static JSONObject groupNick(Request r) {
        JSONObject g = groups.get(num(r.p.get("groupId")));
        if (g == null || !isMember(g, r.me)) {
            return fail("您不在该群中");
        }
        String nick = trim(r.p.getString("groupNickName"));
        if (nick.isEmpty()) {
            return fail("群昵称不能为空");
        }
        g.getJSONObject("nicks").put(String.valueOf(r.me), nick);
        return done(memberBean(g, r.me));
    }

    private static JSONObject renameGroup(Request r) {
        JSONObject g = groups.get(num(r.p.get("groupId")));
        if (g == null) {
            return fail("该群不存在");
        }
        if (!canManage(g, r.me)) {
            return fail("没有权限");
        }
        String name = trim(r.p.getString("groupName"));
        if (name.isEmpty()) {
            return fail("群名称不能为空");
        }
        g.put("groupName", name);
        return done(groupBean(g, r.me, 9));
    }

    private static JSONObject removeMember(Request r) {
        JSONObject g = groups.get(num(r.p.get("groupId")));
        if (g == null) {
            return fail("该群不存在");
        }
        if (!canManage(g, r.me)) {
            return fail("没有权限");
        }
        long del = num(r.p.get("delUserId"));
        if (del == g.getLongValue("masterId")) {
            return fail("不能移出群主");
        }
        if (!isMember(g, del)) {
            return fail("该用户不在群中");
        }
        dropMember(g, del);
        return done("");
    }

    // ---------- 孩子 ----------

    private static JSONArray links(JSONObject u) {
        JSONArray list = u.getJSONArray("children");
        if (list == null) {
            list = new JSONArray();
            u.put("children", list);
        }
        return list;
    }

    private static JSONObject link(JSONObject u, long childId) {
        for (Object o : links(u)) {
            if (((JSONObject) o).getLongValue("childId") == childId) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    private static JSONObject childBean(JSONObject link) {
        JSONObject c = children.get(link.getLongValue("childId"));
        String province = "";
        String area = "";
        for (Object o : provinces) {
            for (Object a : ((JSONObject) o).getJSONArray("areas")) {
                if (((JSONObject) a).getString("areaCode").equals(c.getString("areaCode"))) {
                    province = ((JSONObject) o).getString("province");
                    area = ((JSONObject) a).getString("area");
                }
            }
        }
        return obj("userId", c.getLongValue("userId"), "realName", c.getString("realName"), "avatar", c.getString("avatar"),
                "sex", c.getString("sex"), "relation", link.getString("relation"), "grade", c.getString("grade"),
                "schoolName", c.getString("schoolName"), "areaCode", c.getString("areaCode"),
                "province", province, "area", area);
    }

    private static JSONObject bindChild(Request r) {
        String account = r.p.getString("account");
        String password = r.p.getString("password");
        for (JSONObject c : children.values()) {
            String childPassword = c.getString("password");
            if (c.getString("account").equals(account) && !childPassword.isEmpty() && childPassword.equalsIgnoreCase(password)) {
                if (link(r.user, c.getLongValue("userId")) != null) {
                    return fail("您已绑定该孩子");
                }
                String relation = trim(r.p.getString("relation"));
                links(r.user).add(obj("childId", c.getLongValue("userId"), "relation", relation.isEmpty() ? "1" : relation));
                return done("");
            }
        }
        return fail("账号或密码错误");
    }

    private static JSONObject addChild(Request r) {
        String name = trim(r.p.getString("realName"));
        if (name.isEmpty()) {
            return fail("请输入孩子姓名");
        }
        long id = nextChildId++;
        JSONObject c = obj("userId", id, "account", "", "password", "", "realName", name,
                "sex", trim(r.p.getString("sex")), "grade", trim(r.p.getString("grade")),
                "schoolName", trim(r.p.getString("schoolName")), "areaCode", trim(r.p.getString("areaCode")),
                "classId", 0, "avatar", r.file == null ? "" : upload(r));
        children.put(id, c);
        links(r.user).add(obj("childId", id, "relation", trim(r.p.getString("relation"))));
        return done("");
    }

    private static JSONObject updateChild(Request r) {
        JSONObject link = link(r.user, num(r.p.get("childId")));
        if (link == null) {
            return fail("孩子不存在");
        }
        JSONObject c = children.get(link.getLongValue("childId"));
        for (String field : new String[] {"realName", "sex", "grade", "schoolName", "areaCode"}) {
            if (r.p.containsKey(field)) {
                c.put(field, trim(r.p.getString(field)));
            }
        }
        if (r.p.containsKey("relation")) {
            link.put("relation", trim(r.p.getString("relation")));
        }
        if (r.file != null) {
            c.put("avatar", upload(r));
        }
        return done(childBean(link));
    }

    /** 上传的文件可用 GET 取回，返回其地址 */
    private static String upload(Request r) {
        int dot = r.fileName == null ? -1 : r.fileName.lastIndexOf('.');
        String path = "/avatar/up" + (nextFile++) + (dot < 0 ? ".png" : r.fileName.substring(dot).toLowerCase());
        files.put(path, r.file);
        return FILE_HOST + path;
    }

    // ---------- 通知 ----------

    private static JSONObject inbox(Request r) {
        long lastId = num(r.p.get("lastId"));
        Set<String> types = strings(r.p.getJSONArray("noticeTypes"));
        Set<String> classIds = strings(r.p.getJSONArray("classIds"));
        if (classIds.isEmpty()) {
            for (long id : classIdsOf(r.user)) {
                classIds.add(String.valueOf(id));
            }
        }
        String status = trim(r.p.getString("status"));
        JSONArray list = new JSONArray();
        for (int i = notices.size() - 1; i >= 0; i--) {
            JSONObject n = notices.get(i);
            String type = n.getString("noticeType");
            if (n.getLongValue("rUserId") == r.me && n.getLongValue("noticeId") > lastId
                    && (types.isEmpty() || types.contains(type))
                    && (!"1".equals(type) || classIds.contains(n.getString("classId")))
                    && (status.isEmpty() || status.equals(n.getString("status")))) {
                list.add(inboxBean(n));
            }
        }
        return done(list);
    }

    private static JSONObject inboxBean(JSONObject n) {
        JSONObject c = classes.get(n.getLongValue("classId"));
        JSONObject sender = users.get(n.getLongValue("sendUserId"));
        String sendName = n.containsKey("sendName") ? n.getString("sendName") : sender.getString("realName");
        return obj("noticeId", n.getLongValue("noticeId"), "title", n.getString("title"), "content", n.getString("content"),
                "noticeType", n.getIntValue("noticeType"), "classId", n.getLongValue("classId"),
                "className", c == null ? "" : c.getString("className"), "sendName", sendName,
                "sendTime", n.getString("sendTime"), "status", n.getString("status"),
                "rUserId", n.getLongValue("rUserId"), "contentId", n.getString("contentId"));
    }

    private static JSONObject sendNotice(Request r) {
        Set<Long> targets = new LinkedHashSet<>();
        JSONArray ids = r.p.getJSONArray("objectIds");
        for (Object o : ids == null ? new JSONArray() : ids) {
            targets.add(num(o));
        }
        if (!isTeacher(r.user) || targets.isEmpty() || !classIdsOf(r.user).containsAll(targets)) {
            return fail("没有权限");
        }
        String contentId = String.valueOf(nextContentId++);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        int type = r.p.containsKey("noticeType") ? r.p.getIntValue("noticeType") : 1;
        for (long classId : targets) {
            for (JSONObject u : users.values()) {
                if (!isTeacher(u) && classIdsOf(u).contains(classId)) {
                    notices.add(obj("noticeId", nextNoticeId++, "title", r.p.getString("title"),
                            "content", r.p.getString("content"), "noticeType", type, "classId", classId,
                            "sendUserId", r.me, "sendTime", time, "status", "0",
                            "rUserId", u.getLongValue("userId"), "contentId", contentId));
                }
            }
        }
        return done("");
    }

    // ---------- 工具 ----------

    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    private static JSONObject reply(int result, String msg, Object data) {
        return obj("result", result, "msg", msg, "data", data);
    }

    private static JSONObject done(Object data) {
        return reply(1, "", data);
    }

    private static JSONObject fail(String msg) {
        return reply(0, msg, null);
    }

    private static String flag(boolean b) {
        return b ? "1" : "0";
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    private static long num(Object o) {
        if (o instanceof Number) {
            return ((Number) o).longValue();
        }
        try {
            return Long.parseLong(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static Set<String> strings(JSONArray list) {
        Set<String> set = new LinkedHashSet<>();
        if (list != null) {
            for (Object o : list) {
                set.add(String.valueOf(o));
            }
        }
        return set;
    }

    /** 8x8 纯色 PNG */
    private static byte[] png(int rgb) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < 8; y++) {
            raw.write(0);
            for (int x = 0; x < 8; x++) {
                raw.write(rgb >> 16 & 255);
                raw.write(rgb >> 8 & 255);
                raw.write(rgb & 255);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buf = new byte[512];
        int n = deflater.deflate(buf);
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(8).putInt(8).put(new byte[] {8, 2, 0, 0, 0}).array());
        chunk(out, "IDAT", Arrays.copyOf(buf, n));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
