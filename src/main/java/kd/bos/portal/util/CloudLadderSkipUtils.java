package kd.bos.portal.util;

import java.util.Map;

import kd.bos.servicehelper.license.LicenseServiceHelper;

/**
 * 云平台跳转工具
 */
public class CloudLadderSkipUtils {

    private CloudLadderSkipUtils() {
    }

    /**
     * 产品实例编码：产品信息中的第一个值，无产品信息时为空串
     */
    public static String getProdInstCode() {
        Map<String, String> productInfo = LicenseServiceHelper.getProductInfo();
        return productInfo == null || productInfo.isEmpty() ? "" : productInfo.values().iterator().next();
    }
}
