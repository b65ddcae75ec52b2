/*
 * getMcData tries the login cache first and falls back to the MC service, while saveMcData writes
 * to the service and then refreshes the cache, so a read after a save sees the new value without
 * another service call.
 */
package kd.bos.portal.util;

import kd.bos.context.RequestContext;
import kd.bos.dc.mc.LoginMCService;
import kd.bos.login.CacheLoginData;

/**
 * 管理中心（MC）中租户的登录数据：按配置项读写，读过的缓存在登录缓存（类型mc，键为配置项+租户）
 */
public class LoginMCServiceUtil {

    private static final String MC = "mc";

    private LoginMCServiceUtil() {
    }

    public static LoginMCService getMcService() {
        return LoginMCService.create();
    }

    public static String getMcData(String key) throws Exception {
        String tenantId = RequestContext.get().getTenantId();
        Object cached = CacheLoginData.get(MC, key + tenantId);
        if (cached != null) {
            return cached.toString();
        }
        String value = getMcService().getTenantData(tenantId, key);
        // Null results are not cached, so a missing setting is asked for again on every call.
        if (value != null) {
            CacheLoginData.put(MC, key + tenantId, value);
        }
        return value;
    }

    public static void saveMcData(String key, String value) {
        String tenantId = RequestContext.get().getTenantId();
        getMcService().saveTenantData(tenantId, key, value);
        CacheLoginData.put(MC, key + tenantId, value);
    }
}
