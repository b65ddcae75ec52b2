// Host stand-in: organisation management: the mode is public parameter "orgmanagemode" (1 single
// organisation), multiple organisations (2) when it is not set.
package kd.bos.servicehelper.org;

import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class OrgUnitServiceHelper {
    public static int getOrgmanageMode() {
        Object mode = SystemParamServiceHelper.getPublicParameter("orgmanagemode");
        return mode == null ? 2 : Integer.parseInt(mode.toString());
    }
}
