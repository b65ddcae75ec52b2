// Host stand-in: saves data entities into the in-memory store; id 0 gets a new id.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;

public class SaveServiceHelper {
    public static Object[] save(DynamicObject[] objs) {
        Object[] pks = new Object[objs.length];
        for (int i = 0; i < objs.length; i++) pks[i] = ORM.create().save(objs[i]);
        return objs;
    }

    public static Object[] save(kd.bos.dataentity.metadata.IDataEntityType type, Object[] objs) {
        DynamicObject[] dataEntities = new DynamicObject[objs.length];
        for (int i = 0; i < objs.length; i++) dataEntities[i] = (DynamicObject) objs[i];
        return save(dataEntities);
    }

    public static void update(DynamicObject[] objs) {
        save(objs);
    }

    public static void update(DynamicObject obj) {
        save(new DynamicObject[]{obj});
    }
}
