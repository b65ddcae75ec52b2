/*
 * Picks the tab key that the portal main page opens: the public mainpage_tab_key parameter when it
 * has a value, and otherwise a default chosen by the GPT home switch.
 */
package kd.bos.portal.pluginnew.common;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.portal.util.SystemParamConfigUtils;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

import org.jetbrains.annotations.NotNull;

/**
 * 首页参数类
 */

public class HomePageParameter {
    /**
     * A blank or missing parameter falls back to the default console page.
     */
    public static String getHomePageId(){
        String tabKey = (String)SystemParamServiceHelper.getPublicParameter("mainpage_tab_key");
        if(StringUtils.isBlank(tabKey)){
            tabKey = getPCMainConsolePageId();
        }
        return tabKey;
    }

    /**
     * The raw parameter is returned with no fallback, so it may be blank or null.
     */
    public static String getCustomHomePageId(){
        return (String)SystemParamServiceHelper.getPublicParameter("mainpage_tab_key");
    }

    @NotNull
    public static String getPCMainConsolePageId() {
        // Boolean.TRUE.equals treats a null switch as off, so the result is "tabpageap" and never
        // null.
        Boolean choose = SystemParamConfigUtils.getGPTHomeSwitch();
        String tabKey;
        if(Boolean.TRUE.equals(choose)){
           tabKey = "gpt_home_page";
        }else{
            tabKey = "tabpageap";
        }
        return tabKey;
    }

}
