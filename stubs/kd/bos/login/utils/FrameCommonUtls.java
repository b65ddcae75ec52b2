// Host stand-in: the main page service of a tenant: its logo is the setting "<tenant>.logo.url".
package kd.bos.login.utils;

import kd.bos.login.IMainPageFacadeService;

public class FrameCommonUtls {
    public static IMainPageFacadeService getFacadeService(String tenantId) {
        return () -> SystemPropertyUtils.getProptyByTenant("logo.url", tenantId);
    }
}
