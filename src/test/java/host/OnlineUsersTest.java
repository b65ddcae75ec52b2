/*
 * Feeds session messages to OnlineMaxNumberConsumer and checks what they leave behind. It reads
 * the history table, the user table and the per-client online counters in the distributed cache.
 * It then opens the online-users form and checks its rows and the refresh on progress ticks.
 */
package host;

import static host.Scripts.has;
import static host.Scripts.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;

/** The online users screen; logins and logouts from the MQ are recorded and counted. */
class OnlineUsersTest {
    @Test
    void loginsAndLogoutsAreRecordedAndCounted() {
        // The messages run in order: a web login for s1, a mobile login for s2, a logout for s1,
        // and a body that is not JSON. The logout fills logouttime on the history row first saved
        // for s1. The last message is expected to be discarded rather than acknowledged.
        String out = run("""
                sql insert into t_sec_user_u (fid) values (5)
                mq kd.bos.smc.user.mq.OnlineMaxNumberConsumer {"login":true,"type":"web","sessionId":"s1","sessionInfo":{"userid":"5","client":"web","loginIp":"10.1.1.5","loginTime":"2026-12-18 09:00:00","sessionId":"s1"}}
                mq kd.bos.smc.user.mq.OnlineMaxNumberConsumer {"login":true,"type":"mobile","sessionId":"s2","sessionInfo":{"userid":"6","client":"mobile","sessionId":"s2"}}
                mq kd.bos.smc.user.mq.OnlineMaxNumberConsumer {"logout":true,"sessionId":"s1"}
                sql select fid, flastloginip from t_sec_user_u
                mq kd.bos.smc.user.mq.OnlineMaxNumberConsumer not json
                """);
        has(out, "save: bos_smc_onlinesession_his {\"userid\":\"5\"", "result: ack msg1", "\"sessionid\":\"s1\",\"id\":1000000000000000001,\"logouttime\":",
                "  row: {fid=5, flastloginip=10.1.1.5}", "result: discard msg4");
        // The counters live in the customRegion cache, keyed by client type and the account acct1.
        // After s1 logs out, web is 0 while mobile and any stay at 1.
        DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("customRegion");
        assertEquals("1", cache.get("svc:login:onlineUserNum:any_acct1"));
        assertEquals("0", cache.get("svc:login:onlineUserNum:web_acct1"));
        assertEquals("1", cache.get("svc:login:onlineUserNum:mobile_acct1"));
    }

    @Test
    void onlineUsersAreListedAndRefreshedEveryThirdTick() {
        // Session g2 is added after the form opens. The expected output shows no rows again until
        // after the third progress tick, and then both rows appear. dave's unparsable login time
        // is shown as the raw text, and the online count goes from 1 to 2.
        String out = run("""
                data bos_session {"id":"g1","userid":"5","username":"carol","logintime":"2026-12-18 08:00:00","loginip":"10.0.0.5","orgid":100}
                open bos_smc_onlineuser
                data bos_session {"id":"g2","userid":"6","username":"dave","logintime":"bad time"}
                progress progressbarap
                progress progressbarap
                progress progressbarap
                """);
        has(out, "value: username[0] = carol\nvalue: onlinetime[0] = ", "value: ip[0] = 10.0.0.5\ncontrol: onlinenumber text 1",
                "progress progressbarap\n> progress progressbarap\n> progress progressbarap\nvalue: userid[0] = 5",
                "value: username[1] = dave\nvalue: logintime[1] = bad time", "control: onlinenumber text 2");
    }
}
