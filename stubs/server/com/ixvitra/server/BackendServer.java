/*
 * Stand-in for the app's backend (the https://appapi.eduapp.example/ API host, the
 * https://fs.eduapp.example/ file host and WeChat's sign-in code exchange), written for runs and
 * tests. One loopback port answers all three. State (accounts, sessions, SMS codes, courses,
 * lessons, orders, uploads, play history) lives in memory, seeded from backend-data.json.
 */
package com.ixvitra.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.*;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class BackendServer {
    /** Values of the field {@code type} of app/login/postLogin. */
    public static final int LOGIN_SMS = 1, LOGIN_PASSWORD = 2, LOGIN_WEIXIN = 3, LOGIN_TOKEN = 4;
    /** Values of the field {@code sms_sub_type} of conf/send. */
    public static final String SMS_RESET = "35504", SMS_LOGIN = "35505", SMS_BIND = "35506";

    static final String OK = "1000", E_UNBOUND = "2001", E_ACCOUNT = "2002", E_CODE = "2003",
            E_CONFLICT = "2004", E_SESSION = "2008", E_NOT_FOUND = "3001", E_PARAM = "4000";
    private static final String PASSWORD_RULE = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,20}$";
    private static final String[] WEEKDAYS = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    // ---- the data file's shapes (field names as in backend-data.json) ----
    static final class User {
        String userId, phone, password, nickname, name, gender, country, province_id, city_id, area_id,
                etype, school, major, current_grade, avatar, unionid, openid;
    }

    static final class Teacher {
        String id, short_name;
    }

    static final class Video {
        String pid, name;
        boolean released = true;
    }

    static final class Course {
        int id, course_type_code, is_vc, is_zoom = 2;
        String rpid, name, type, course_type, feature, p_count;
        Integer startDay, endDay;
        List<String> tutors = new ArrayList<>(), students = new ArrayList<>();
        List<Video> videos = new ArrayList<>();
        transient List<Lesson> lessons = new ArrayList<>();
    }

    /** A lesson is dated either minutesFromNow, or day (offset from today) / monthDay plus time. */
    static final class Lesson {
        String schedule_id, rpid, title, time = "19:00";
        Integer minutesFromNow, day, monthDay;
        int duration = 90, live_type = 1;
        boolean replay;
        transient long start, end;
        transient int index;
    }

    static final class Order {
        String order_id, userId, rpid, type = "1";
        float price, yfprice, course_price, discount_price;
        int status, createDay;
        transient long createTime;
    }

    static final class Page {
        String title, body;
    }

    static final class Data {
        List<User> users;
        List<Teacher> teachers;
        List<Course> courses;
        List<Lesson> lessons;
        List<Order> orders;
        JsonArray areas;
        JsonObject appInfo, roomSettings;
        Map<String, Page> pages;
    }

    private static final class Session {
        final String token, userId, userSig;
        boolean superseded;
        String pushToken;

        Session(String token, String userId, String userSig) {
            this.token = token;
            this.userId = userId;
            this.userSig = userSig;
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Data data;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Teacher> teachers = new HashMap<>();
    private final Map<String, Course> courses = new LinkedHashMap<>();
    private final Map<String, Lesson> lessons = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> currentToken = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String[]> weixinCodes = new HashMap<>();
    private final Map<String, Long> playHistory = new HashMap<>();
    private final Map<String, List<Integer>> roomEvents = new HashMap<>();
    private final Set<String> evaluated = new HashSet<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, String> uploadTypes = new HashMap<>();
    private final Set<String> videos = new HashSet<>();
    private int nextUserId = 10001;
    private HttpServer server;
    private ExecutorService executor;
    private String base;

    private BackendServer(Data data) {
        this.data = data;
        ZoneId zone = ZoneId.systemDefault();
        ZonedDateTime now = ZonedDateTime.now(zone).truncatedTo(ChronoUnit.MINUTES);
        LocalDate today = now.toLocalDate();
        for (User u : data.users) {
            users.put(u.userId, u);
            nextUserId = Math.max(nextUserId, Integer.parseInt(u.userId) + 1);
        }
        for (Teacher t : data.teachers) {
            teachers.put(t.id, t);
        }
        for (Course c : data.courses) {
            c.lessons = new ArrayList<>();
            courses.put(c.rpid, c);
            for (Video v : c.videos) {
                videos.add("vc_" + v.pid);
            }
        }
        for (Lesson l : data.lessons) {
            ZonedDateTime start;
            if (l.minutesFromNow != null) {
                start = now.plusMinutes(l.minutesFromNow);
            } else {
                LocalDate d = l.monthDay != null ? today.withDayOfMonth(Math.min(l.monthDay, today.lengthOfMonth()))
                        : today.plusDays(l.day == null ? 0 : l.day);
                start = d.atTime(LocalTime.parse(l.time)).atZone(zone);
            }
            l.start = start.toInstant().toEpochMilli();
            l.end = l.start + l.duration * 60_000L;
            lessons.put(l.schedule_id, l);
            courses.get(l.rpid).lessons.add(l);
            if (l.replay) {
                videos.add("rp_" + l.schedule_id);
            }
        }
        for (Course c : courses.values()) {
            c.lessons.sort(Comparator.comparingLong(l -> l.start));
            for (int i = 0; i < c.lessons.size(); i++) {
                c.lessons.get(i).index = i;
            }
        }
        for (Order o : data.orders) {
            o.createTime = today.plusDays(o.createDay).atTime(10, 0).atZone(zone).toInstant().toEpochMilli()
                    + (o.order_id.hashCode() & 0xffff) * 1000L;
        }
    }

    // ------------------------------------------------------------------ public API for runs and tests

    /** Starts on 127.0.0.1 on a free port, with fresh state from backend-data.json. */
    public static BackendServer start() {
        return start(0);
    }

    public static BackendServer start(int port) {
        try {
            BackendServer s = new BackendServer(loadData());
            s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.server.createContext("/", s::handle);
            s.executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            });
            s.server.setExecutor(s.executor);
            s.server.start();
            s.base = "http://127.0.0.1:" + s.server.getAddress().getPort() + "/";
            log("listening on " + s.base);
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    /** e.g. http://127.0.0.1:PORT/ (with the trailing slash). */
    public String baseUrl() {
        return base;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        log("stopped");
    }

    /** The valid, unused SMS code for that phone and type (35505, 35504, 35506), or null. */
    public synchronized String smsCode(String phone, String smsSubType) {
        return smsCodes.get(normalizePhone(phone) + "|" + smsSubType);
    }

    /** A one-time code that sns/oauth2/access_token turns into this unionid and openid. */
    public synchronized String issueWeixinCode(String unionid, String openid) {
        String code = hex(12);
        weixinCodes.put(code, new String[]{unionid, openid});
        return code;
    }

    /** The tpns_token stored on the user's current session, or null. */
    public synchronized String pushToken(String userId) {
        Session s = sessions.get(currentToken.get(userId));
        return s == null ? null : s.pushToken;
    }

    /** The last play_length savePlayHistory recorded for that user and rp_sc_id, or null. */
    public synchronized Long playLength(String userId, String rpScId) {
        return playHistory.get(userId + "|" + rpScId);
    }

    /** The csi types (1 enter, 2 exit) recorded for a lesson, in order. */
    public synchronized List<Integer> roomEvents(String scheduleId) {
        return new ArrayList<>(roomEvents.getOrDefault(scheduleId, Collections.emptyList()));
    }

    /** The user id of the account with this phone, or null. */
    public synchronized String userIdOf(String phone) {
        User u = userByPhone(phone);
        return u == null ? null : u.userId;
    }

    /** Signs the account in on "another device": its current token becomes superseded. Returns the new token. */
    public synchronized String signInElsewhere(String phone) {
        User u = userByPhone(phone);
        return u == null ? null : newSession(u, null).get("token").getAsString();
    }

    // ------------------------------------------------------------------ HTTP

    private static Data loadData() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("backend-data.json");
        if (in == null) {
            in = Files.newInputStream(Paths.get("stubs/server/com/ixvitra/server/backend-data.json"));
        }
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(r, Data.class);
        }
    }

    private static void log(String line) {
        System.out.println("[backend] " + line);
    }

    private void handle(HttpExchange ex) {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
        int status = 500;
        try {
            byte[] body = readAll(ex.getRequestBody());
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            boolean multipart = contentType != null && contentType.toLowerCase().startsWith("multipart/");
            Map<String, String> form = multipart ? new HashMap<>() : parseForm(new String(body, StandardCharsets.UTF_8));
            Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
            String headerToken = headerToken(ex.getRequestHeaders().getFirst("token"));
            synchronized (this) {
                Session byField = sessions.get(form.get("token"));
                Session byHeader = sessions.get(headerToken);
                if ((byField != null && byField.superseded) || (byHeader != null && byHeader.superseded)) {
                    ex.getResponseHeaders().set("Global-heard", "{\"code\":1001}");
                }
            }
            if ("POST".equals(method) && path.equals("imgUpload")) {
                status = sendJson(ex, upload(contentType, body));
            } else if ("POST".equals(method)) {
                JsonObject answer;
                synchronized (this) {
                    answer = api(path, form, headerToken);
                }
                status = answer == null ? notFound(ex) : sendJson(ex, answer);
            } else if ("GET".equals(method) || "HEAD".equals(method)) {
                status = get(ex, path, query);
            } else {
                status = send(ex, 405, "text/plain", bytes("method not allowed"));
            }
        } catch (Exception e) {
            log("error on " + path + ": " + e);
            e.printStackTrace(System.out);
            try {
                send(ex, 500, "text/plain", bytes("server error"));
            } catch (IOException ignored) {
                // the client is gone
            }
        } finally {
            log(method + " /" + path + (ex.getRequestURI().getRawQuery() == null ? "" : "?" + ex.getRequestURI().getRawQuery())
                    + " -> " + status);
            ex.close();
        }
    }

    private int get(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        if (path.startsWith("files/img/") && path.endsWith(".png")) {
            String name = path.substring(10, path.length() - 4);
            if (!name.matches("[A-Za-z0-9_-]+")) {
                return notFound(ex);
            }
            byte[] png;
            synchronized (images) {
                png = images.get(name);
                if (png == null) {
                    png = ServerFiles.png(name);
                    images.put(name, png);
                }
            }
            return send(ex, 200, "image/png", png);
        }
        if (path.startsWith("files/video/") && path.endsWith(".mp4")) {
            String id = path.substring(12, path.length() - 4);
            if (!videos.contains(id)) {
                return notFound(ex);
            }
            ServerFiles.sendVideo(ex, id);
            return 200;
        }
        if (path.startsWith("files/upload/")) {
            String name = path.substring(13);
            byte[] file;
            String type;
            synchronized (this) {
                file = uploads.get(name);
                type = uploadTypes.get(name);
            }
            return file == null ? notFound(ex) : send(ex, 200, type, file);
        }
        if (path.equals("sns/oauth2/access_token")) {
            return sendJson(ex, weixinExchange(q.get("code")));
        }
        String html;
        synchronized (this) {
            html = page(path, q);
        }
        return html == null ? notFound(ex) : send(ex, 200, "text/html; charset=utf-8", bytes(html));
    }

    private static int notFound(HttpExchange ex) throws IOException {
        return send(ex, 404, "text/plain", bytes("not found"));
    }

    private int sendJson(HttpExchange ex, JsonObject json) throws IOException {
        return send(ex, 200, "application/json; charset=utf-8", bytes(gson.toJson(json)));
    }

    private static int send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(status, -1);
            return status;
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
        return status;
    }

    // ------------------------------------------------------------------ the API host

    private JsonObject api(String path, Map<String, String> f, String headerToken) {
        String tokenField = f.get("token");
        Session session = sessions.get(tokenField != null ? tokenField : headerToken);
        switch (path) {
            case "conf/getAppInit":
                return ok(obj("init_student_img", base + "files/img/init_student.png",
                        "init_course_img", base + "files/img/init_course.png",
                        "init_tutor_img", base + "files/img/init_tutor.png",
                        "s_privacy_agreement", base + "pages/privacy.html",
                        "s_user_agreement", base + "pages/user_agreement.html",
                        "tugecao", base + "pages/help.html"));
            case "conf/send":
                return sendSms(f.get("phone"), f.get("sms_sub_type"));
            case "conf/checkSms":
                return checkSms(f.get("phone"), f.get("sms_code"));
            case "app/login/postLogin":
                return login(f);
            case "app/login/bindPhone":
                return bindPhone(f);
            case "app/settings/setPass":
                return setPass(f.get("phone"), f.get("vcode"), f.get("password"));
            case "app/settings/getOtherInfo":
                return ok(data.areas);
            case "app/settings/getAppInfo": {
                JsonObject info = data.appInfo.deepCopy();
                info.addProperty("download_link", abs(info.get("download_link").getAsString()));
                return ok(info);
            }
            case "crm/student/getStudentOrderDetail":
                return orderDetail(f.get("orderId"));
            case "crm/student/csi":
                return csi(f);
            case "app/settings/getSetRoomInfo":
                return roomSettings(f.get("scheduleId"));
            case "crm/student/getVcCourseVideo":
                return vcVideo(f.get("pid"));
            default:
                break;
        }
        if (!USER_PATHS.contains(path)) {
            return null;
        }
        if (session == null || session.superseded) {
            return reply(E_SESSION, session == null ? "登录已失效，请重新登录" : "账号已在其他设备登录，请重新登录");
        }
        User user = users.get(session.userId);
        switch (path) {
            case "app/settings/getUserInfo":
                return ok(userInfo(user, session));
            case "app/settings/updateUser":
                return updateUser(user, f);
            case "crm/student/getStudentSchedule":
            case "crm/student/getStudentDaySchedule":
                return schedule(user, f, path.endsWith("DaySchedule"));
            case "crm/student/getStudentCourseAll": {
                JsonArray list = new JsonArray();
                for (Course c : coursesOf(user)) {
                    list.add(course(c));
                }
                JsonObject r = ok(list);
                r.addProperty("vc_fs", base);
                return r;
            }
            case "crm/student/getStudentCourseDetail":
                return courseDetail(user, f.get("rpid"));
            case "crm/student/getStudentOrder":
                return orders(user);
            case "crm/student/getCourseReplayList":
                return replays(user, f.get("schedule_id"));
            default: // crm/student/savePlayHistory
                return savePlayHistory(user, f.get("rp_sc_id"), f.get("play_length"));
        }
    }

    /** The calls that need a signed-in user. */
    private static final Set<String> USER_PATHS = new HashSet<>(Arrays.asList(
            "app/settings/getUserInfo", "app/settings/updateUser", "crm/student/getStudentSchedule",
            "crm/student/getStudentDaySchedule", "crm/student/getStudentCourseAll",
            "crm/student/getStudentCourseDetail", "crm/student/getStudentOrder",
            "crm/student/getCourseReplayList", "crm/student/savePlayHistory"));

    // ---- SMS, sign-in, password

    private JsonObject sendSms(String phone, String type) {
        phone = normalizePhone(phone);
        if (phone.isEmpty()) {
            return reply(E_PARAM, "手机号不能为空");
        }
        if (!SMS_LOGIN.equals(type) && !SMS_RESET.equals(type) && !SMS_BIND.equals(type)) {
            return reply(E_PARAM, "短信类型错误");
        }
        String old = smsCodes.get(phone + "|" + type);
        String code;
        do { // a code sent again is a new one
            code = String.format("%04d", random.nextInt(10000));
        } while (code.equals(old));
        smsCodes.put(phone + "|" + type, code);
        log("SMS to " + phone + " (type " + type + "): code " + code);
        return reply(OK, "发送成功");
    }

    private JsonObject checkSms(String phone, String code) {
        phone = normalizePhone(phone);
        for (String type : new String[]{SMS_LOGIN, SMS_RESET, SMS_BIND}) {
            if (code != null && code.equals(smsCodes.get(phone + "|" + type))) {
                return reply(OK, "验证成功");
            }
        }
        return reply(E_CODE, "验证码错误");
    }

    /** Checks and, when it matches, uses up the code. */
    private boolean useSms(String phone, String type, String code) {
        String key = normalizePhone(phone) + "|" + type;
        if (code == null || !code.equals(smsCodes.get(key))) {
            return false;
        }
        smsCodes.remove(key);
        return true;
    }

    private JsonObject login(Map<String, String> f) {
        int type;
        try {
            type = Integer.parseInt(f.getOrDefault("type", ""));
        } catch (NumberFormatException e) {
            return reply(E_PARAM, "登录方式错误");
        }
        String phone = normalizePhone(f.get("phone"));
        String tpns = f.get("tpns_token");
        User u;
        switch (type) {
            case LOGIN_SMS:
                if (phone.isEmpty()) {
                    return reply(E_PARAM, "手机号不能为空");
                }
                if (!useSms(phone, SMS_LOGIN, f.get("vcode"))) {
                    return reply(E_CODE, "验证码错误或已失效");
                }
                u = userByPhone(phone);
                if (u == null) {
                    u = createUser(phone);
                }
                return ok(newSession(u, tpns));
            case LOGIN_PASSWORD:
                u = userByPhone(phone);
                if (u == null) {
                    return reply(E_ACCOUNT, "该手机号未注册");
                }
                if (u.password == null || u.password.isEmpty()) {
                    return reply(E_ACCOUNT, "该账号未设置密码，请使用验证码登录");
                }
                if (!u.password.equals(f.get("password"))) {
                    return reply(E_ACCOUNT, "密码错误");
                }
                return ok(newSession(u, tpns));
            case LOGIN_WEIXIN:
                u = userByUnionid(f.get("unionid"));
                if (u == null) {
                    return reply(E_UNBOUND, "该微信未绑定手机号");
                }
                if (f.get("openid") != null) {
                    u.openid = f.get("openid");
                }
                return ok(newSession(u, tpns));
            case LOGIN_TOKEN: {
                Session s = sessions.get(f.get("token"));
                if (s == null || s.superseded) {
                    return reply(E_SESSION, "登录已失效");
                }
                if (tpns != null) {
                    s.pushToken = tpns;
                }
                return ok(obj("token", s.token, "userId", s.userId, "userSig", s.userSig));
            }
            default:
                return reply(E_PARAM, "不支持的登录方式");
        }
    }

    private JsonObject bindPhone(Map<String, String> f) {
        String phone = normalizePhone(f.get("phone"));
        String unionid = f.get("unionid");
        if (phone.isEmpty() || unionid == null || unionid.isEmpty()) {
            return reply(E_PARAM, "手机号和微信信息不能为空");
        }
        User byUnion = userByUnionid(unionid);
        User u = userByPhone(phone);
        if (byUnion != null && byUnion != u) {
            return reply(E_CONFLICT, "该微信已绑定其他手机号");
        }
        if (u != null && u.unionid != null && !u.unionid.isEmpty() && !u.unionid.equals(unionid)) {
            return reply(E_CONFLICT, "该手机号已绑定其他微信");
        }
        if (!useSms(phone, SMS_BIND, f.get("vcode"))) {
            return reply(E_CODE, "验证码错误或已失效");
        }
        if (u == null) {
            u = createUser(phone);
        }
        u.unionid = unionid;
        u.openid = f.get("openid");
        return ok(newSession(u, f.get("tpns_token")));
    }

    private JsonObject setPass(String phone, String vcode, String password) {
        if (password == null || !password.matches(PASSWORD_RULE)) {
            return reply(E_PARAM, "密码需为6-20位字母和数字组合");
        }
        User u = userByPhone(phone);
        if (u == null) {
            return reply(E_ACCOUNT, "该手机号未注册");
        }
        if (!useSms(phone, SMS_RESET, vcode)) {
            return reply(E_CODE, "验证码错误或已失效");
        }
        u.password = password;
        return reply(OK, "密码设置成功");
    }

    private User createUser(String phone) {
        User u = new User();
        u.userId = String.valueOf(nextUserId++);
        u.phone = phone;
        u.nickname = "学员" + phone.substring(Math.max(0, phone.length() - 4));
        u.gender = "未知";
        u.country = "中国";
        u.avatar = "files/img/avatar_" + u.userId + ".png";
        users.put(u.userId, u);
        log("new account " + u.userId + " for " + phone);
        return u;
    }

    /** Opens a session; the account's earlier session, if any, is superseded. Returns LoginResult. */
    private JsonObject newSession(User u, String pushToken) {
        Session old = sessions.get(currentToken.get(u.userId));
        if (old != null) {
            old.superseded = true;
        }
        Session s = new Session(hex(16), u.userId, "sig" + hex(24));
        s.pushToken = pushToken;
        sessions.put(s.token, s);
        currentToken.put(u.userId, s.token);
        return obj("token", s.token, "userId", s.userId, "userSig", s.userSig);
    }

    /**
     * Only the code parameter is read; the appid, secret and grant_type query parameters that
     * WeChat's real sns/oauth2/access_token endpoint requires are ignored here. A code from
     * issueWeixinCode stays valid until its first exchange removes it, whereas WeChat's codes also
     * expire after a short time.
     */
    private JsonObject weixinExchange(String code) {
        String[] ids;
        synchronized (this) {
            ids = code == null ? null : weixinCodes.remove(code);
        }
        if (ids == null) {
            return obj("errcode", 40029, "errmsg", "invalid code");
        }
        return obj("access_token", hex(24), "expires_in", 7200, "refresh_token", hex(24), "openid", ids[1],
                "scope", "snsapi_userinfo", "unionid", ids[0]);
    }

    // ---- profile

    private JsonObject userInfo(User u, Session s) {
        String[] kv = {"nickname", u.nickname, "avatar", abs(u.avatar), "name", u.name, "gender", u.gender,
                "country", u.country, "province_id", u.province_id, "city_id", u.city_id, "area_id", u.area_id,
                "etype", u.etype, "school", u.school, "major", u.major, "current_grade", u.current_grade,
                "userSig", s.userSig, "phone", u.phone};
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.addProperty(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        }
        return o;
    }

    private JsonObject updateUser(User u, Map<String, String> f) {
        String nickname = f.get("nickname");
        if (nickname != null && nickname.trim().isEmpty()) {
            return reply(E_PARAM, "昵称不能为空");
        }
        String gender = f.get("gender");
        String genderText = gender == null ? u.gender
                : "1".equals(gender) ? "男" : "2".equals(gender) ? "女" : "0".equals(gender) ? "未知" : null;
        if (genderText == null) {
            return reply(E_PARAM, "性别参数错误");
        }
        String province = f.get("province_id") == null ? u.province_id : areaName(f.get("province_id"));
        String city = f.get("city_id") == null ? u.city_id : areaName(f.get("city_id"));
        if (f.get("province_id") != null && province == null || f.get("city_id") != null && city == null) {
            return reply(E_PARAM, "地区不存在");
        }
        if (nickname != null) {
            u.nickname = nickname.trim();
        }
        u.gender = genderText;
        u.province_id = province;
        u.city_id = city;
        if (f.get("avatar") != null && !f.get("avatar").isEmpty()) {
            u.avatar = f.get("avatar");
        }
        return reply(OK, "修改成功");
    }

    private String areaName(String code) {
        try {
            return findArea(data.areas, Integer.parseInt(code.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String findArea(JsonArray list, int code) {
        if (list == null) {
            return null;
        }
        for (JsonElement e : list) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("code").getAsInt() == code) {
                return a.get("name").getAsString();
            }
            String inner = findArea(a.has("childrens") ? a.getAsJsonArray("childrens") : null, code);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    // ---- courses and lessons

    private List<Course> coursesOf(User u) {
        List<Course> list = new ArrayList<>();
        for (Course c : courses.values()) {
            if (c.students.contains(u.userId)) {
                list.add(c);
            }
        }
        return list;
    }

    private JsonObject schedule(User u, Map<String, String> f, boolean items) {
        long from;
        long to;
        try {
            from = Long.parseLong(f.get("start_date").trim());
            to = Long.parseLong(f.get("end_date").trim());
        } catch (RuntimeException e) {
            return reply(E_PARAM, "日期参数错误");
        }
        List<Lesson> found = new ArrayList<>();
        for (Course c : coursesOf(u)) {
            for (Lesson l : c.lessons) {
                if (l.start >= from && l.start <= to) {
                    found.add(l);
                }
            }
        }
        found.sort(Comparator.comparingLong(l -> l.start));
        JsonArray out = new JsonArray();
        if (items) {
            for (Lesson l : found) {
                out.add(courseItem(l, u));
            }
            return ok(out);
        }
        ZoneId zone = ZoneId.systemDefault();
        TreeSet<Long> days = new TreeSet<>();
        for (Lesson l : found) {
            days.add(Instant.ofEpochMilli(l.start).atZone(zone).toLocalDate().atStartOfDay(zone)
                    .toInstant().toEpochMilli());
        }
        for (Long d : days) {
            out.add(obj("class_date", d));
        }
        return ok(out);
    }

    private static String status(Lesson l) {
        long now = System.currentTimeMillis();
        return now < l.start ? "0" : now < l.end ? "1" : "2";
    }

    private String playUrl(Lesson l) {
        return "2".equals(status(l)) && l.replay ? base + "files/video/rp_" + l.schedule_id + ".mp4" : "";
    }

    private JsonObject courseItem(Lesson l, User u) {
        Course c = courses.get(l.rpid);
        String status = status(l);
        String videoStatus = !"2".equals(status) ? "0" : l.replay ? "2" : "1";
        ZoneId zone = ZoneId.systemDefault();
        LocalDate day = Instant.ofEpochMilli(l.start).atZone(zone).toLocalDate();
        LocalDate first = Instant.ofEpochMilli(c.lessons.get(0).start).atZone(zone).toLocalDate();
        String week = "第" + (ChronoUnit.DAYS.between(first, day) / 7 + 1) + "周 " + WEEKDAYS[day.getDayOfWeek().getValue() - 1]
                + " " + (l.live_type == 0 ? "会议课" : "直播课");
        List<String> names = new ArrayList<>();
        for (String id : c.tutors) {
            names.add(teachers.get(id).short_name);
        }
        return obj("schedule_id", l.schedule_id, "title", l.title, "class_time_start", l.start,
                "class_time_end", l.end, "class_week", week, "status", status, "video_status", videoStatus,
                "play_url", playUrl(l), "course_name", c.name, "tutor_names", String.join("/", names),
                "ttids", c.tutors, "is_eval_temp", "2".equals(status) ? "1" : "0",
                "evaluate_url", base + "pages/evaluate.html?schedule_id=" + l.schedule_id + "&userid=" + u.userId,
                "is_evaluate", evaluated.contains(u.userId + "|" + l.schedule_id) ? 1 : 0, "fm", 0,
                "file_id", "", "psign", "", "scheduleIndex", l.index, "live_type", l.live_type);
    }

    private long[] courseSpan(Course c) {
        if (c.lessons.isEmpty()) {
            LocalDate today = LocalDate.now();
            ZoneId zone = ZoneId.systemDefault();
            return new long[]{today.plusDays(c.startDay == null ? 0 : c.startDay).atStartOfDay(zone).toInstant().toEpochMilli(),
                    today.plusDays(c.endDay == null ? 0 : c.endDay).atTime(23, 59).atZone(zone).toInstant().toEpochMilli()};
        }
        return new long[]{c.lessons.get(0).start, c.lessons.get(c.lessons.size() - 1).end};
    }

    /** [total minutes, minutes held, lessons held, lessons planned]; VC courses count released videos. */
    private int[] progress(Course c) {
        if (c.is_vc == 1) {
            int released = 0;
            for (Video v : c.videos) {
                released += v.released ? 1 : 0;
            }
            return new int[]{0, 0, released, Integer.parseInt(c.p_count)};
        }
        int total = 0;
        int held = 0;
        int heldCount = 0;
        for (Lesson l : c.lessons) {
            total += l.duration;
            if ("2".equals(status(l))) {
                held += l.duration;
                heldCount++;
            }
        }
        return new int[]{total, held, heldCount, c.lessons.size()};
    }

    private String cover(Course c) {
        return "files/img/cover_" + c.rpid + ".png";
    }

    /** VC courses carry image paths relative to vc_fs (the app prefixes it); others carry full URLs. */
    private JsonArray tutors(Course c, boolean relative) {
        JsonArray list = new JsonArray();
        for (String id : c.tutors) {
            String photo = "files/img/teacher_" + id + ".png";
            list.add(obj("short_name", teachers.get(id).short_name, "photo", relative ? photo : base + photo));
        }
        return list;
    }

    private JsonObject course(Course c) {
        long[] span = courseSpan(c);
        int[] p = progress(c);
        boolean vc = c.is_vc == 1;
        return obj("id", c.id, "rpid", c.rpid, "name", c.name, "type", c.type, "start_time", span[0],
                "end_time", span[1], "total_hours", p[0], "class_hourse", p[1], "pnum", String.valueOf(p[2]),
                "p_count", String.valueOf(p[3]), "course_type", c.course_type, "course_type_code", c.course_type_code,
                "cover_url", vc ? cover(c) : base + cover(c), "tutorList", tutors(c, vc), "feature", c.feature,
                "is_vc", c.is_vc, "is_zoom", c.is_zoom);
    }

    private JsonObject courseDetail(User u, String rpid) {
        Course c = courses.get(rpid);
        if (c == null || !c.students.contains(u.userId)) {
            return reply(E_NOT_FOUND, "课程不存在");
        }
        long[] span = courseSpan(c);
        int[] p = progress(c);
        JsonObject info = obj("rpid", c.rpid, "name", c.name, "start_time", span[0], "end_time", span[1],
                "total_hours", p[0], "class_hourse", p[1], "cover_url", base + cover(c), "tutorList", tutors(c, false));
        JsonArray list = new JsonArray();
        for (Lesson l : c.lessons) {
            list.add(courseItem(l, u));
        }
        return ok(obj("courseInfo", info, "scheduleList", list));
    }

    private JsonObject replays(User u, String scheduleId) {
        Lesson lesson = lessons.get(scheduleId);
        if (lesson == null || !courses.get(lesson.rpid).students.contains(u.userId)) {
            return reply(E_NOT_FOUND, "课次不存在");
        }
        JsonArray list = new JsonArray();
        for (Lesson l : courses.get(lesson.rpid).lessons) {
            if (!playUrl(l).isEmpty()) {
                list.add(obj("schedule_id", l.schedule_id, "title", l.title, "play_url", playUrl(l),
                        "file_id", "", "psign", "", "fm", 0));
            }
        }
        return ok(list);
    }

    private JsonObject savePlayHistory(User u, String rpScId, String length) {
        if (rpScId == null || rpScId.isEmpty()) {
            return reply(E_PARAM, "缺少课次参数");
        }
        try {
            playHistory.put(u.userId + "|" + rpScId, Long.parseLong(length.trim()));
        } catch (RuntimeException e) {
            return reply(E_PARAM, "播放时长参数错误");
        }
        return reply(OK, "保存成功");
    }

    private JsonObject csi(Map<String, String> f) {
        String id = f.get("schedule_id");
        if (id == null || !lessons.containsKey(id)) {
            return reply(E_NOT_FOUND, "课次不存在");
        }
        int type;
        try {
            type = Integer.parseInt(f.getOrDefault("type", "").trim());
        } catch (NumberFormatException e) {
            return reply(E_PARAM, "type参数错误");
        }
        roomEvents.computeIfAbsent(id, k -> new ArrayList<>()).add(type);
        return reply(OK, "成功");
    }

    private JsonObject roomSettings(String scheduleId) {
        Lesson l = scheduleId == null ? null : lessons.get(scheduleId);
        if (l == null) {
            return reply(E_NOT_FOUND, "课次不存在");
        }
        JsonObject s = data.roomSettings.deepCopy();
        s.addProperty("status", Integer.parseInt(status(l)));
        return ok(s);
    }

    private Video video(String pid) {
        for (Course c : courses.values()) {
            for (Video v : c.videos) {
                if (v.pid.equals(pid)) {
                    return v;
                }
            }
        }
        return null;
    }

    private JsonObject vcVideo(String pid) {
        Video v = video(pid);
        if (v == null || !v.released) {
            return reply(E_NOT_FOUND, v == null ? "视频不存在" : "视频暂未更新");
        }
        JsonObject r = reply(OK, "");
        r.add("detail", obj("pid", v.pid, "name", v.name, "file_url", base + "files/video/vc_" + v.pid + ".mp4",
                "cover_url", base + "files/img/vc_" + v.pid + ".png", "course_paper", base + "pages/paper.html?pid=" + v.pid));
        return r;
    }

    // ---- orders

    private JsonObject orders(User u) {
        List<Order> mine = new ArrayList<>();
        for (Order o : data.orders) {
            if (o.userId.equals(u.userId)) {
                mine.add(o);
            }
        }
        mine.sort(Comparator.comparingLong((Order o) -> o.createTime).reversed());
        JsonArray list = new JsonArray();
        for (Order o : mine) {
            Course c = courses.get(o.rpid);
            long[] span = courseSpan(c);
            list.add(obj("order_id", o.order_id, "name", c.name, "cover_url", base + cover(c), "start_time", span[0],
                    "end_time", span[1], "total_hours", progress(c)[0], "price", o.price, "yfprice", o.yfprice,
                    "type", o.type, "status", o.status, "create_time", o.createTime));
        }
        return ok(list);
    }

    private JsonObject orderDetail(String orderId) {
        for (Order o : data.orders) {
            if (o.order_id.equals(orderId)) {
                Course c = courses.get(o.rpid);
                long[] span = courseSpan(c);
                int[] p = progress(c);
                String time = c.is_vc == 1 ? "已更新" + p[2] + "节/共" + p[3] + "节" : "已上" + p[2] + "次/共" + p[3] + "次";
                return ok(obj("order_id", o.order_id, "name", c.name, "cover_url", base + cover(c), "start_time", span[0],
                        "end_time", span[1], "total_hours", p[0], "time", time, "create_time", o.createTime,
                        "pay_time", o.status == 2 ? o.createTime + 300_000L : 0L, "course_price", o.course_price,
                        "discount_price", o.discount_price, "price", o.price, "yfprice", o.yfprice));
            }
        }
        return reply(E_NOT_FOUND, "订单不存在");
    }

    // ------------------------------------------------------------------ the file host

    private JsonObject upload(String contentType, byte[] body) {
        ServerFiles.Part part = ServerFiles.multipartPart(contentType, body, "file");
        if (part == null || part.data.length == 0) {
            return obj("code", 400, "success", false);
        }
        String file = part.filename == null ? "upload.bin" : part.filename.replaceAll("[^A-Za-z0-9._-]", "_");
        String name;
        synchronized (this) {
            name = "u" + (uploads.size() + 1) + "_" + file;
            uploads.put(name, part.data);
            uploadTypes.put(name, part.contentType == null ? "application/octet-stream" : part.contentType);
        }
        log("stored upload " + name + " (" + part.data.length + " bytes)");
        return obj("code", 200, "success", true, "data", obj("fileUri", base + "files/upload/" + name));
    }

    // ------------------------------------------------------------------ pages (the app's WebViews)

    private String page(String path, Map<String, String> q) {
        String name = path.equals("index") ? "vc_course" : path.equals("logout") ? "close_account"
                : path.startsWith("pages/") ? path.substring(6).replaceFirst("\\.html$", "") : "";
        Map<String, String> vars = new HashMap<>();
        q.forEach((k, v) -> vars.put(k, ServerFiles.esc(v)));
        vars.putIfAbsent("nickname", "同学");
        if (name.startsWith("evaluate")) {
            Lesson l = lessons.get(q.get("schedule_id"));
            if (l == null || !users.containsKey(q.get("userid"))) {
                return null;
            }
            vars.put("title", ServerFiles.esc(l.title));
            if (name.equals("evaluate_submit")) {
                evaluated.add(q.get("userid") + "|" + l.schedule_id);
            }
        } else if (name.equals("paper")) {
            Video v = video(q.get("pid"));
            if (v == null) {
                return null;
            }
            vars.put("name", ServerFiles.esc(v.name));
        } else if (name.equals("vc_course")) {
            Course c = courses.get(q.get("rpid"));
            if (c == null || c.is_vc != 1) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            for (Video v : c.videos) {
                sb.append(v.released ? "<p><button onclick=\"window.android.watchVCVideoWithId('" + v.pid + "', 1)\">"
                        + ServerFiles.esc(v.name) + "</button></p>" : "<p>" + ServerFiles.esc(v.name) + "（即将更新）</p>");
            }
            vars.put("course", ServerFiles.esc(c.name));
            vars.put("feature", ServerFiles.esc(c.feature == null ? "" : c.feature.replace(";", " · ")));
            vars.put("videos", sb.toString());
        }
        Page p = data.pages.get(name);
        return p == null ? null : ServerFiles.page(fill(p.title, vars), fill(p.body, vars));
    }

    /** Replaces each {key} of a page template; keys without a value become empty. */
    private static String fill(String template, Map<String, String> vars) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\{(\\w+)}").matcher(template);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement(vars.getOrDefault(m.group(1), "")));
        }
        return m.appendTail(sb).toString();
    }

    // ------------------------------------------------------------------ helpers

    /** Reads the session token out of the header the app builds with Sign.encodeSign; null if it doesn't check. */
    static String headerToken(String header) {
        if (header == null || header.isEmpty()) {
            return null;
        }
        try {
            String text = new String(Base64.getMimeDecoder().decode(header), StandardCharsets.UTF_8);
            String[] parts = text.split(":");
            if (parts.length != 3 || !sha256Hex(parts[0] + ":" + parts[1]).equalsIgnoreCase(parts[2])) {
                return null;
            }
            return parts[0];
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    static String sha256Hex(String s) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    private static String normalizePhone(String phone) {
        return phone == null ? "" : phone.trim().replaceFirst("^\\+?86-", "");
    }

    private User userByPhone(String phone) {
        String p = normalizePhone(phone);
        for (User u : users.values()) {
            if (p.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    private User userByUnionid(String unionid) {
        for (User u : users.values()) {
            if (unionid != null && unionid.equals(u.unionid)) {
                return u;
            }
        }
        return null;
    }

    private String abs(String url) {
        return url == null || url.isEmpty() || url.startsWith("http") ? url : base + url;
    }

    private JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v != null) {
                o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : gson.toJsonTree(v));
            }
        }
        return o;
    }

    private JsonObject ok(Object data) {
        JsonObject o = obj("code", OK, "msg", "成功");
        o.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data));
        return o;
    }

    /** A {code, msg} answer without data, for failures and for successes that carry none. */
    private JsonObject reply(String code, String msg) {
        return obj("code", code, "msg", msg);
    }

    private static Map<String, String> parseForm(String s) {
        Map<String, String> map = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) {
            return map;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (IOException | IllegalArgumentException e) {
                map.put(k, v);
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
