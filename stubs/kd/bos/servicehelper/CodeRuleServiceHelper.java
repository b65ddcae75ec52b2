// Host stand-in: code rules. A rule is a stored bos_coderule object that names its entity in
// "bizobject", with a "prefix", the "length" of the serial and the last "serial" given; an entity
// without a rule gets no number.
package kd.bos.servicehelper;

import java.util.List;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class CodeRuleServiceHelper {
    /** The next number of the entity's rule, or null when the entity has no rule. */
    public static String getNumber(String entity, DynamicObject data, String orgId) {
        List<DynamicObject> rules = ORM.create().load("bos_coderule", new QFilter[]{new QFilter("bizobject", "=", entity)}, null, 1);
        if (rules.isEmpty()) return null;
        DynamicObject rule = rules.get(0);
        long serial = rule.getLong("serial") + 1;
        rule.set("serial", serial);
        ORM.create().save(rule);
        String digits = String.valueOf(serial);
        int length = Math.max(rule.getInt("length"), digits.length());
        return (rule.getString("prefix") == null ? "" : rule.getString("prefix")) + "0".repeat(length - digits.length()) + digits;
    }
}
