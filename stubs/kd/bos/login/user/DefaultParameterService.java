// Host stand-in: default parameters by key, from system properties (the runner points
// "privacy_policy_url" at its stand-in server).
package kd.bos.login.user;

public class DefaultParameterService {
    public static String getDefaultValueByKey(String key) {
        return System.getProperty(key);
    }
}
