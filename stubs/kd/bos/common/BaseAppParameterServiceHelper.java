// Host stand-in: base app parameters, the public parameters by key.
package kd.bos.common;

import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class BaseAppParameterServiceHelper {
    /** All public parameters, by key. */
    public static java.util.Map<String, Object> getParameterFromCache() {
        java.util.Map<String, Object> params = new java.util.HashMap<>();
        for (kd.bos.dataentity.entity.DynamicObject p : kd.bos.orm.ORM.create().load("bos_publicparameter", null, null, -1)) {
            params.put(String.valueOf(p.getPkValue()), p.get("value"));
        }
        return params;
    }

    public static Object getParameterFromCache(String key) { return SystemParamServiceHelper.getPublicParameter(key); }
}
