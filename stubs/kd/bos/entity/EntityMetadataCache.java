// Host stand-in: entity types by number; an entity whose form file is a bill is a bill type.
package kd.bos.entity;

import kd.bos.mvc.form.FormMeta;

public class EntityMetadataCache {
    /** The operations of a form: those its toolbar items are bound to, each named by its key. */
    public static java.util.List<java.util.Map<String, Object>> getDataEntityOperate(String formId) {
        java.util.List<java.util.Map<String, Object>> ops = new java.util.ArrayList<>();
        for (String key : new java.util.LinkedHashSet<>(FormMeta.load(formId).operations.values())) {
            java.util.Map<String, Object> op = new java.util.LinkedHashMap<>();
            op.put("key", key);
            op.put("type", key);
            op.put("name", java.util.Map.of(kd.bos.lang.Lang.get().toString(), key));
            ops.add(op);
        }
        return ops;
    }

    public static MainEntityType getDataEntityType(String entity) {
        return "bill".equals(FormMeta.load(entity).type) ? new BillEntityType(entity) : new MainEntityType(entity);
    }
}
