// Host stand-in: permission answers follow the users' admin flags and the permissions that the
// runner grants (`user ... admin`, `grant <permItem> <entity>`).
package kd.bos.servicehelper.permission;

import java.util.HashSet;
import java.util.Set;
import kd.bos.context.RequestContext;

public class PermissionServiceHelper {
    private static final Set<Long> ADMINS = new HashSet<>();
    private static final Set<String> GRANTS = new HashSet<>();

    public static void setAdmin(long userId, boolean admin) {
        if (admin) ADMINS.add(userId); else ADMINS.remove(userId);
    }

    public static void grant(long userId, String permItem, String entity) {
        GRANTS.add(userId + "/" + permItem + "/" + entity);
    }

    public static void reset() {
        ADMINS.clear();
        GRANTS.clear();
    }

    public static boolean isAdminUser(long userId) {
        return ADMINS.contains(userId);
    }

    public static boolean isSuperUser(long userId) {
        return isAdminUser(userId);
    }

    public static boolean isAdminUser() {
        return isAdminUser(RequestContext.get().getCurrUserId());
    }

    /** An admin has every permission; anyone else those granted for the entity. */
    public static int checkPermission(long userId, String appId, String entity, String permItem) {
        return isAdminUser(userId) || GRANTS.contains(userId + "/" + permItem + "/" + entity) ? 1 : 0;
    }

    public static boolean checkPermission(long userId, String entity, String permItem) {
        return checkPermission(userId, null, entity, permItem) == 1;
    }
}
