// Host stand-in: the common parameters of an account, as the login parameters keep them.
package kd.bos.login.utils;

import java.util.Map;
import kd.bos.dc.api.model.Account;
import kd.bos.login.user.ConfigureationService;

public class ParametersUtils {
    public static Map<String, Object> getCommonParameters(Account account) {
        return ConfigureationService.getCommonParameters(account);
    }
}
