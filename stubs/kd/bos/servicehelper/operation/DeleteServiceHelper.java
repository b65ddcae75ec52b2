// Host stand-in: deletes data entities from the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {
    public static int delete(String entity, QFilter[] filters) {
        return ORM.create().delete(entity, filters);
    }

    public static void delete(Object type, Object[] pks) {
        String entity = type instanceof kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType
                ? ((kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType) type).getName() : type.toString();
        ORM.create().delete(entity, new QFilter[]{new QFilter("id", "in", pks)});
    }
}
