// Host stand-in: the entity type of an ORM class: the entity that the schema ties to the class's
// table (src/main/resources/schema.sql); SaveServiceHelper saves such objects into that entity.
package kd.bos.dataentity.utils;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.metadata.IDataEntityType;

public class OrmUtils {
    public static IDataEntityType getDataEntityType(Class<?> cls) {
        String entity = kd.bos.db.DB.entityOf(cls.getAnnotation(DataEntityTypeAttribute.class).tableName());
        return () -> entity;
    }
}
