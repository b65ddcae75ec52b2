/*
 * Designer plugin for the new portal main console that decides which home page tab to hide.
 * invalidHomePage hides both tabpageap and gpt_home_page when the public parameter
 * mainpage_tab_key is set. Otherwise the GPT home switch picks which one to hide. The custom home
 * page id comes from HomePageParameter.
 */
package kd.bos.portal.pluginnew.newmainpage;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.portal.pluginnew.common.HomePageParameter;
import kd.bos.portal.pluginnew.common.MainConsoleDesignerAbstract;
import kd.bos.portal.util.SystemParamConfigUtils;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class MainConsoleDesignerNewPlugin extends MainConsoleDesignerAbstract {
    @Override
    public boolean isNewPortal() {
        return true;
    }

    @Override
    public void invalidHomePage() {
        String tabKey = (String) SystemParamServiceHelper.getPublicParameter("mainpage_tab_key");
        // A non-blank tab key wins over the GPT switch, and the early return keeps the switch from
        // being read at all.
        if(StringUtils.isNotBlank(tabKey)){
            getView().setVisible(Boolean.FALSE,new String[]{"tabpageap"});
            getView().setVisible(Boolean.FALSE,new String[]{"gpt_home_page"});
            return;
        }
        Boolean choose = SystemParamConfigUtils.getGPTHomeSwitch();
        // A null switch counts as off here, so gpt_home_page is hidden in that case.
        if(Boolean.TRUE.equals(choose)){
            getView().setVisible(Boolean.FALSE,new String[]{"tabpageap"});
        }else{
            getView().setVisible(Boolean.FALSE,new String[]{"gpt_home_page"});
        }
    }

    @Override
    public String getCustomHomePageId() {
        return HomePageParameter.getCustomHomePageId();
    }
}
