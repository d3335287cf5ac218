package com.dm.network;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.json.JSONException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A server reply: status, msg, data and version (data and version as JSON text), plus
 * members reached by a dotted path from the reply's root.
 */
public class Response {
    public String status;
    public String msg;
    public String data;
    public String version;
    private JSONObject root = new JSONObject();
    private final Map<String, Object> bundle = new HashMap<>();

    Response() {
    }

    /** Parses a JSON reply; throws when it is not a JSON object. */
    Response(String json) {
        root = JSON.parseObject(json);
        status = root.getString("status");
        msg = root.getString("msg");
        data = root.getString("data");
        version = root.getString("version");
    }

    private Object at(String path) {
        Object v = root;
        for (String k : path.split("\\.")) {
            v = v instanceof JSONObject ? ((JSONObject) v).get(k) : null;
        }
        return v;
    }

    public <T> T modelFromData(Class<T> cls) {
        return modelFrom(cls, "data");
    }

    /** The value at path (for example "data.user") as cls, or null when absent. */
    public <T> T modelFrom(Class<T> cls, String path) {
        Object v = at(path);
        return v == null ? null : JSON.parseObject(v.toString(), cls);
    }

    /** The array at path as a list of cls, or null when absent. */
    public <T> List<T> listFrom(Class<T> cls, String path) {
        Object v = at(path);
        return v == null ? null : JSON.parseArray(v.toString(), cls);
    }

    @SuppressWarnings("unchecked")
    public <T> T getBundle(String key) {
        return (T) bundle.get(key);
    }

    void addBundle(String key, Object value) {
        bundle.put(key, value);
    }

    public boolean isSuccess() {
        return "success".equalsIgnoreCase(status);
    }

    /** True when s is null, blank, "null" or an empty JSON array/object. */
    public boolean isNull(String s) {
        return s == null || s.trim().isEmpty() || "null".equals(s) || "[]".equals(s) || "{}".equals(s);
    }

    /** The whole reply as an org.json object. */
    public org.json.JSONObject tojSONObj() throws JSONException {
        return new org.json.JSONObject(root.toJSONString());
    }
}
