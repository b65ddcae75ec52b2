// Host stand-in: attributes of a login session, kept in the host's shared cache for the seconds given.
package kd.bos.login.util.cache;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;

public class CacheLoginUtils {
    private static DistributeSessionlessCache cache() {
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("login_session_attributes");
    }

    public static void setAttribute(String key, String sessionId, String value, int seconds) {
        cache().put(sessionId, key, value);
        cache().put(sessionId, key + "#until", String.valueOf(System.currentTimeMillis() + seconds * 1000L));
    }

    public static String getAttribute(String key, String sessionId) {
        String until = cache().get(sessionId, key + "#until");
        return until != null && Long.parseLong(until) < System.currentTimeMillis() ? null : cache().get(sessionId, key);
    }
}
