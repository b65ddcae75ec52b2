// Host stand-in: records when the objects of a form were last saved, for the forms asked to be
// recorded; tenant settings as system properties ("<tenant>.<key>", else "<key>").
package kd.bos.servicehelper.operation;

import java.util.HashMap;
import java.util.Map;
import kd.bos.context.RequestContext;
import kd.bos.login.utils.SystemPropertyUtils;
import kd.bos.servicehelper.TimeServiceHelper;

public class RecordSaveFormServiceHelper {
    private static final Map<String, String> SAVED = new HashMap<>();

    public static void reset() { SAVED.clear(); }

    /** Starts recording the save times of a form. */
    public static void recordForm(String formId) {
        if (formId != null) SAVED.putIfAbsent(formId, null);
    }

    /** The store saved an object of the entity. */
    public static void saved(String entity) {
        if (SAVED.containsKey(entity)) SAVED.put(entity, String.valueOf(TimeServiceHelper.now().getTime()));
    }

    /** When an object of the form was last saved (ms), null when not recorded or not saved since. */
    public static String getFormUpdateTimeCache(String formId) { return SAVED.get(formId); }

    public static String getProptyByTenant(String key) {
        return SystemPropertyUtils.getProptyByTenant(key, RequestContext.get().getTenantId());
    }
}
