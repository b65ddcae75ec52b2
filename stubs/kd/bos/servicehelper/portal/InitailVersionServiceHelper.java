// Host stand-in: whether the tenant started on a given initial version: the public parameter
// "initail_version" holds the version number (none: not initial).
package kd.bos.servicehelper.portal;

import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class InitailVersionServiceHelper {
    public static boolean isInitailVersion(int version) {
        Object v = SystemParamServiceHelper.getPublicParameter("initail_version");
        return v != null && String.valueOf(version).equals(v.toString());
    }
}
