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

    /** The user's default organisation: the "defaultorg" of the stored user, else 0. */
    public static long getUserDefaultOrgID(long userId) {
        DynamicObject user = ORM.create().loadSingle(userId, "bos_user");
        return user == null ? 0L : user.getLong("defaultorg");
    }

    /** The business partners of a user: the "bizpartner" of his stored bos_bizpartneruser links. */
    public static List<Long> getBizPartnerByUserId(Long userId) {
        List<Long> partners = new ArrayList<>();
        for (DynamicObject link : ORM.create().load("bos_bizpartneruser",
                new kd.bos.orm.query.QFilter[]{new kd.bos.orm.query.QFilter("user", "=", userId)}, null, -1)) {
            partners.add(link.getLong("bizpartner"));
        }
        return partners;
    }

    /** The base type of each stored user (its "usertype", 1 for an employee when unset). */
    public static Map<Long, Integer> getUserBaseTypeByIds(List<Long> userIds) {
        Map<Long, Integer> types = new LinkedHashMap<>();
        for (Long id : userIds) {
            DynamicObject u = ORM.create().loadSingle(id, "bos_user");
            if (u != null) types.put(id, u.get("usertype") == null ? 1 : u.getInt("usertype"));
        }
        return types;
    }
}
