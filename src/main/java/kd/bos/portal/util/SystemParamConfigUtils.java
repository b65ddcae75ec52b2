/*
 * Reads the public parameter that turns on home-page caching.
 */
package kd.bos.portal.util;

import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

/**
 * 获取使用门户缓存的开关
 */
public class SystemParamConfigUtils {


    /**
     * 获取是否开启首页缓存功能的开关
     * @return true，开启，false，关闭
     */
    public static Boolean getGPTHomeSwitch() {
        Boolean choose = (Boolean) SystemParamServiceHelper.getPublicParameter("card_use_cache_enable_gpt");
        // A null parameter value gives FALSE, so the switch is off unless explicitly set.
        return Boolean.TRUE.equals(choose) ? Boolean.TRUE : Boolean.FALSE;
    }

}
