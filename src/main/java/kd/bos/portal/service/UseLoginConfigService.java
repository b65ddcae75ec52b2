/*
 * Resolves the logo URL for the navigation page by trying sources in a fixed order, and the first
 * non-empty result wins. The order is: a custom logo, a white-label image for the product
 * identifier, the tenant's login-config image, the main-page logo for the current request
 * language, and finally the default logo. The extension service used for the main-page logo can be
 * passed into the second constructor.
 */
package kd.bos.portal.service;

import kd.bos.base.parameter.ParameterService;
import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.portal.model.BrandUpEnum;
import kd.bos.portal.util.LogoUtils;
import kd.bos.url.UrlService;
import kd.bos.util.StringUtils;

/**
 * 导航页
 *  - Logo
 *
 */
public class UseLoginConfigService {

    private static Log logger = LogFactory.getLog(UseLoginConfigService.class);
    private ExtLoginConfigService extLoginConfigService;

    public UseLoginConfigService() {
        this(new ExtLoginConfigService());
    }

    public UseLoginConfigService(ExtLoginConfigService extLoginConfigService) {
        this.extLoginConfigService = extLoginConfigService;
    }
    /**
     * 获取自定义Logo
     * @param appNumber 产品标识
     * @return 自定义Logo地址
     */
    public String getCustomLogo(String appNumber) {
        // 1. 获取定制图片
        String customUrl = LogoUtils.getCustomLogo();
        if (StringUtils.isNotEmpty(customUrl)) {
            return customUrl;
        }

        // 2 、产品标识
        if (StringUtils.isNotEmpty(appNumber)) {
            customUrl = getBrandUpLogo(appNumber);
            if (StringUtils.isNotEmpty(customUrl)) {
                return customUrl;
            }
        }

        // 3. 获取租户配置图片
        customUrl = LogoUtils.getLoginConfigLogo();
        if (StringUtils.isNotEmpty(customUrl)) {
            // Only the tenant login-config image is passed through
            // UrlService.getCheckAuthImageUrl; every other source is returned as is.
            return UrlService.getCheckAuthImageUrl(customUrl);
        }

        // 4. 获取主页Logo
        try {
            // A failure here is logged. customUrl then still holds the empty tenant value, so
            // control falls through to the default logo.
            customUrl = extLoginConfigService.getMainPageLogoData(RequestContext.get().getLang().name());
        } catch (Exception e) {
            logger.error("UseLoginConfigService--getMainPageLogoData error", e);
        }
        if (StringUtils.isNotEmpty(customUrl)) {
            return customUrl;
        }
        // 5. 获取默认图片
        return LogoUtils.getDefaultLogo();
    }

    /**
     * 白牌产品信息：非新门户时，返回产品对应的图标地址
     * @param appNumber 产品标识
     * @return 图标地址，非白牌产品时为null
     */
    private String getBrandUpLogo(String appNumber) {
        boolean isNewPortal = ParameterService.isSupportNewPortal();
        // The white-label image is used only when the new portal is not supported and BrandUpEnum
        // knows the product identifier.
        boolean isBrandUp = !isNewPortal && BrandUpEnum.getAppNumbers(appNumber) != null;
        if (isBrandUp) {
            return BrandUpEnum.getImgUrl(appNumber);
        }
        return null;
    }

}
