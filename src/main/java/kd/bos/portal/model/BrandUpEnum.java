/*
 * Maps groups of application codes to a brand logo and a localized source name, and answers
 * lookups by application code. Each constant stores its codes as one hyphen-joined string, and
 * isExist, getAppNumbers, getAllAppNumbers, getImgUrl and getLoginSourceTypeValue split that
 * string on "-" while scanning values(). The logo getters first ask getDefaultLogo, which checks
 * per-tenant system properties, the login-config logo and the new-portal parameter. They fall back
 * to the constant's fixed image path only when getDefaultLogo returns null.
 */
package kd.bos.portal.model;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import kd.bos.base.parameter.ParameterService;
import kd.bos.context.RequestContext;
import kd.bos.lang.Lang;
import kd.bos.portal.util.LogoUtils;
import kd.bos.session.SystemPropertyUtils;
import kd.bos.url.UrlService;
import kd.bos.util.StringUtils;

/**
 * 品牌升级枚举，按应用分组提供对应的logo与来源名称
 */
public enum BrandUpEnum {
    /**
     * 集成平台
     */
    EIP("iscb-iscx-dbc-iscr",
            "/images/pc/other/logo_jcpt_378_72.png",//集成平台-中文
            "/images/pc/other/logo_jcpt_en_442_72.png",//集成平台-英文
            "",//中文繁体
            new MultiLangEnumBridge("示例云苍穹集成平台", "BrandUpEnum_0", Constants.BOS_PORTAL_PLUGIN)),
    /**
     * 流程平台
     */
    WFS("wf-bpm-bec",
            "/images/pc/other/logo_lcpt_378_72.png",//流程平台中文
            "/images/pc/other/logo_lcpt_en_408_72.png",//流程平台英文
            "",// 中文繁体
            new MultiLangEnumBridge("示例云苍穹流程平台", "BrandUpEnum_1", Constants.BOS_PORTAL_PLUGIN)),
    /**
     * 区块链平台
     */
    BSC("bcc-bea",
            "/images/pc/other/logo_qklpt_350_72.png",//区块链平台中文
            "/images/pc/other/logo_qklpt_en_454_72.png",//区块链平台英文
            "",
            new MultiLangEnumBridge("示例云苍穹区块链平台", "BrandUpEnum_2", Constants.BOS_PORTAL_PLUGIN));

    /**
     * Hyphen-joined application codes of the group, e.g. "wf-bpm-bec" for WFS; a single code must
     * not contain "-" because every lookup splits on it.
     */
    private String apps;
    private String imgUrl;
    private String enImgurl;
    /**
     * Every constant passes an empty string here, and only getTwImgurl returns it;
     * getImgUrl(String) serves zh_TW from imgUrl instead.
     */
    private String twImgurl;
    private MultiLangEnumBridge bridge;

    public String getTwImgurl() {
        return twImgurl;
    }

    /**
     * Returns the override logo when getDefaultLogo finds one, otherwise this constant's fixed
     * English image path.
     */
    public String getEnImgurl() {

        String logoUrl = getDefaultLogo(Lang.en_US);
        return logoUrl == null ? enImgurl : logoUrl;
    }

    public MultiLangEnumBridge getBridge() {
        return bridge;
    }

    public String getApps() {
        return apps;
    }

    public String getImgUrl() {
        String logoUrl = getDefaultLogo(Lang.zh_CN);
        return logoUrl == null ? imgUrl : logoUrl;
    }

    /**
     *  共享租户登录配置时优先使用其配置的logo，启用新门户时使用默认logo，否则返回null
     */
    private String getDefaultLogo(Lang lang) {
        // The shared login-config logo wins over the new-portal default; a blank configured path
        // falls through to the next check instead of returning.
        if(isUseTenantLoginConfig()) {
            String logoUrl = LogoUtils.getLoginConfigLogo();
            if (StringUtils.isNotEmpty(logoUrl)) {
                // The stored path is expanded to a full image URL here, while the result of
                // LogoUtils.getDefaultLogo below is returned as it comes.
                return UrlService.getImageFullUrl(logoUrl);
            }
        }
        boolean enableNewPortal = ParameterService.isSupportNewPortal();
        if (enableNewPortal) {
            return LogoUtils.getDefaultLogo();
        }
        return null;
    }

    BrandUpEnum(String apps, String imgUrl, String enImgurl, String twImgurl, MultiLangEnumBridge bridge) {
        this.apps = apps;
        this.imgUrl = imgUrl;
        this.enImgurl = enImgurl;
        this.twImgurl = twImgurl;
        this.bridge = bridge;
    }

