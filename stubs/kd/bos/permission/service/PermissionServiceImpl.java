// Host stand-in: the permission service. The privacy statement a user still has to sign is the
// newest version of the stored privacystatement objects for the form and language, unless the user
// signed it (an object of userprivacystmt: user, privacystatement).
package kd.bos.permission.service;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class PermissionServiceImpl {
    public Map<String, String> getUserPrivacyStmt(String formId, String locale, Long userId) {
        List<DynamicObject> stmts = ORM.create().load("privacystatement",
                new QFilter[]{new QFilter("form.number", "=", formId), new QFilter("locale.number", "=", locale)}, null, -1);
        DynamicObject newest = stmts.stream().max(Comparator.comparing(d -> Double.valueOf(d.getString("version").substring(1)))).orElse(null);
        Map<String, String> stmt = new LinkedHashMap<>();
        if (newest == null || !ORM.create().load("userprivacystmt", new QFilter[]{new QFilter("user", "=", userId),
                new QFilter("privacystatement", "=", newest.getPkValue())}, null, 1).isEmpty()) {
            return stmt;
        }
        stmt.put("id", String.valueOf(newest.getPkValue()));
        stmt.put("name", newest.getString("name"));
        stmt.put("version", newest.getString("version"));
        stmt.put("content", newest.getString("content_tag"));
        return stmt;
    }

    public Set<String> getAppBlackSet(Long userId) {
        return PermissionServiceHelper.getAppBlackSet(userId);
    }
}
