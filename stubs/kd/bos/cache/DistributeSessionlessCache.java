// Host stand-in: a shared cache region, a map of strings (with hash entries under a key).
package kd.bos.cache;

import java.util.LinkedHashMap;
import java.util.Map;

public class DistributeSessionlessCache {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public String get(String key) { Object v = values.get(key); return v == null ? null : v.toString(); }
    public void put(String key, String value) { values.put(key, value); }
    /**
     * The seconds are ignored in this stub and the entry never expires, unlike the platform's
     * distributed cache, which drops the key once the timeout has passed.
     */
    public void put(String key, String value, int seconds) { values.put(key, value); }
    public void remove(String key) { values.remove(key); }
    public boolean contains(String key) { return values.containsKey(key); }

    @SuppressWarnings("unchecked")
    private Map<String, String> hash(String key) {
        return (Map<String, String>) values.computeIfAbsent(key, k -> new LinkedHashMap<String, String>());
    }

    public String get(String key, String field) { return hash(key).get(field); }
    public void put(String key, String field, String value) { hash(key).put(field, value); }
    public void put(String key, Map<String, String> fields) { hash(key).putAll(fields); }
    public Map<String, String> getAll(String key) { return new LinkedHashMap<>(hash(key)); }
    public void remove(String key, String field) { hash(key).remove(field); }
    public void clear() { values.clear(); }

    public long inc(String key) { return add(key, 1); }
    public long decr(String key) { return add(key, -1); }

    private long add(String key, long delta) {
        long v = (values.containsKey(key) ? Long.parseLong(get(key)) : 0) + delta;
        values.put(key, String.valueOf(v));
        return v;
    }
}
