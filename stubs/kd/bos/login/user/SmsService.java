// Host stand-in: whether a message channel is enabled: a stored object of entity "msg_channel" with
// the channel's number ("sms", "email") and enable true.
package kd.bos.login.user;

import kd.bos.dc.api.model.Account;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class SmsService {
    public static boolean isSmsEnable(Account account) {
        return isMsgChannelEnable(account, "sms");
    }

    public static boolean isMsgChannelEnable(Account account, String channel) {
        return ORM.create().load("msg_channel", new QFilter[]{new QFilter("number", "=", channel)}, null, -1)
                .stream().anyMatch(c -> c.getBoolean("enable"));
    }
}
