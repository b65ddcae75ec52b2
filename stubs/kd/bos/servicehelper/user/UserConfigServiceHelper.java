// Host stand-in: per-user settings by key (user 0: the tenant's), kept in memory.
package kd.bos.servicehelper.user;

import java.util.HashMap;
import java.util.Map;

public class UserConfigServiceHelper {
    private static final Map<String, String> SETTINGS = new HashMap<>();

    public static String getSetting(long userId, String key) { return SETTINGS.get(userId + "/" + key); }
    public static void setSetting(long userId, String key, String value) { SETTINGS.put(userId + "/" + key, value); }
    public static void clearSetting(long userId, String key) { SETTINGS.remove(userId + "/" + key); }
    public static void reset() { SETTINGS.clear(); }
}
