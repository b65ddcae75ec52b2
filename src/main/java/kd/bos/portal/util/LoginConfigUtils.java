/*
 * Login page configuration helpers: a tenant switch decides whether settings are kept per account,
 * getLoginConfigValue reads one setting through the given service, and getCache returns a small
 * local cache named per account.
 */
package kd.bos.portal.util;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.context.RequestContext;
import kd.bos.login.utils.SystemPropertyUtils;
import kd.bos.portal.model.BasLoginConfigParam;
import kd.bos.portal.service.IBasLoginConfigService;

/**
 * 登录配置工具：是否按账套配置登录页、读取账套配置项、本地缓存
 */
public class LoginConfigUtils {

    private LoginConfigUtils() {
    }

    /**
     * 租户参数login.config.enable为true时，登录页配置按账套保存
     */
    public static boolean isEnableLoginConfig() {
        return Boolean.parseBoolean(SystemPropertyUtils.getProptyByTenant("login.config.enable",
                RequestContext.get().getTenantId()));
    }

    public static String getLoginConfigValue(IBasLoginConfigService basLoginConfigService, String key) {
        BasLoginConfigParam param = new BasLoginConfigParam();
        // The lookup is fixed to the zh_CN locale with sync flag "0", so other locales are not
        // read here.
        param.setIsSynCommon("0");
        param.setLocaleid("zh_CN");
        param.setKey(key);
        return basLoginConfigService.get(param).getValue();
    }

    public static LocalMemoryCache getCache() {
        CacheConfigInfo info = new CacheConfigInfo();
        // Timeout 1200 and at most 50 items; the account id names the region, so each account has
        // its own cache.
        info.setTimeout(1200);
        info.setMaxItemSize(50);
        return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache(RequestContext.get().getAccountId(),
                "custLoginConfig", info);
    }
}