    /**
     * 获取与指定应用同组的应用编码
     *
     * @param appNumber 应用编码
     * @return 同组的应用编码；禁用品牌升级、编码为空或未匹配时返回null
     */
    public static List<String> getAppNumbers(String appNumber) {
        // When the tenant has switched brand upgrade off, no group is reported, so callers get
        // null rather than an empty list.
        if(getIsDisableBrandUp()) {
            return null;
        }
        if (StringUtils.isEmpty(appNumber)) {
            return null;
        }

        List<String> appNumberS = null;
        // The loop does not stop at a match, so if a code were in two constants the later
        // constant's group would win; e.g. "bpm" yields a new modifiable list [wf, bpm, bec].
        for (BrandUpEnum brandUpEnum : values()) {
            if (isExist(brandUpEnum, appNumber)) {
                appNumberS = new LinkedList<>(Arrays.asList(brandUpEnum.getApps().split("-")));
            }
        }
        return appNumberS;
    }

    public static List<String> getAllAppNumbers() {
        return getAllAppNumbers(true);
    }
    /**
     * 判断当前租户是否关闭品牌升级
     */
    private static boolean getIsDisableBrandUp() {
        // Only a value that Boolean.parseBoolean reads as true (case-insensitive "true") disables
        // the upgrade; null, empty or any other text keeps it on.
        String isDisableBrandUp = SystemPropertyUtils.getProptyByTenant("cosmic_brandupgrade_restore", RequestContext.get().getTenantId());
        return isDisableBrandUp != null && Boolean.parseBoolean(isDisableBrandUp);
    }

    /**
     *
     * @param controlByMcParams 管控参数配置的设定，通过该设定来判断是否进行窜起
     */
    public static List<String> getAllAppNumbers(boolean controlByMcParams) {
        // Passing false skips the tenant switch, so the full list comes back even where
        // getAppNumbers would return null. With the current constants it holds nine codes in
        // declaration order, starting with iscb, iscx, dbc and iscr.
        if(controlByMcParams && getIsDisableBrandUp()) {
            return null;
        }
        List<String> appNumberS = new LinkedList<>();
        for (BrandUpEnum brandUpEnum : values()) {
            appNumberS.addAll(new LinkedList<>(Arrays.asList(brandUpEnum.getApps().split("-"))));
        }
        return appNumberS;
    }

    public static String getImgUrl(String appNumber) {
        if (StringUtils.isEmpty(appNumber)) {
            return null;
        }

        String imgUrl = null;
        for (BrandUpEnum brandUpEnum : values()) {
            if (isExist(brandUpEnum, appNumber)) {
                // An empty language string falls back to the Chinese logo. zh_CN and zh_TW both
                // use getImgUrl, and en_US and every other language use getEnImgurl; e.g. "bec"
                // under en_US gives the WFS English logo unless an override logo applies.
                String lang = Lang.get().toString();
                if (StringUtils.isEmpty(lang)) {
                    return brandUpEnum.getImgUrl();
                }
                switch (lang) {
                    case "zh_CN":
                        imgUrl = brandUpEnum.getImgUrl();
                        break;
                    case "zh_TW":
                        imgUrl = brandUpEnum.getImgUrl();
                        break;
                    case "en_US":
                        imgUrl = brandUpEnum.getEnImgurl();
                        break;
                    default:
                        imgUrl = brandUpEnum.getEnImgurl();
                        break;
                }
            }
        }
        return imgUrl;
    }

    /**
     * 返回窜起来源类型
     *
     * @param appNumber 应用编码
     */
    public static String getLoginSourceTypeValue(String appNumber) {
        // A null or unknown code matches no group, because isExist compares with String.equals,
        // and the result is then null; unlike getAppNumbers this ignores the tenant's
        // brand-upgrade switch.
        for (BrandUpEnum brandUpEnum : values()) {
            if (isExist(brandUpEnum, appNumber)) {
                return brandUpEnum.getLoginSourceTypeValue();
            }
        }
        return null;
    }

    public static boolean isExist(BrandUpEnum brandUpEnum, String appNumber) {
        // Exact, case-sensitive match against each split code: "wf" matches WFS, while "WF" or "w"
        // do not.
        for (String app : brandUpEnum.getApps().split("-")) {
            if (app.equals(appNumber)) {
                return true;
            }
        }
        return false;
    }


    public String getLoginSourceTypeValue() {
        // Loads the localized source name from the bridge each time it is called.
        return bridge.loadKDString();
    }

    private static class Constants {
        public static final String BOS_PORTAL_PLUGIN = "bos-portal-plugin";
    }

    private static boolean isUseTenantLoginConfig() {
        //上下文可能未初始化
        String tenantId = RequestContext.get() == null ? null : RequestContext.get().getTenantId();
        // A missing property gives null, which Boolean.parseBoolean treats as false, so sharing
        // stays off unless the tenant sets it to true.
        String value = SystemPropertyUtils.getProptyByTenant("tenant.login.config.share_to_cosmic",tenantId);
        return Boolean.parseBoolean(value);
    }
}
