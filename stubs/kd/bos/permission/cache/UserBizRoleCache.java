// Host stand-in: the business roles of users (entity perm_userbizrole: user, bizrole) and the one
// chosen in this session.
package kd.bos.permission.cache;

import java.util.ArrayList;
import java.util.List;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.session.SessionManager;

public class UserBizRoleCache {
    public static List<Long> getUserBizRoles(long userId) {
        List<Long> roles = new ArrayList<>();
        for (DynamicObject d : ORM.create().load("perm_userbizrole", new QFilter[]{new QFilter("user", "=", userId)}, null, -1)) {
            roles.add(d.getLong("bizrole"));
        }
        return roles;
    }

    /**
     * userId is ignored in this stub: the answer is the current session's "bizrole" value,
     * whichever user is asked about.
     */
    public static String getSelBizRole(long userId) {
        Object role = SessionManager.getAttributeFromSession(RequestContext.get().getGlobalSessionId(), "bizrole");
        return role == null ? "" : role.toString();
    }

    public static void setSelBizRole(long userId, Long roleId) {
        SessionManager.editSessionValue(RequestContext.get().getGlobalSessionId(), "bizrole", roleId == null ? "" : roleId.toString());
    }
}
