// Host stand-in: the org tree, from the stored objects of bos_org (number, name, parent). The root is
// the org without a parent. A range of orgs keeps the nodes that are in it or above one in it. The
// management mode is public parameter "orgmanagemode" (1 single organisation), else 2 (several).
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.org.model.OrgTreeParam;
import kd.bos.orm.ORM;

public class OrgUnitServiceHelper {
    private static List<DynamicObject> orgs() {
        return ORM.create().load("bos_org", null, null, -1);
    }

    private static Long id(Object o) {
        Object k = ORM.key(o);
        return k instanceof Long ? (Long) k : null;
    }

    private static Long parentOf(DynamicObject org) {
        return id(org.get("parent"));
    }

    public static long getRootOrgId() {
        for (DynamicObject org : orgs()) if (parentOf(org) == null) return id(org.getPkValue());
        return 0L;
    }

    /** The org and every org below it. */
    public static List<Long> subOrgs(long orgId, boolean includeSelf) {
        List<Long> ids = new ArrayList<>();
        if (includeSelf) ids.add(orgId);
        for (DynamicObject org : orgs()) {
            if (Long.valueOf(orgId).equals(parentOf(org))) ids.addAll(subOrgs(id(org.getPkValue()), true));
        }
        return ids;
    }

    private static boolean inRange(long orgId, List<Long> range) {
        if (range == null) return true;
        for (Long sub : subOrgs(orgId, true)) {
            for (Object r : range) if (r != null && ((Number) r).longValue() == sub) return true;
        }
        return false;
    }

    /** The children of the param's node, in its range; those with children of their own can open. */
    public static List<TreeNode> getTreeChildren(OrgTreeParam param) {
        List<TreeNode> nodes = new ArrayList<>();
        for (DynamicObject org : orgs()) {
            long id = id(org.getPkValue());
            if (!Long.valueOf(param.getId()).equals(parentOf(org)) || !inRange(id, param.getOrgRangeList())) continue;
            boolean parent = subOrgs(id, false).stream().anyMatch(c -> inRange(c, param.getOrgRangeList()));
            nodes.add(new TreeNode(String.valueOf(param.getId()), String.valueOf(id), org.getString("name"), parent));
        }
        return nodes;
    }

    /** The root of the tree: id, number, name and long number. */
    public static Map<String, Object> getTreeRootNodeMapById(OrgTreeParam param) {
        Map<String, Object> root = new LinkedHashMap<>();
        long id = param.getId() != 0 ? param.getId() : getRootOrgId();
        DynamicObject org = ORM.create().loadSingle(id, "bos_org");
        if (org == null) return root;
        root.put("id", id);
        root.put("number", org.getString("number"));
        root.put("name", org.getString("name"));
        root.put("longnumber", org.getString("number"));
        return root;
    }

    public static int getOrgmanageMode() {
        Object mode = kd.bos.servicehelper.parameter.SystemParamServiceHelper.getPublicParameter("orgmanagemode");
        return mode == null ? 2 : Integer.parseInt(mode.toString());
    }

    /** The orgs below the given ones (one tree here, whatever the view), the given ones first if includeSelf. */
    public static List<Long> getAllSubordinateOrgs(String viewNumber, List<Long> orgIds, boolean includeSelf) {
        List<Long> result = new ArrayList<>(includeSelf ? orgIds : List.of());
        for (Long id : orgIds) {
            for (Long sub : subOrgs(id, false)) if (!result.contains(sub) && !orgIds.contains(sub)) result.add(sub);
        }
        return result;
    }
}
