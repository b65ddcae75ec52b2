// Host stand-in: attributes of a login session, kept in a login cache region for the seconds given.
package kd.bos.login.util.cache;

import kd.bos.login.cache.LoginCacheService;

public class CacheLoginUtils {
    private static final LoginCacheService CACHE = new LoginCacheService("session_attributes");

    public static void setAttribute(String key, String sessionId, String value, int seconds) {
        CACHE.put(sessionId + "/" + key, value, seconds);
    }

    public static String getAttribute(String key, String sessionId) {
        return CACHE.get(sessionId + "/" + key);
    }
}
