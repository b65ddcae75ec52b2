// Host stand-in: the orgs below given orgs in an org view.
package kd.bos.org.utils;

import java.util.ArrayList;
import java.util.List;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

public class OrgViewUtils {
    public static List<Long> getSubOrgIdIncludeGrand(String viewNumber, List<Long> orgIds, boolean includeSelf, Object filter) {
        List<Long> ids = new ArrayList<>();
        for (Long id : orgIds) ids.addAll(OrgUnitServiceHelper.subOrgs(id, includeSelf));
        return ids;
    }
}
