// Host stand-in: the organisation a user works in: the one switched to in this session, else a
// permitted login organisation.
package kd.bos.permission.cache;

import java.util.List;
import kd.bos.context.RequestContext;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.session.SessionManager;

public class UserHasPermOrgCache {
    /** Records a switch to the organisation when one is given; the organisation switched to, or null. */
    public static Long processChangeLoginOrg(String userId, Long orgId) {
        String session = RequestContext.get().getGlobalSessionId();
        if (orgId != null) SessionManager.editSessionValue(session, "orgId", orgId.toString());
        Object switched = SessionManager.getAttributeFromSession(session, "orgId");
        return switched == null ? null : Long.valueOf(switched.toString());
    }

    /** The organisation when the user has permission in it, else the first permitted one, else null. */
    public static Long resetHasPermLoginOrg(long userId, long orgId) {
        HasPermOrgResult result = PermissionServiceHelper.getUserHasPermOrgs(userId);
        List<Long> orgs = result.getHasPermOrgs();
        if (orgId != 0 && (result.hasAllOrgPerm() || orgs.contains(orgId))) return orgId;
        return orgs.isEmpty() ? null : orgs.get(0);
    }
}
