/*
 * Resolves the image path or URL used as the portal logo from three sources. These are a built-in
 * default chosen by license mode and language, a URL from the tenant's main page facade service,
 * and the login configuration. The login configuration value is read through LoginConfigUtils and
 * kept in its local memory cache, keyed per tenant, or per account when login configuration is
 * enabled, so later calls skip the remote read.
 */
package kd.bos.portal.util;

import java.util.Map;
import java.util.Objects;

import kd.bos.cache.LocalMemoryCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.lang.Lang;
import kd.bos.license.api.ILicenseService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.IMainPageFacadeService;
import kd.bos.login.utils.FrameCommonUtls;
import kd.bos.portal.service.IBasLoginConfigService;
import kd.bos.portal.service.impl.BasLoginConfigServiceImpl;
import kd.bos.service.ServiceFactory;
import kd.bos.util.StringUtils;

/**
 * Logo工具类
 **/
public class LogoUtils {
    private static Log logger = LogFactory.getLog(LogoUtils.class);

    /**
     * Prefix of the local cache key; the tenant or account id is appended to it.
     */
    private static final String URL_CACHE_KEY = "_custom_logo_url_";

    /**
     * 获取默认logo图片相对路径
     *
     * @return logo图片地址
     */
    public static String getDefaultLogo() {
        Lang lang = RequestContext.get().getLang();

        String logoImage;
        //默认logo图像
        ILicenseService licenseService = (ILicenseService) ServiceFactory.getService(ILicenseService.class);
        int modelType = licenseService.getModeType();
        // Mode type 1, and then mode types 2 or 4, each get their own images. Any other value
        // falls through to the education check and then the language-based choice.
        if (modelType == 1) {
            //单版
            logoImage = "/images/pc/other/logo_single_357_64.png";
        } else if (modelType == 2 || modelType == 4) {
            //银河
            if (Lang.zh_CN.equals(lang) || Lang.zh_TW.equals(lang)) {
                logoImage = "/images/pc/other/logo_qjb_cn_310_64.png";
            } else {
                logoImage = "/images/pc/other/logo_qjb_en_398_64.png";
            }
        } else {
            if (ModeTypeUtils.isEducation()) {
                logoImage = "/images/pc/other/logo_1280_288.png";
            } else if (Lang.zh_CN.equals(lang) || Lang.zh_TW.equals(lang)) {
                logoImage = "/images/pc/other/logo_ccs_cn_242_72.png";
            } else {
                logoImage = "/images/pc/other/logo_ccs_abbr_278_72.png";
            }
        }
        return logoImage;
    }

    /**
     * 获取自定义Logo
     *
     * @return logo图片地址
     */
    public static String getCustomLogo() {
        //自定义logo
        String url = null;
        // Returns null when no facade service is found for the current tenant.
        IMainPageFacadeService service = FrameCommonUtls.getFacadeService(RequestContext.get().getTenantId());
        if (service != null) {
            url = service.getLogoUrl();
        }
        return url;
    }

    /**
     * 获取登录配置的Logo
     *
     * @return logo图片地址
     */
    public static String getLoginConfigLogo() {
        // Tenant t1 gives the key _custom_logo_url_t1, which is replaced by the account-based key
        // when login configuration is enabled.
        String cacheKey = URL_CACHE_KEY + RequestContext.get().getTenantId();
        if (LoginConfigUtils.isEnableLoginConfig()) {
            cacheKey = URL_CACHE_KEY + RequestContext.get().getAccountId();
        }

        String urlFromLocalCache = StringUtils.getStringValue(LoginConfigUtils.getCache().get(cacheKey));
        logger.info("从本地缓存获取数据=" + urlFromLocalCache);
        // A non-null cached value is returned without calling the login configuration service.
        if (null != urlFromLocalCache) {
            return urlFromLocalCache;
        }

        String url = null;
        try {
            IBasLoginConfigService basLoginConfigService = new BasLoginConfigServiceImpl();
            String urlFromMC = LoginConfigUtils.getLoginConfigValue(basLoginConfigService,
                    "_tenant_login_config_values_");

            logger.info("从管理中心获取数据=" + urlFromMC);
            if (StringUtils.isNotEmpty(urlFromMC)) {
                // The config value is a JSON map, and the logo URL is its lefttoplogoimg entry. A
                // null map returns null without updating the cache.
                Map<String, String> dataMap = SerializationUtils.fromJsonString(urlFromMC, Map.class);
                if (Objects.isNull(dataMap)) {
                    return null;
                }
                url = dataMap.get("lefttoplogoimg");
            }
            // This is also reached when the config value is empty, so an absent logo is cached too
            // while url stays null.
            updateCacheValue(cacheKey, url);
        } catch (Exception e) {
            logger.error("getLoginConfigLogo error", e);
        }
        return url;
    }


    /**
     * 更新缓存
     *
     * @param key key
     * @param url url
     */
    private static void updateCacheValue(String key, String url) {
        // Skips an empty key or a missing cache, and stores an empty string in place of a null
        // url.
        if (StringUtils.isEmpty(key)) {
            return;
        }
        LocalMemoryCache cache = LoginConfigUtils.getCache();
        if (Objects.isNull(cache)) {
            return;
        }
        //更新缓存
        cache.remove(key);
        cache.put(key, url == null ? "" : url);
    }
}
