package apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static apiserver.Store.obj;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the app's backend API server (not available): a small HTTP server on 127.0.0.1
 * answering every /api/... endpoint the app calls from the {@link Store}, and serving /files/...
 * (pictures, uploads, the update package). Paid and expiry checks answer "not paid / expired"
 * until a test in the same process sets them. Run: {@code java apiserver.ApiServer PORT}.
 */
public class ApiServer {
    private static final Set<String> OPEN = Set.of("plogin", "psendcode", "checkcode", "pupdatepwd");
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private final HttpServer http;
    private final Store s;
    private final JSONObject me;
    private final Map<String, Handler> api = new HashMap<>();
    private final SecureRandom rnd = new SecureRandom();
    private volatile boolean accountValid, attendancePaid, platformPermit, bindingPermit, watchPermit;

    /** A refused call: answered with status "error" and this message. */
    static class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg);
        }
    }

    /** The parameters and files of a call, and the reply's root for keys beside data. */
    private static class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> f = new HashMap<>();
        final JSONObject root = new JSONObject(true);

        String get(String k) {
            return p.getOrDefault(k, "");
        }
    }

    private interface Handler {
        Object run(Req r) throws Exception;
    }

    private ApiServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s = new Store(new File(System.getProperty("apiserver.dir", "stubs/apiserver")),
                "http://127.0.0.1:" + http.getAddress().getPort() + "/files");
        me = s.parent;
        routes();
        http.createContext("/api/", this::api);
        http.createContext("/files/", this::file);
        http.start();
    }

    /** Starts a server on 127.0.0.1:port, seeded from stubs/apiserver (or -Dapiserver.dir). */
    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public void setAccountValid(boolean v) {
        accountValid = v;
    }

    public void setAttendancePaid(boolean v) {
        attendancePaid = v;
    }

    public void setCameraPlatformPermitted(boolean v) {
        platformPermit = v;
    }

    public void setBindingPermitted(boolean v) {
        bindingPermit = v;
    }

    public void setCameraWatchPermitted(boolean v) {
        watchPermit = v;
    }

    /** The last SMS code sent to the mobile and not yet used, or null. */
    public synchronized String lastCode(String mobile) {
        return s.codes.get(mobile);
    }

    public static void main(String[] args) {
        ApiServer a = start(Integer.parseInt(args[0]));
        System.out.println("[apiserver] listening on http://127.0.0.1:" + a.http.getAddress().getPort() + "/api/");
    }

    private synchronized void api(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(5);
        Req r = new Req();
        int code = 200;
        try {
            form(r.p, ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/form-data")) {
                multipart(r, body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""));
            } else {
                form(r.p, new String(body, UTF_8));
            }
            Handler h = api.get(name);
            if (h == null) {
                code = 404;
                throw new Fail("接口不存在");
            }
            if (!OPEN.contains(name) && !s.tokens.containsKey(r.get("access_token"))) {
                throw new Fail("登录已失效，请重新登录");
            }
            Object data = h.run(r);
            r.root.put("status", "success");
            r.root.put("msg", "");
            r.root.put("data", data);
        } catch (Fail e) {
            r.root.put("status", "error");
            r.root.put("msg", e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            r.root.put("status", "error");
            r.root.put("msg", "服务器错误");
        }
        System.out.println("[apiserver] " + name + " -> " + r.root.get("status"));
        send(ex, code, JSON.toJSONString(r.root, SerializerFeature.WriteMapNullValue).getBytes(UTF_8),
                "application/json; charset=utf-8");
    }

    private synchronized void file(HttpExchange ex) throws IOException {
        String n = ex.getRequestURI().getPath().substring(7);
        byte[] b = s.uploads.get(n);
        File f = new File(s.dir, "files/" + n);
        if (b == null && !n.contains("/") && !n.contains("..") && f.isFile()) {
            b = Files.readAllBytes(f.toPath());
        }
        if (b == null) {
            send(ex, 404, "not found".getBytes(UTF_8), "text/plain");
        } else {
            send(ex, 200, b, n.endsWith(".apk") ? "application/vnd.android.package-archive"
                    : b.length > 1 && b[0] == (byte) 0xFF && b[1] == (byte) 0xD8 ? "image/jpeg" : "image/png");
        }
    }

    private static void send(HttpExchange ex, int code, byte[] b, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    private static void form(Map<String, String> m, String q) {
        for (String kv : q == null ? new String[0] : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                m.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
        }
    }

    private static void multipart(Req r, byte[] body, String boundary) {
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher n = NAME.matcher(h < 0 ? "" : part.substring(0, h));
            if (n.find()) {
                String v = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                if (part.substring(0, h).contains("filename=")) {
                    r.f.put(n.group(1), v.getBytes(ISO_8859_1));
                } else {
                    r.p.put(n.group(1), new String(v.getBytes(ISO_8859_1), UTF_8));
                }
            }
        }
    }

    private void on(String name, Handler h) {
        api.put(name, h);
    }

    /** One of the parent's children; fails for any other id. */
    private JSONObject child(String sid) {
        return s.objs("children").stream().filter(c -> c.getString("S_id").equals(sid)).findFirst()
                .orElseThrow(() -> new Fail("未找到宝宝信息"));
    }

    /** A permit with its begin/end window: a year from today, or a past year ending yesterday. */
    private static JSONObject window(JSONObject base, boolean ok) {
        JSONObject o = new JSONObject(true);
        o.putAll(base);
        LocalDate t = LocalDate.now();
        o.put("permit", ok ? 1 : 0);
        o.put("begin", (ok ? t : t.minusYears(1)).toString());
        o.put("end", (ok ? t.plusYears(1) : t.minusDays(1)).toString());
        return o;
    }

    private JSONObject kobe() {
        JSONObject k = window(s.d.getJSONObject("kobe"), platformPermit);
        k.put("PI_validate", k.remove("end"));
        k.remove("begin");
        return k;
    }

    private JSONObject binding() {
        JSONObject b = new JSONObject(true);
        b.putAll(s.d.getJSONObject("binding"));
        b.put("permit", bindingPermit ? 1 : 0);
        return b;
    }

    private void versions(Req r) {
        r.root.put("version", s.d.get("version"));
        r.root.put("validation", window(s.d.getJSONObject("validation"), accountValid));
    }

    private Stream<JSONObject> actis(JSONObject c) {
        return s.objs("activities").stream().filter(a -> a.get("A_C_id").equals(c.get("S_C_id"))).map(this::acti);
    }

    /** An activity as the app reads it: likes joined into comment.like_list, comments in comment.comment_list. */
    private JSONObject acti(JSONObject a) {
        JSONObject o = new JSONObject(true);
        o.putAll(a);
        o.remove("likes");
        o.remove("comments");
        o.put("comment_total", String.valueOf(a.getJSONArray("comments").size()));
        o.put("comment", obj("comment_list", a.get("comments"), "like_list",
                a.getJSONArray("likes").stream().map(String::valueOf).collect(Collectors.joining("，"))));
        return o;
    }

    private Stream<JSONObject> notices(JSONObject c) {
        return s.objs("notices").stream().filter(n -> n.get("N_K_id").equals(c.get("S_K_id"))
                && ("0".equals(n.get("N_C_id")) || n.get("N_C_id").equals(c.get("S_C_id")))).map(this::note);
    }

    private JSONObject note(JSONObject n) {
        JSONObject o = new JSONObject(true);
        o.putAll(n);
        o.put("comment_total", String.valueOf(n.getJSONArray("N_comment").size()));
        return o;
    }

    /** Laravel-style page (5 a page) of the list. */
    private static JSONObject page(List<JSONObject> l, String p) {
        int n = l.size(), last = Math.max(1, (n + 4) / 5), pg = p.isEmpty() ? 1 : Math.max(1, Integer.parseInt(p));
        return obj("total", n, "per_page", 5, "current_page", pg, "last_page", last,
                "data", l.subList(Math.min((pg - 1) * 5, n), Math.min(pg * 5, n)));
    }

    /** Removes a comment of the current parent from a sub-list of one of the objects in list. */
    private Object uncomment(String list, String sub, String idKey, String id, String owner) {
        for (JSONObject o : s.objs(list)) {
            for (Iterator<Object> i = o.getJSONArray(sub).iterator(); i.hasNext(); ) {
                JSONObject c = (JSONObject) i.next();
                if (c.getString(idKey).equals(id)) {
                    if (!c.get(owner).equals(me.get("P_id"))) {
                        throw new Fail("只能删除自己的评论");
                    }
                    i.remove();
                    return null;
                }
            }
        }
        throw new Fail("评论不存在");
    }

    private String upload(Req r) {
        byte[] b = r.f.get("avatar");
        if (b == null) {
            throw new Fail("未收到图片");
        }
        String n = "upload" + s.id();
        s.uploads.put(n, b);
        return s.files + "/" + n;
    }

    /** Seconds left in the watch range holding now ("8:10-16:00", ranges joined by , or &); empty: till midnight. */
    private static long left(String w) {
        int now = LocalTime.now().toSecondOfDay();
        if (w == null || w.trim().isEmpty()) {
            return 86400 - now;
        }
        for (String range : w.split("[,&]")) {
            String[] t = range.trim().split("-");
            int a = sec(t[0]), b = sec(t[1]);
            if (now >= a && now <= b) {
                return b - now;
            }
        }
        return 0;
    }

    private static int sec(String hm) {
        String[] x = hm.trim().split(":");
        return Integer.parseInt(x[0]) * 3600 + Integer.parseInt(x[1]) * 60;
    }

    private List<JSONObject> att(Req r) {
        if (!attendancePaid) {
            throw new Fail("接送服务未开通或已过期");
        }
        return s.att.getOrDefault(child(r.get("sid")).getString("S_id"), List.of());
    }

    private void checkCode(Req r) {
        if (!r.get("code").equals(s.codes.get(r.get("mobile")))) {
            throw new Fail("验证码错误");
        }
    }

    private void routes() {
        on("plogin", r -> {
            // The second parent ("childless") has no child on the account: user and token only.
            JSONObject lone = s.d.getJSONObject("childless");
            boolean alone = r.get("username").equals(lone.getJSONObject("parent").getString("P_mobile"));
            if (!alone && !r.get("username").equals(me.getString("P_mobile"))) {
                r.root.put("code", "P010102");
                throw new Fail("该手机号未注册");
            }
            if (!r.get("password").equalsIgnoreCase(alone ? Store.md5(lone.getString("password")) : s.pwd)) {
                r.root.put("code", "P010101");
                throw new Fail("密码错误，请重新输入");
            }
            JSONObject p = alone ? lone.getJSONObject("parent") : me;
            String t = UUID.randomUUID().toString().replace("-", "");
            s.tokens.put(t, p.getString("P_id"));
            versions(r);
            r.root.put("binding", binding());
            return alone ? obj("access_token", t, "user", p, "student", List.of())
                    : obj("access_token", t, "user", me, "student", s.d.get("children"), "kobe", kobe());
        });
        on("logout", r -> {
            s.tokens.remove(r.get("access_token"));
            return null;
        });
        on("psendcode", r -> {
            if (!r.get("mobile").equals(me.getString("P_mobile"))) {
                throw new Fail("该手机号未注册");
            }
            String c = String.format("%06d", rnd.nextInt(1000000));
            s.codes.put(r.get("mobile"), c);
            System.out.println("[apiserver] SMS to " + r.get("mobile") + ": 验证码 " + c);
            return null;
        });
        on("checkcode", r -> {
            checkCode(r);
            return null;
        });
        on("pupdatepwd", r -> {
            checkCode(r);
            if (r.get("pwd").isEmpty() || !r.get("pwd").equals(r.get("confirm"))) {
                throw new Fail("两次密码输入不一致");
            }
            s.pwd = r.get("pwd").toLowerCase();
            s.codes.remove(r.get("mobile"));
            return null;
        });
        on("user/updatepwd", r -> {
            if (!r.get("oldpwd").equalsIgnoreCase(s.pwd)) {
                throw new Fail("原密码错误");
            }
            if (r.get("newpwd").isEmpty() || !r.get("newpwd").equals(r.get("confirm"))) {
                throw new Fail("两次密码输入不一致");
            }
            s.pwd = r.get("newpwd").toLowerCase();
            return null;
        });
        on("home", r -> {
            JSONObject c = child(r.get("sid"));
            String today = LocalDate.now().toString();
            versions(r);
            r.root.put("attend_vali", window(new JSONObject(), attendancePaid));
            Map<String, List<JSONObject>> days = s.att.getOrDefault(c.getString("S_id"), List.of()).stream()
                    .filter(a -> a.getString("date").compareTo(today) <= 0)
                    .collect(Collectors.groupingBy(a -> a.getString("date")));
            return obj("student", c, "children", s.d.get("children"),
                    "notice", notices(c).limit(3).collect(Collectors.toList()),
                    "activity", actis(c).filter(a -> a.getString("pub_time").startsWith(today)).collect(Collectors.toList()),
                    "attlist", days.keySet().stream().sorted(Comparator.reverseOrder()).limit(7).map(days::get)
                            .collect(Collectors.toList()));
        });
        on("activity/list", r -> {
            String day = r.get("date").isEmpty() ? "" : Store.day(r.get("date"));
            return page(actis(child(r.get("student"))).filter(a -> a.getString("pub_time").startsWith(day))
                    .collect(Collectors.toList()), r.get("page"));
        });
        on("activity/month", r -> Store.inMonth(actis(child(r.get("sid"))).map(a -> a.getString("pub_time")), r.get("m")));
        on("activity/like", r -> {
            JSONObject a = s.find("activities", "A_id", r.get("aid"));
            if (!a.getJSONArray("likes").remove(me.get("P_name"))) {
                a.getJSONArray("likes").add(me.get("P_name"));
            }
            return acti(a);
        });
        on("activity/pubcomment", r -> {
            JSONObject a = s.find("activities", "A_id", r.get("aid"));
            String t = Store.now();
            a.getJSONArray("comments").add(obj("AC_id", s.id(),
                    "AC_A_id", r.get("aid"), "AC_S_id", r.get("sid"), "AC_P_id", me.get("P_id"), "AC_like", "0",
                    "AC_content", r.get("content"), "AC_ip", "127.0.0.1", "AC_P_name", me.get("P_name"),
                    "AC_pub_time", t, "created_at", t, "updated_at", t));
            return acti(a);
        });
        on("activity/comment/cancel", r -> uncomment("activities", "comments", "AC_id", r.get("acid"), "AC_P_id"));
        on("notice/list", r -> page(notices(child(r.get("student"))).collect(Collectors.toList()), r.get("page")));
        on("notice/show", r -> note(s.find("notices", "N_id", r.get("nid"))));
        on("notice/pubcomment", r -> {
            JSONObject n = s.find("notices", "N_id", r.get("nid"));
            String t = Store.now();
            n.getJSONArray("N_comment").add(obj("NC_id", s.id(), "NC_N_id", r.get("nid"), "NC_S_id", r.get("sid"),
                    "NC_P_id", me.get("P_id"), "NC_content", r.get("content"), "NC_ip", "127.0.0.1",
                    "created_at", t, "updated_at", t, "NC_P_name", me.get("P_name"), "NC_P_avatar", me.get("P_photo"),
                    "NC_pub_time", t));
            return note(n);
        });
        on("notice/comment/cancel", r -> uncomment("notices", "N_comment", "NC_id", r.get("ncid"), "NC_P_id"));
        on("remark/show", r -> {
            String sid = child(r.get("sid")).getString("S_id");
            return s.objs("remarks").stream().filter(m -> m.get("R_S_id").equals(sid)).collect(Collectors.toList());
        });
        on("remark/comment/add", r -> {
            JSONObject m = s.find("remarks", "R_id", r.get("rid"));
            String t = Store.now();
            m.getJSONArray("comment").add(obj("RC_id", s.id(), "RC_R_id", r.get("rid"), "RC_S_id", r.get("sid"),
                    "RC_P_id", me.get("P_id"), "RC_role", "2", "RC_content", r.get("content"), "RC_ip", "127.0.0.1",
                    "created_at", t, "updated_at", t, "RC_P_name", me.get("P_name")));
            return m;
        });
        on("remark/comment/delete", r -> uncomment("remarks", "comment", "RC_id", r.get("rcid"), "RC_P_id"));
        on("class/show", r -> {
            Object cid = child(r.get("sid")).get("S_C_id");
            return obj("teacher", s.objs("teachers").stream().filter(t -> t.get("C_id").equals(cid)).collect(Collectors.toList()),
                    "classmate", s.objs("classmates").stream().filter(t -> t.get("C_id").equals(cid)).collect(Collectors.toList()));
        });
        on("health/show", r -> {
            JSONObject c = child(r.get("sid"));
            JSONObject h = s.d.getJSONObject("health").getJSONObject(c.getString("S_id"));
            return obj("student", obj("S_name", c.get("S_name"), "S_birthday", c.get("S_birthday"), "S_sex",
                    c.get("S_sex"), "age", c.get("age")), "health", h == null ? null : h.get("health"),
                    "check", h == null ? null : h.get("check"));
        });
        on("health/temperature", r -> {
            JSONArray t = s.d.getJSONObject("temperatures").getJSONArray(child(r.get("sid")).getString("S_id"));
            String day = Store.day(r.get("date"));
            return t == null ? List.of() : Store.objs(t).stream().filter(x -> x.getString("date").compareTo(day) <= 0)
                    .limit(7).collect(Collectors.toList());
        });
        on("attendance/show", r -> {
            List<JSONObject> all = att(r);
            String day = Store.day(r.get("date"));
            boolean slide = "1".equals(r.get("slide"));
            List<String> ds = all.stream().filter(a -> !slide || "1".equals(a.get("tag"))).map(a -> a.getString("date"))
                    .collect(Collectors.toList());
            return obj("attend_notice", s.d.get("attend_notice"), "date", day,
                    "previous", ds.stream().filter(x -> x.compareTo(day) < 0).max(Comparator.naturalOrder()).orElse(null),
                    "next", ds.stream().filter(x -> x.compareTo(day) > 0).min(Comparator.naturalOrder()).orElse(null),
                    "attendance", all.stream().filter(a -> a.get("date").equals(day)).collect(Collectors.toList()));
        });
        on("attendance/month", r -> Store.inMonth(att(r).stream().map(a -> a.getString("date")), r.get("m")));
        on("cook/show", r -> {
            boolean ours = r.get("kid").equals(s.d.getJSONObject("cook").get("K_id"));
            String day = Store.day(r.get("date"));
            r.root.put("previous", ours && s.cook.lowerKey(day) != null ? s.cook.lowerKey(day) : "null");
            r.root.put("next", ours && s.cook.higherKey(day) != null ? s.cook.higherKey(day) : "null");
            r.root.put("date", day);
            return ours ? s.cook.getOrDefault(day, new JSONArray()) : new JSONArray();
        });
        on("cook/month", r -> child(r.get("sid")).get("S_K_id").equals(s.d.getJSONObject("cook").get("K_id"))
                ? Store.inMonth(s.cook.keySet().stream(), r.get("m")) : List.of());
        on("camera/list", r -> {
            Object kid = child(r.get("sid")).get("S_K_id");
            return obj("pi_notice", s.d.get("pi_notice"), "list",
                    s.objs("cameras").stream().filter(c -> c.get("CM_K_id").equals(kid)).collect(Collectors.toList()),
                    "kobe", kobe(), "binding", binding());
        });
        on("camera/show", r -> {
            JSONObject c = s.find("cameras", "CM_id", r.get("cmid"));
            return obj("camera", c, "lefttime", left(c.getString("CM_watch_time")), "permit", watchPermit ? 1 : 0);
        });
        on("binding", r -> {
            JSONObject b = s.d.getJSONObject("binding");
            b.put("BD_dcid", r.get("dcid"));
            b.put("BD_login_start", Store.now());
            b.put("updated_at", Store.now());
            return binding();
        });
        on("favor/list", r -> {
            JSONObject m = new JSONObject(true);
            for (JSONObject f : s.objs("favorites")) {
                String t = f.getString("created_at");
                ((JSONArray) m.computeIfAbsent(t.substring(0, 10).replace('-', '.'), k -> new JSONArray()))
                        .add(obj("time", obj("date", t, "timezone_type", "3", "timezone", "Asia/Shanghai"),
                                "title", f.get("F_title"), "photo", f.get("F_photo_url")));
            }
            return m.isEmpty() ? new JSONArray() : m;
        });
        on("user/show", r -> obj("user", me, "favorite", s.d.get("favorites"), "kids", s.d.get("children")));
        on("user/child", r -> child(r.get("sid")));
        on("user/updatenick", r -> {
            me.put("P_username", r.get("nick"));
            return me;
        });
        on("user/updaterelation", r -> {
            JSONObject c = child(r.get("sid"));
            c.put("relation", r.get("relation"));
            return c;
        });
        on("user/updateavatar", r -> {
            me.put("P_photo", upload(r));
            return me;
        });
        on("user/updatesavatar", r -> {
            JSONObject c = child(r.get("sid"));
            c.put("S_photo", upload(r));
            return c;
        });
        on("version", r -> {
            r.root.put("version", s.d.get("version"));
            return null;
        });
    }
}
