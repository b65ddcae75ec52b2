// Host stand-in: emptiness test of a value as text.
package kd.bos.orm.util;

public class StringUtils {
    public static boolean isEmpty(Object value) { return value == null || value.toString().isEmpty(); }
}
