// Host stand-in: whether privacy policies are enabled: the public parameter "enable_privacy".
package kd.bos.login.user;

import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class PrivacyPolicyService {
    public static boolean enablePrivacy() {
        Object v = SystemParamServiceHelper.getPublicParameter("enable_privacy");
        return v != null && Boolean.parseBoolean(v.toString());
    }
}
