// Host stand-in: writes changed data entities into the in-memory store.
package kd.bos.data;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.ORM;

public class BusinessDataWriter {
    public static void update(DynamicObjectType type, Object[] objs) {
        for (Object o : objs) ORM.create().save((DynamicObject) o);
    }
}
