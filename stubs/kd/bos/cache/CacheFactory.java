// Host stand-in: the caches, by region, all in memory.
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;

public class CacheFactory {
    private static final CacheFactory COMMON = new CacheFactory();
    private final Map<String, DistributeSessionlessCache> shared = new HashMap<>();
    private final Map<String, LocalMemoryCache> local = new HashMap<>();
    private final TempFileCache tempFileCache = new TempFileCache();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    /** A new run of the host starts with empty caches. */
    public static void reset() {
        COMMON.shared.values().forEach(DistributeSessionlessCache::clear);
        COMMON.local.values().forEach(LocalMemoryCache::clear);
        COMMON.tempFileCache.files.clear();
    }

    public DistributeSessionlessCache getDistributeSessionlessCache(String region) {
        return shared.computeIfAbsent(region, r -> new DistributeSessionlessCache());
    }

    /**
     * The policy argument is ignored in this stub, which gives the same region cache with or
     * without it.
     */
    public DistributeSessionlessCache getDistributeSessionlessCache(String region, DistributeCacheHAPolicy policy) {
        return getDistributeSessionlessCache(region);
    }

    /**
     * The config info is ignored in this stub, so entries here neither time out nor are capped in
     * number, unlike the platform's local memory cache, which applies the timeout and the maximum
     * item size it is given.
     */
    public LocalMemoryCache $getOrCreateLocalMemoryCache(String account, String region, CacheConfigInfo info) {
        return local.computeIfAbsent(account + "/" + region, r -> new LocalMemoryCache());
    }

    public TempFileCache getTempFileCache() {
        return tempFileCache;
    }
}
