// Host stand-in: users, read from the stored bos_user objects.
package kd.bos.servicehelper.user;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;

public class UserServiceHelper {
    /** The chosen properties of each stored user, in the order of the ids. */
    public static List<Map<String, Object>> get(List<Long> userIds, String[] properties, Object filter) {
        List<Map<String, Object>> users = new ArrayList<>();
        for (Long id : userIds) {
            DynamicObject u = ORM.create().loadSingle(id, "bos_user");
            if (u == null) continue;
            Map<String, Object> m = new LinkedHashMap<>();
            for (String p : properties) m.put(p, "id".equals(p) ? u.getPkValue() : u.get(p));
            users.add(m);
        }
        return users;
    }
}
