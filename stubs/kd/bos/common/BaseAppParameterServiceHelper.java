// Host stand-in: base app parameters, the public parameters by key.
package kd.bos.common;

import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class BaseAppParameterServiceHelper {
    public static Object getParameterFromCache(String key) { return SystemParamServiceHelper.getPublicParameter(key); }
}
