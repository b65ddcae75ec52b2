// Host stand-in: whether the account started on a given initial version, as the portal's
// InitailVersionService (registered with the host) answers it.
package kd.bos.servicehelper.portal;

import kd.bos.portal.service.InitailVersionServiceImpl;

public class InitailVersionServiceHelper {
    public static boolean isInitailVersion(int version) {
        return new InitailVersionServiceImpl().isInitailVersion(version);
    }
}
