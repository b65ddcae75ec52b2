// Host stand-in: the online sessions of the account: the stored objects of entity bos_session
// (userid, username, logintime "yyyy-MM-dd HH:mm:ss", loginip, orgid); a session that is ended is deleted.
package kd.bos.session.service;

import java.util.ArrayList;
import java.util.List;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.session.SessionInfo;

public class SessionDBService {
    public static List<SessionInfo> getAllSessions() {
        List<SessionInfo> sessions = new ArrayList<>();
        for (DynamicObject d : ORM.create().load("bos_session", null, null, -1)) {
            SessionInfo s = new SessionInfo();
            s.setGloableSessionId(String.valueOf(d.getPkValue()));
            s.setUserId(d.getString("userid"));
            s.setUserName(d.getString("username"));
            s.setLoginTime(d.getString("logintime"));
            s.setLoginIP(d.getString("loginip"));
            s.setOrgId(d.get("orgid") == null ? null : d.getLong("orgid"));
            sessions.add(s);
        }
        return sessions;
    }

    /** Ends a session: it is gone, and its user is told why. */
    public static void removeSession(String globalSessionId, String userId, String message) {
        ORM.create().delete("bos_session", new kd.bos.orm.query.QFilter[]{new kd.bos.orm.query.QFilter("id", "=", globalSessionId)});
        host.Host.print("sent: user " + userId + ": " + message);
    }
}
