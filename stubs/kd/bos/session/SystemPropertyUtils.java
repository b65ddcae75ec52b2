// Host stand-in: settings by tenant (as kd.bos.login.utils.SystemPropertyUtils).
package kd.bos.session;

public class SystemPropertyUtils extends kd.bos.login.utils.SystemPropertyUtils {
}
