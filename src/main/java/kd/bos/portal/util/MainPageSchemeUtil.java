/*
 * Decides from the edition mode whether scripts in scheme packages are skipped.
 */
package kd.bos.portal.util;

/**
 * 首页方案工具类
 */
public class MainPageSchemeUtil {

    private MainPageSchemeUtil() {
    }

    /**
     * 方案包是否忽略脚本（标准版）：仅云星瀚版型执行方案包中的脚本
     */
    public static boolean isIgnoreSql() {
        return !ModeTypeUtils.isGalaxyMode();
    }
}
