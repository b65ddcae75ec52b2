// Host stand-in: a cache by app, a map of strings.
package kd.bos.entity.cache;

import java.util.HashMap;
import java.util.Map;

public class AppCache {
    private static final Map<String, AppCache> APPS = new HashMap<>();
    private final Map<String, String> values = new HashMap<>();

    public static AppCache get(String appId) {
        return APPS.computeIfAbsent(appId, a -> new AppCache());
    }

    public void put(String key, String value) { values.put(key, value); }
}
