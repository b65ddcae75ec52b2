/*
 * Tells whether a user has turned on the new portal by reading the usenewportal flag from
 * bos_user_params_config and caching it in a distributed cache. Entries are grouped per account
 * under accountId + "newportalconfig", with the user ID as the field, so
 * removeAllUserNewPortalSetting drops a whole account at once.
 */
package kd.bos.login.service;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 用户是否使用新门户的缓存，数据来源于用户参数配置bos_user_params_config.usenewportal
 */
public class NewPortalService {

    private static final String KEY = "newportalconfig";

    private static DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory()
            .getDistributeSessionlessCache("newPortalSetting", new DistributeCacheHAPolicy(true, true));

    public static boolean isPersonalSettingNewPortal(Long userId, String accountId) {
        String value = cache.get(accountId + KEY, String.valueOf(userId));
        if (value == null) {
            DynamicObject userConfig = BusinessDataServiceHelper.loadSingle("bos_user_params_config", "usenewportal",
                    new QFilter[]{new QFilter("userid", "=", userId)});
            // A user with no config row is cached as "false", so the query is not repeated until
            // the entry is removed.
            value = String.valueOf(userConfig != null && userConfig.getBoolean("usenewportal"));
            cache.put(accountId + KEY, String.valueOf(userId), value);
        }
        return Boolean.parseBoolean(value);
    }

    /**
     * The caller supplies the key suffix; passing "newportalconfig" removes the entry that
     * isPersonalSettingNewPortal writes.
     */
    public static void removeNewPortalSetting(String accountId, String key, String userId) {
        cache.remove(accountId + key, userId);
    }

    public static void removeAllUserNewPortalSetting(String accountId) {
        cache.remove(accountId + KEY);
    }
}
