// Host stand-in: the common login parameters of an account: the stored object of entity
// "bos_login_commonparam" whose id is the account id (the runner's `data` puts it), else none.
package kd.bos.login.user;

import java.util.HashMap;
import java.util.Map;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dc.api.model.Account;
import kd.bos.orm.ORM;

public class ConfigureationService {
    public static Map<String, Object> getCommonParameters(Account account) {
        DynamicObject params = ORM.create().loadSingle(account.getAccountId(), "bos_login_commonparam");
        return params == null ? new HashMap<>() : new HashMap<>(params.values());
    }
}
