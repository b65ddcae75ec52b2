// Host stand-in: portal parameters: the new portal is supported when the public parameter
// "enable_new_portal" is true; users' new-portal settings are cached by the login service.
package kd.bos.base.parameter;

import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class ParameterService {
    public static boolean isSupportNewPortal() {
        Object v = SystemParamServiceHelper.getPublicParameter("enable_new_portal");
        return v != null && Boolean.parseBoolean(v.toString());
    }

    public static boolean enableNewPortal() {
        return isSupportNewPortal();
    }

    /** Clears the user's setting ("newportal") where the login service caches it, under its own key. */
    public static void removeNewPortalSetting(String accountId, String key, String userId) {
        kd.bos.login.service.NewPortalService.removeNewPortalSetting(accountId, "newportalconfig", userId);
    }
}
