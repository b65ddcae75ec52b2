// Host stand-in: the login cache, by type and key.
package kd.bos.login;

import java.util.HashMap;
import java.util.Map;

public class CacheLoginData {
    private static final Map<String, Object> CACHE = new HashMap<>();

    public static void put(String type, String key, Object value) { CACHE.put(type + "/" + key, value); }
    public static Object get(String type, String key) { return CACHE.get(type + "/" + key); }
    public static void remove(String type, String key) { CACHE.remove(type + "/" + key); }
    public static void reset() { CACHE.clear(); }
}
