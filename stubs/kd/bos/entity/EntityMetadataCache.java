// Host stand-in: entity types by number; an entity whose form file is a bill is a bill type.
package kd.bos.entity;

import kd.bos.mvc.form.FormMeta;

public class EntityMetadataCache {
    public static MainEntityType getDataEntityType(String entity) {
        return "bill".equals(FormMeta.load(entity).type) ? new BillEntityType(entity) : new MainEntityType(entity);
    }
}
