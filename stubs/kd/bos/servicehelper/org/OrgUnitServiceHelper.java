// Host stand-in: the organisation tree, from the stored bos_org objects (each names its "parent").
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.List;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;

public class OrgUnitServiceHelper {
    /** The orgs below the given ones in the view (one tree here), and the given ones if includeSelf. */
    public static List<Long> getAllSubordinateOrgs(String viewNumber, List<Long> orgIds, boolean includeSelf) {
        List<DynamicObject> orgs = ORM.create().load("bos_org", null, null, -1);
        List<Long> result = new ArrayList<>();
        List<Long> level = new ArrayList<>(orgIds);
        while (!level.isEmpty()) {
            List<Long> next = new ArrayList<>();
            for (DynamicObject org : orgs) {
                long id = org.getLong("id");
                if (level.contains(org.getLong("parent")) && !result.contains(id) && !orgIds.contains(id)) next.add(id);
            }
            result.addAll(next);
            level = next;
        }
        if (includeSelf) result.addAll(0, orgIds);
        return result;
    }
}
