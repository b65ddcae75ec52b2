// Host stand-in: the messaging portal's special edition. It is a licensed edition and the licence
// always refuses here, so no account has it and the portal's addresses are never given out.
package kd.bos.login.yunzhijia;

import kd.bos.dc.api.model.Account;
import kd.bos.exception.KDException;

public class YZJSpecialUtils {
    public static boolean hasYZJSpecialVersion(Account account) {
        return false;
    }

    private static String refused() {
        throw new KDException("no licence for the messaging portal's special edition");
    }

    public static String visitPermit(Account account, String openId) {
        return refused();
    }

    public static String getYZJAppUrl(Account account, String path, String appId, String param) {
        return refused();
    }

    public static String getYZJMessageUrl(Account account) {
        return refused();
    }
}
