// Host stand-in: the developer (ISV) identity of this environment: the first stored object of entity
// bos_isv (its id), none when there is none.
package kd.bos.servicehelper;

import java.util.List;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;

public class ISVServiceHelper {
    public static ISVInfo getISVInfo() {
        List<DynamicObject> isv = ORM.create().load("bos_isv", null, null, 1);
        return new ISVInfo(isv.isEmpty() ? null : String.valueOf(isv.get(0).getPkValue()));
    }

    /** Host stand-in: the ISV info. */
    public static class ISVInfo {
        private final String id;

        ISVInfo(String id) {
            this.id = id;
        }

        public String getId() { return id; }
    }
}
