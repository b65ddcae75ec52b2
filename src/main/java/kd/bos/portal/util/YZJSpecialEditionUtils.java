/*
 * Decides whether the YZJ special edition and portal can be used, by combining a license count
 * with flags from system parameters. Every parameter check calls getSystemParams, which loads the
 * cached app parameter map for a fixed app id and view type at the root parameter org. Each public
 * method reads its keys from a fresh load. isYunZhiJiaEdition short-circuits, so parameters are
 * not loaded when no license exists. isMissYzjParams returns a localized message, or an empty
 * string that callers test for.
 */
package kd.bos.portal.util;

import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.param.AppParam;
import kd.bos.license.util.LicenseGroupUtil;
import kd.bos.param.ParameterOrgUtils;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class YZJSpecialEditionUtils {
	
	/**
     * 是否启用云之家门户
     */
    private static final String IS_ENABLE_YZJ_PORTAL = "is_enable_yzj_portal";

	
	/**
	 * 是否开启云之家专版的参数
	 */
	private static final String KEY_CONFIG_EDITION = "isyzjspecialversion";
	
	private static final String LICENSE_GROUP_ID_PRO_ICPL = "103";

	private static final String YZJ_APP_HOST = "syunzhijiaapphost";

	private static final String YZJ_APP_ID = "syzjappid";

	private static final String YZJ_APP_SECRET = "syzjappsecret";

	private static final String CONSUMER_KEY = "sconsumerkey";

	private static final String CONSUMER_SECRET = "sconsumersecret";

	/**
	 * 有许可且开启了云之家专版
	 */
	public static Boolean isYunZhiJiaEdition() {
		return hashYunZhiJiaLicense() && isOpenYunzhiJiaSetting();
	}

	/**
	 * 判断是否有许可
	 */
	public static Boolean hashYunZhiJiaLicense() {
		// The license counts as held only when the total number for the group is positive.
		return LicenseServiceHelper.getTotalNumber(LICENSE_GROUP_ID_PRO_ICPL) > 0;
	}

	/**
	 * 许可名称
	 */
	public static String getYunZhiJiaLicenseName() {
		// The license group map is keyed by group id, and the value for that id is cast to String
		// to use as the name.
		return (String) LicenseGroupUtil.getLicenseGroupV2(null).get(LICENSE_GROUP_ID_PRO_ICPL);
	}

	/**
	 * 是否可以开启智能云之家门户了
	 */
	public static Boolean isOpenYunzhiJiaSetting() {
		Map<String, Object> paramMap = getSystemParams();
		// An absent key gives null, and the null check runs before the comparison unboxes it, so
		// an unset flag yields false instead of an exception.
		Boolean isYzjSpecialVersion = (Boolean) paramMap.get(KEY_CONFIG_EDITION);
		return (isYzjSpecialVersion != null) && (isYzjSpecialVersion == true);
	}

	/**
	 * 检查协同云参数是否配置完整，缺失时返回提示信息，否则返回空串
	 */
	public static String isMissYzjParams() {
		Map<String, Object> paramMap = getSystemParams();
		// If any one of the three gateway values is blank, the gateway settings count as missing.
		Boolean missGatewayConf = StringUtils.isBlank(paramMap.get(YZJ_APP_HOST))
				|| StringUtils.isBlank(paramMap.get(YZJ_APP_ID)) || StringUtils.isBlank(paramMap.get(YZJ_APP_SECRET));
		Boolean missConsumerConf = StringUtils.isBlank(paramMap.get(CONSUMER_KEY))
				|| StringUtils.isBlank(paramMap.get(CONSUMER_SECRET));
		// Either incomplete group produces the same message. Callers tell success apart by the
		// empty string.
		if (missGatewayConf || missConsumerConf) {
			return ResManager.loadKDString(
					"打开失败，请完善“智能协同云参数”的所有配置，配置路径为：基础服务云>>公共设置>>参数配置>>系统参数>>第三方参数>>协同云参数",
					"YZJSpecialEditionUtils_0", "bos-portal-plugin");
		}
		return "";
	}


	private static Map<String, Object> getSystemParams() {
        AppParam appParam = new AppParam();
		appParam.setAppId("83bfebc8000037ac");
		appParam.setViewType("15");
		appParam.setOrgId(ParameterOrgUtils.getParamRootOrgId());
		appParam.setActBookId(0L);
		return SystemParamServiceHelper.loadAppParameterFromCache(appParam);
	}

	/**
     * 是否开启云之家门户
     *
     * @return true 系统参数中开启了门户
     */
    public static Boolean isStartPortal() {
        Map<String, Object> paramMap = getSystemParams();
        // The same null-before-unboxing rule applies, so a missing portal flag means not enabled.
        Boolean isEnablePortal = (Boolean) paramMap.get(IS_ENABLE_YZJ_PORTAL);
        return (isEnablePortal != null) && (isEnablePortal == true);
    }

}
