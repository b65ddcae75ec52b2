// Host stand-in: a login cache region, kept in the host's shared cache; an entry given a lifetime
// reads as gone once it is over.
package kd.bos.login.cache;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;

public class LoginCacheService {
    private final DistributeSessionlessCache cache;

    public LoginCacheService(String region) {
        cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("login_" + region);
    }

    public String get(String key) {
        String until = cache.get(key + "#until");
        if (until != null && Long.parseLong(until) < System.currentTimeMillis()) remove(key);
        return cache.get(key);
    }

    public void put(String key, String value) {
        cache.put(key, value);
        cache.remove(key + "#until");
    }

    public void put(String key, String value, int seconds) {
        put(key, value);
        expireAfter(key, seconds);
    }

    public void expireAfter(String key, int seconds) {
        cache.put(key + "#until", String.valueOf(System.currentTimeMillis() + seconds * 1000L));
    }

    public void remove(String key) {
        cache.remove(key);
        cache.remove(key + "#until");
    }
}
