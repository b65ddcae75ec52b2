package kd.bos.portal.util;

import java.util.Map;

import kd.bos.servicehelper.license.LicenseServiceHelper;

/**
 * 首页方案工具类
 */
public class MainPageSchemeUtil {

    private MainPageSchemeUtil() {
    }

    /**
     * 标准版不执行方案脚本(不能导入方案)：许可中没有产品信息时按标准版处理
     */
    public static boolean isIgnoreSql() {
        Map<String, String> productInfo = LicenseServiceHelper.getProductInfo();
        return productInfo == null || productInfo.isEmpty();
    }
}
