// Host stand-in: the numbers of the administrators: the stored users that the runner made admins.
package kd.bos.login.utils;

import java.util.List;
import java.util.stream.Collectors;
import kd.bos.orm.ORM;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class AdminUtils {
    public static List<String> getAdminList() {
        return ORM.create().load("bos_user", null, null, -1).stream()
                .filter(u -> PermissionServiceHelper.isAdminUser(u.getLong("id")))
                .map(u -> u.getString("number")).collect(Collectors.toList());
    }
}
