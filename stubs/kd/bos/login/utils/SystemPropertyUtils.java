// Host stand-in: settings by tenant: the system property "<tenant>.<key>", else "<key>".
package kd.bos.login.utils;

public class SystemPropertyUtils {
    public static String getProptyByTenant(String key, String tenantId) {
        String v = System.getProperty(tenantId + "." + key);
        return v != null ? v : System.getProperty(key);
    }
}
