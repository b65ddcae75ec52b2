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

    /**
     * Saves objects of an ORM class into its entity: each getter marked as a simple property gives
     * the field named by its column alias less the leading "f"; a new object gets its id. Data
     * entities are saved as they are.
     */
    public static Object[] save(kd.bos.dataentity.metadata.IDataEntityType type, Object[] objs) {
        if (objs.length > 0 && objs[0] instanceof DynamicObject) return save(java.util.Arrays.copyOf(objs, objs.length, DynamicObject[].class));
        for (Object o : objs) {
            DynamicObject d = new DynamicObject(new kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType(type.getName()));
            try {
                java.lang.reflect.Method[] getters = o.getClass().getMethods();
                java.util.Arrays.sort(getters, java.util.Comparator.comparing(java.lang.reflect.Method::getName));
                for (java.lang.reflect.Method m : getters) {
                    kd.bos.dataentity.entity.SimplePropertyAttribute a = m.getAnnotation(kd.bos.dataentity.entity.SimplePropertyAttribute.class);
                    if (a != null) d.set(a.isPrimaryKey() ? "id" : a.alias().substring(1).toLowerCase(), m.invoke(o));
                }
                Object pk = ORM.create().save(d);
                o.getClass().getMethod("setId", long.class).invoke(o, ((Number) pk).longValue());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return objs;
    }

    public static Object[] save(kd.bos.entity.MainEntityType type, DynamicObject[] objs) {
        return save(objs);
    }

    public static void update(DynamicObject[] objs) {
        save(objs);
    }

    public static void update(DynamicObject obj) {
        save(new DynamicObject[]{obj});
    }
}
