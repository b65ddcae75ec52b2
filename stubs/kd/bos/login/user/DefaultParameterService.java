// Host stand-in: default parameters by key: a system property of that name, else the host's
// shipped default (the runner points "privacy_policy_url" at its stand-in server).
package kd.bos.login.user;

import java.util.Map;

public class DefaultParameterService {
    private static final Map<String, String> SHIPPED = Map.of("default_pwd", "123456");

    public static String getDefaultValueByKey(String key) {
        return System.getProperty(key, SHIPPED.get(key));
    }
}
