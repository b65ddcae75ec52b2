// Host stand-in: the gray-release app groups of a user (entity bos_appgroup_user: user, group).
package kd.bos.entity.gray;

import java.util.List;
import java.util.stream.Collectors;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class AppGroupUtils {
    public static List<String> getAppGroups(Long userId) {
        return ORM.create().load("bos_appgroup_user", new QFilter[]{new QFilter("user", "=", userId)}, null, -1)
                .stream().map(d -> d.getString("group")).collect(Collectors.toList());
    }
}
