// Host stand-in: a string helper of the host's early-warning kit.
package kd.bos.entity.earlywarn.kit;

public class StringUtil {
    public static boolean isNotBlank(String s) { return s != null && !s.trim().isEmpty(); }
}
