/*
 * Answers license edition questions: mode type 2 or 4 counts as galaxy mode, and the education
 * check is handed to the login utility class of the same name.
 */
package kd.bos.portal.util;

import kd.bos.servicehelper.license.LicenseServiceHelper;

/**
 * 工具类
 */
public class ModeTypeUtils {

    /**
     * 判断当前版型是否为银河版
     */
    public static boolean isGalaxyMode() {
        //获取当前版型
        int modelType = LicenseServiceHelper.getModeType();
        if (modelType == 2 || modelType == 4) {
            return true;
        }
        return false;
    }

    /**
     * 判断当前版型是否为教育版
     */
    public static boolean isEducation() {
        return kd.bos.login.utils.ModeTypeUtils.isEducation();
    }
}
