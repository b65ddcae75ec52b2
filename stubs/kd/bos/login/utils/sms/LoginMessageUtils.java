// Host stand-in: login message settings: a message code stays valid for 60 seconds.
package kd.bos.login.utils.sms;

import kd.bos.dc.api.model.Account;

public class LoginMessageUtils {
    public static int getMsgTimeout(Account account) {
        return 60;
    }
}
