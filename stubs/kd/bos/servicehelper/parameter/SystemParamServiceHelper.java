// Host stand-in: system parameters from the store: public ones in entity "bos_publicparameter"
// (id = key, field "value"), app ones in "bos_appparameter" (id = app id), custom ones in
// "bos_customparameter" (id = group number); the runner's `data` puts them.
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.AppParam;
import kd.bos.entity.param.CustomParam;
import kd.bos.orm.ORM;

public class SystemParamServiceHelper {
    public static Object getPublicParameter(String key) {
        DynamicObject p = ORM.create().loadSingle(key, "bos_publicparameter");
        return p == null ? null : p.get("value");
    }

    public static Object loadPublicParameterFromCache(String key) {
        return getPublicParameter(key);
    }

    public static void savePublicParameter(Map<String, Object> params) {
        params.forEach((key, value) -> {
            DynamicObject p = new DynamicObject(new kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType("bos_publicparameter"));
            p.set("id", key);
            p.set("value", value);
            ORM.create().save(p);
        });
    }

    public static Map<String, Object> loadAppParameterFromCache(AppParam param) {
        DynamicObject p = ORM.create().loadSingle(param.getAppId(), "bos_appparameter");
        return p == null ? new HashMap<>() : new HashMap<>(p.values());
    }

    /** One app parameter by its key (null when it is not set). */
    public static Object loadAppParameterFromCache(AppParam param, String key) {
        return loadAppParameterFromCache(param).get(key);
    }

    public static Map<String, String> loadCustomParameterFromCache(CustomParam param) {
        Map<String, String> result = new HashMap<>();
        DynamicObject p = ORM.create().loadSingle(param.getGroupNumber(), "bos_customparameter");
        if (p != null) {
            p.values().forEach((k, v) -> {
                if (param.getSearchKeySet() == null || param.getSearchKeySet().contains(k)) result.put(k, v == null ? null : v.toString());
            });
        }
        return result;
    }
}
