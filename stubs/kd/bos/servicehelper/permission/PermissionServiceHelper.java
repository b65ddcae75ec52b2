// Host stand-in: permission answers follow the users' admin flags and types and the permissions that
// the runner grants (`user ... admin [type]`, `grant <permItem> <entity>`; `grant bizapp <appId>` lets
// a user use an app, `grant org <orgId>` an organisation, `grant role <roleId>` gives the user a
// role). A menu is permitted when its form is ("47150e89000000ac", view). The app blacklist is
// the apps of the stored perm_alluserappblacklist objects.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import kd.bos.context.RequestContext;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.permission.model.PermResult;
import kd.bos.permission.model.perm.req.CheckPermissionReq;
import kd.bos.permission.model.perm.req.user.CheckUserBizAppReq;

public class PermissionServiceHelper {
    /** Admin users and their admin type ("10": super administrator). */
    private static final Map<Long, String> ADMINS = new HashMap<>();
    private static final Set<String> GRANTS = new HashSet<>();

    public static void setAdmin(long userId, String adminType) {
        if (adminType != null) ADMINS.put(userId, adminType); else ADMINS.remove(userId);
    }

    public static void grant(long userId, String permItem, String entity) {
        GRANTS.add(userId + "/" + permItem + "/" + entity);
    }

    public static void reset() {
        ADMINS.clear();
        GRANTS.clear();
    }

    public static boolean isAdminUser(long userId) {
        return ADMINS.containsKey(userId);
    }

    public static boolean isAdminUser() {
        return isAdminUser(RequestContext.get().getCurrUserId());
    }

    /** An admin has every permission; anyone else those granted for the entity. */
    public static boolean checkPermission(long userId, String appId, String entity, String permItem) {
        return isAdminUser(userId) || GRANTS.contains(userId + "/" + permItem + "/" + entity);
    }

    public static boolean isAdminUser(long userId, String adminType) {
        return adminType != null && adminType.equals(ADMINS.get(userId));
    }

    public static boolean isAdminUser(long userId, kd.bos.permission.model.AdminType adminType) {
        return isAdminUser(userId);
    }

    private static final String VIEW = "47150e89000000ac";

    public static PermResult checkPermission(CheckPermissionReq req) {
        return checkPermission(req.getUserId(), req.getAppId(), req.getEntityNum(), req.getPermItemId())
                ? PermResult.ok() : PermResult.fail("No permission for " + req.getEntityNum() + ".");
    }

    public static PermResult checkUserBizApp(CheckUserBizAppReq req) {
        return getUserBizApps(req.getUserId()).contains(req.getAppId())
                ? PermResult.ok() : PermResult.fail("No permission for the app.");
    }

    /** The apps a user may use: every stored app for an admin, else those granted. */
    public static List<String> getUserBizApps(long userId) {
        return ORM.create().load("bos_devportal_bizapp", null, null, -1).stream()
                .map(d -> String.valueOf(d.getPkValue()))
                .filter(id -> isAdminUser(userId) || GRANTS.contains(userId + "/bizapp/" + id))
                .collect(Collectors.toList());
    }

    /** An admin has every organisation; anyone else those granted (`grant org <orgId>`). */
    public static kd.bos.permission.api.HasPermOrgResult getUserHasPermOrgs(long userId) {
        List<Long> orgs = ORM.create().load("bos_org", null, null, -1).stream().map(d -> d.getLong("id"))
                .filter(id -> isAdminUser(userId) || GRANTS.contains(userId + "/org/" + id)).collect(Collectors.toList());
        return new kd.bos.permission.api.HasPermOrgResult(isAdminUser(userId), orgs);
    }

    public static kd.bos.permission.api.HasPermOrgResult getUserHasPermOrgs(long userId, boolean includeSub) {
        return getUserHasPermOrgs(userId);
    }

    public static Set<String> getAppBlackSet(long userId) {
        return ORM.create().load("perm_alluserappblacklist", null, null, -1).stream()
                .map(d -> d.getString("app")).filter(a -> a != null).collect(Collectors.toSet());
    }

    /** Forms of all-user apps that still need a permission check (none registered here). */
    public static Map<String, List<String>> getCheckPermAllUserAppEntMap() {
        return new HashMap<>();
    }

    public static List<String> getAllNoPermMenuIdsByAppId(long userId, String appId) {
        List<String> ids = new ArrayList<>();
        for (AppMenuInfo m : AppMetadataCache.getAppMenusInfoByAppId(appId)) {
            if (m.getFormId() != null && !checkPermission(userId, appId, m.getFormId(), VIEW)) ids.add(m.getId());
        }
        return ids;
    }

    public static Map<String, Set<String>> getUserNoPermMenuByBatchApp(long userId, Set<String> appIds) {
        Map<String, Set<String>> result = new HashMap<>();
        for (String appId : appIds) result.put(appId, new HashSet<>(getAllNoPermMenuIdsByAppId(userId, appId)));
        return result;
    }

    /**
     * Upgrade: whoever holds the source item on the source form ({srcForm, srcItem, dstForm, dstItem,
     * roles}) is granted the new item on the destination form. Admins hold every item already.
     */
    public static PermResult appendPermItemAuthUpgrade(List<Object[]> rows, StringBuilder processInfo) {
        for (Object[] row : rows) grantHolders("/" + row[1] + "/" + row[0], row[3], row[2], processInfo);
        return PermResult.ok();
    }

    /** Upgrade: whoever holds one of the roles ({apps, form, item, roles}) is granted the item on the form. */
    public static PermResult appendPermItemAuthByAppUpgrade(List<Object[]> rows, StringBuilder processInfo) {
        for (Object[] row : rows) {
            for (Object role : (Object[]) row[3]) grantHolders("/role/" + role, row[2], row[1], processInfo);
        }
        return PermResult.ok();
    }

    /** The users holding a grant that ends with "held" are granted the item on the form. */
    private static void grantHolders(String held, Object item, Object form, StringBuilder processInfo) {
        for (String grant : new ArrayList<>(GRANTS)) {
            if (grant.endsWith(held)) {
                String user = grant.substring(0, grant.indexOf('/'));
                GRANTS.add(user + "/" + item + "/" + form);
                processInfo.append(user).append(" +").append(item).append('@').append(form).append(';');
            }
        }
    }

    /** An administrator manages every app; anyone else only the apps granted to him. */
    public static kd.bos.permission.api.AdminAppResult getAdminApps(long userId) {
        return new kd.bos.permission.api.AdminAppResult(!isAdminUser(userId), getUserBizApps(userId));
    }

    /** An administrator is in charge of every user; anyone else of none. */
    public static kd.bos.permission.api.UserScopeResult getAdminChargeUser(long userId) {
        return new kd.bos.permission.api.UserScopeResult(isAdminUser(userId), new ArrayList<>());
    }
}
