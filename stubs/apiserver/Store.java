package apiserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the backend's database: the stand-in API server's in-memory store, seeded from
 * data.json with its day offsets resolved against today and "{F}" pointed at the server's files.
 */
class Store {
    private static final Pattern AT = Pattern.compile("@(-?\\d+)(y?)(.*)", Pattern.DOTALL);
    final File dir;
    final String files;
    final JSONObject d, parent;
    /** md5 (lowercase hex) of the parent's password. */
    String pwd;
    final Map<String, String> tokens = new HashMap<>(), codes = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();
    /** Menus by date, and pick-up records by child id (oldest first). */
    final TreeMap<String, JSONArray> cook = new TreeMap<>();
    final Map<String, List<JSONObject>> att = new HashMap<>();
    private int seq = 5000;

    Store(File dir, String files) throws IOException {
        this.dir = dir;
        this.files = files;
        d = (JSONObject) resolve(JSON.parseObject(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), UTF_8),
                Feature.OrderedField));
        parent = d.getJSONObject("parent");
        pwd = md5(d.getString("password"));
        String today = LocalDate.now().toString();
        JSONObject temps = d.getJSONObject("temperatures");
        for (String sid : temps.keySet()) {
            temps.put(sid, temps.getJSONArray(sid).stream().map(o -> (JSONArray) o)
                    .map(t -> obj("date", t.get(0), "MC_temperature", t.get(1)))
                    .sorted(desc("date")).collect(Collectors.toCollection(JSONArray::new)));
        }
        for (JSONObject c : objs("children")) {
            LocalDate b = LocalDate.parse(c.getString("S_birthday"));
            c.put("age", Period.between(b, LocalDate.now()).getYears() + "岁");
            c.put("is_birthday", b.getMonth() == LocalDate.now().getMonth()
                    && b.getDayOfMonth() == LocalDate.now().getDayOfMonth() ? "1" : "0");
            JSONArray t = temps.getJSONArray(c.getString("S_id"));
            t.stream().map(o -> (JSONObject) o).filter(o -> o.getString("date").compareTo(today) <= 0).findFirst()
                    .ifPresent(o -> c.put("temperature", obj("degree", o.get("MC_temperature"), "date", o.get("date"))));
        }
        for (JSONObject a : objs("activities")) {
            a.put("created_at", a.get("pub_time"));
            a.put("updated_at", a.get("pub_time"));
            a.put("pic", pics(a, "AP", a.getString("A_id")));
            a.putIfAbsent("likes", new JSONArray());
            a.putIfAbsent("comments", new JSONArray());
            for (JSONObject c : objs(a.getJSONArray("comments"))) {
                c.put("AC_A_id", a.get("A_id"));
                c.put("created_at", c.get("AC_pub_time"));
            }
        }
        for (JSONObject n : objs("notices")) {
            n.put("N_pub_time", n.get("created_at"));
            n.put("updated_at", n.get("created_at"));
            n.put("N_is_show", "1");
            n.put("N_pic", pics(n, "NP", n.getString("N_id")));
            n.put("N_kindergarten", objs("children").get(0).get("kindergarten"));
            objs("children").stream().filter(c -> c.get("S_C_id").equals(n.get("N_C_id"))).findFirst().ifPresent(c -> {
                n.put("N_grade", c.get("grade"));
                n.put("N_class", c.get("cls"));
            });
            n.putIfAbsent("N_comment", new JSONArray());
            for (JSONObject c : objs(n.getJSONArray("N_comment"))) {
                c.put("NC_N_id", n.get("N_id"));
                c.put("created_at", c.get("NC_pub_time"));
            }
        }
        for (Object o : d.getJSONObject("health").values()) {
            JSONObject h = ((JSONObject) o).getJSONObject("health"), c = ((JSONObject) o).getJSONObject("check");
            h.put("health_date", h.get("H_date"));
            c.put("date", c.get("MC_date"));
        }
        for (JSONObject r : objs("remarks")) {
            r.putIfAbsent("comment", new JSONArray());
            objs(r.getJSONArray("comment")).forEach(c -> c.put("RC_R_id", r.get("R_id")));
        }
        d.getJSONArray("activities").sort(desc("pub_time"));
        d.getJSONArray("notices").sort(desc("created_at"));
        d.getJSONArray("remarks").sort(desc("remark_time"));
        JSONObject a = d.getJSONObject("attendance");
        for (String sid : a.keySet()) {
            att.put(sid, a.getJSONArray(sid).stream().map(o -> (JSONArray) o).map(r -> {
                boolean pic = r.get(2) instanceof String;
                String url = pic ? files + "/" + r.get(2) + ".png" : null;
                return obj("date", r.get(0), "dateStr", r.get(0), "time", r.get(1), "tag", pic ? "1" : "0",
                        "url", url, "url_small", url, "text", pic ? null : r.get(2));
            }).sorted(Comparator.comparing((JSONObject r) -> r.getString("date") + r.getString("time")))
                    .collect(Collectors.toList()));
        }
        for (JSONObject m : objs(d.getJSONObject("cook").getJSONArray("menus"))) {
            JSONArray items = m.getJSONArray("items").stream().map(o -> (JSONArray) o)
                    .map(i -> obj("meal_type", i.get(0), "CB_meal_no", i.get(1), "CB_name", i.get(2)))
                    .collect(Collectors.toCollection(JSONArray::new));
            m.getJSONArray("dates").forEach(x -> cook.put((String) x, items));
        }
    }

    /** Turns the names in o's "pics" into picture objects with the given field prefix. */
    private JSONArray pics(JSONObject o, String p, String owner) {
        JSONArray l = new JSONArray();
        JSONArray names = o.getJSONArray("pics");
        for (int i = 0; names != null && i < names.size(); i++) {
            String u = files + "/" + names.get(i) + ".png";
            l.add(obj(p + "_id", owner + i, p + "_" + p.charAt(0) + "_id", owner, p + "_url", u, p + "_url_small", u,
                    "created_at", o.get("created_at"), "updated_at", o.get("created_at")));
        }
        o.remove("pics");
        return l;
    }

    private Object resolve(Object o) {
        if (o instanceof JSONObject) {
            ((JSONObject) o).entrySet().forEach(e -> e.setValue(resolve(e.getValue())));
        } else if (o instanceof JSONArray) {
            JSONArray a = (JSONArray) o;
            for (int i = 0; i < a.size(); i++) {
                a.set(i, resolve(a.get(i)));
            }
        } else if (o instanceof String) {
            String s = ((String) o).replace("{F}", files);
            Matcher m = AT.matcher(s);
            if (m.matches()) {
                int n = Integer.parseInt(m.group(1));
                LocalDate t = m.group(2).isEmpty() ? LocalDate.now().plusDays(n) : LocalDate.now().plusYears(n);
                return t + m.group(3);
            }
            return s;
        }
        return o;
    }

    synchronized String id() {
        return String.valueOf(++seq);
    }

    List<JSONObject> objs(String key) {
        return objs(d.getJSONArray(key));
    }

    static List<JSONObject> objs(JSONArray a) {
        return a.stream().map(o -> (JSONObject) o).collect(Collectors.toList());
    }

    /** The object in list key whose idKey is id; fails when there is none. */
    JSONObject find(String key, String idKey, String id) {
        return objs(key).stream().filter(o -> o.getString(idKey).equals(id)).findFirst()
                .orElseThrow(() -> new ApiServer.Fail("记录不存在"));
    }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1]);
        }
        return o;
    }

    static Comparator<Object> desc(String key) {
        return Comparator.comparing((Object o) -> ((JSONObject) o).getString(key)).reversed();
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** A day written as y-M-d (dashes or dots); today when blank or unreadable. */
    static String day(String s) {
        try {
            String[] p = s.trim().split("[-.]");
            return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])).toString();
        } catch (RuntimeException e) {
            return LocalDate.now().toString();
        }
    }

    /** The distinct days (yyyy-MM-dd) of the given times that fall in month m (y-M). */
    static List<String> inMonth(Stream<String> times, String m) {
        String[] p = m.split("-");
        String ym = p.length < 2 ? LocalDate.now().toString().substring(0, 7)
                : String.format("%s-%02d", p[0].trim(), Integer.parseInt(p[1].trim()));
        return times.map(t -> t.substring(0, 10)).filter(t -> t.startsWith(ym)).distinct().sorted()
                .collect(Collectors.toList());
    }

    static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
