// Host stand-in: users, read from the stored bos_user objects; themes from bas_uitheme.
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

    /** The user's theme (its "theme" field), else the enabled default theme: number and version. */
    public static Map<String, Object> getUserThemeNumAndVerNew(long userId) {
        DynamicObject user = ORM.create().loadSingle(userId, "bos_user");
        String number = user == null ? null : user.getString("theme");
        if (number == null) {
            List<DynamicObject> defaults = ORM.create().load("bas_uitheme", new kd.bos.orm.query.QFilter[]{
                    new kd.bos.orm.query.QFilter("isdefault", "=", true), new kd.bos.orm.query.QFilter("enable", "=", "1")}, null, 1);
            if (defaults.isEmpty()) return new LinkedHashMap<>();
            number = defaults.get(0).getString("number");
        }
        List<DynamicObject> themes = ORM.create().load("bas_uitheme",
                new kd.bos.orm.query.QFilter[]{new kd.bos.orm.query.QFilter("number", "=", number)}, null, 1);
        Map<String, Object> theme = new LinkedHashMap<>();
        theme.put("themeNum", number);
        theme.put("version", themes.isEmpty() ? null : themes.get(0).get("version"));
        return theme;
    }

    /** A stored user's number, name, e-mail and phone. */
    public static Map<String, Object> getUserInfoByID(long userId) {
        DynamicObject u = ORM.create().loadSingle(userId, "bos_user");
        Map<String, Object> info = new LinkedHashMap<>();
        if (u == null) return info;
        info.put("id", u.getPkValue());
        info.put("number", u.getString("number"));
        info.put("name", u.getLocaleString("name").getLocaleValue());
        info.put("email", u.getString("email"));
        info.put("phone", u.getString("phone"));
        return info;
    }

    /** The base type of each stored user (its "usertype", e.g. 200 external), by id. */
    public static Map<Long, Integer> getUserBaseTypeByIds(List<Long> userIds) {
        Map<Long, Integer> types = new LinkedHashMap<>();
        for (Long id : userIds) {
            DynamicObject u = ORM.create().loadSingle(id, "bos_user");
            if (u != null && u.get("usertype") != null) types.put(id, u.getInt("usertype"));
        }
        return types;
    }

    /** The business partners that a user is in charge of: bos_bizpartneruser rows of the user marked isadmin. */
    public static List<Long> getInChargeOfBizPartnerByUserId(Long userId) {
        List<Long> partners = new ArrayList<>();
        for (DynamicObject rel : ORM.create().load("bos_bizpartneruser", new kd.bos.orm.query.QFilter[]{
                new kd.bos.orm.query.QFilter("user", "=", userId), new kd.bos.orm.query.QFilter("isadmin", "=", true)}, null, -1)) {
            partners.add(rel.getLong("bizpartner"));
        }
        return partners;
    }

    /** The user's default organisation: the org of the user's bas_userdefaultorg object, else 0. */
    public static long getUserDefaultOrgID(long userId) {
        DynamicObject d = defaultOrg(userId);
        return d == null ? 0L : d.getLong("org");
    }

    private static DynamicObject defaultOrg(long userId) {
        List<DynamicObject> found = ORM.create().load("bas_userdefaultorg", new kd.bos.orm.query.QFilter[]{
                new kd.bos.orm.query.QFilter("user", "=", userId), new kd.bos.orm.query.QFilter("org", "is not null", null)}, null, 1);
        return found.isEmpty() ? null : found.get(0);
    }

    public static void setUserDefaultOrg(long userId, long orgId) {
        DynamicObject d = defaultOrg(userId);
        if (d == null) {
            d = ORM.create().newDynamicObject("bas_userdefaultorg");
            d.set("user", userId);
        }
        d.set("org", orgId);
        ORM.create().save(d);
    }

    /** The current organisation of this session becomes the one given. */
    public static void switchUserDefaultOrg(long orgId) {
        kd.bos.context.RequestContext.get().setOrgId(orgId);
        kd.bos.permission.cache.UserHasPermOrgCache.processChangeLoginOrg(kd.bos.context.RequestContext.get().getUserId(), orgId);
    }

    /** A user is on the first login until the flag ("isfirstlogin" of the stored user) is cleared. */
    public static Boolean isFirstLogin(long userId) {
        DynamicObject user = ORM.create().loadSingle(userId, "bos_user");
        return user != null && (user.get("isfirstlogin") == null || user.getBoolean("isfirstlogin"));
    }

    public static void updateFirstLoginFlag(long userId) {
        DynamicObject user = ORM.create().loadSingle(userId, "bos_user");
        user.set("isfirstlogin", false);
        ORM.create().save(user);
    }

    public static Map<String, Object> getUserTheme(Long userId) {
        return getUserThemeNumAndVerNew(userId);
    }

    /** The user's theme becomes the one of that number. */
    public static void setUserTheme(Long userId, String themeNumber) {
        DynamicObject user = ORM.create().loadSingle(userId, "bos_user");
        user.set("theme", themeNumber);
        ORM.create().save(user);
    }

    public static void setUserTheme(Long userId, Long themeId) {
        DynamicObject theme = ORM.create().loadSingle(themeId, "bas_uitheme");
        setUserTheme(userId, theme == null ? null : theme.getString("number"));
    }

    /** The content of the theme of that number, from which the client builds its style; null when unknown. */
    public static String getThemeCSS(String themeNumber) {
        List<DynamicObject> themes = ORM.create().load("bas_uitheme",
                new kd.bos.orm.query.QFilter[]{new kd.bos.orm.query.QFilter("number", "=", themeNumber)}, null, 1);
        return themes.isEmpty() ? null : themes.get(0).getString("content");
    }

    public static DynamicObject[] getDefaultUIThemeNumAndVerList() {
        return ORM.create().load("bas_uitheme", new kd.bos.orm.query.QFilter[]{new kd.bos.orm.query.QFilter("enable", "=", "1")}, null, -1)
                .toArray(new DynamicObject[0]);
    }

    /** The business partners the user belongs to (objects of bos_bizpartneruser: user, bizpartner). */
    public static List<Long> getBizPartnerByUserId(long userId) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject d : ORM.create().load("bos_bizpartneruser", new kd.bos.orm.query.QFilter[]{
                new kd.bos.orm.query.QFilter("user", "=", userId)}, null, -1)) {
            ids.add(d.getLong("bizpartner"));
        }
        return ids;
    }
}
