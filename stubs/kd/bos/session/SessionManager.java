// Host stand-in: the values kept in the user's session (one session here); each change printed.
package kd.bos.session;

import java.util.HashMap;
import java.util.Map;
import kd.bos.context.RequestContext;

public class SessionManager {
    private static final Map<String, Object> VALUES = new HashMap<>();

    public static void reset() {
        VALUES.clear();
    }

    public static void editSessionValue(String sessionId, String key, String value) {
        VALUES.put(key, value);
        host.Host.print("session: " + key + " = " + value);
    }

    public static Object getAttributeFromSession(String sessionId, String key) {
        return VALUES.get(key);
    }

    /** The organisation number chosen at login. */
    public static void editLoginOrgSession(String orgNumber) {
        RequestContext.get().setLoginOrg(orgNumber);
        host.Host.print("session: loginOrg = " + orgNumber);
    }
}
