// Host stand-in: string helpers of the host's util library.
package kd.bos.util;

/**
 * Null-tolerant string tests; isNumeric accepts only nonempty all-digit strings, so signs and
 * decimal points fail.
 */
public class StringUtils {
    public static boolean isEmpty(String s) { return s == null || s.isEmpty(); }
    public static boolean isNotEmpty(String s) { return !isEmpty(s); }
    public static boolean isBlank(String s) { return s == null || s.trim().isEmpty(); }
    public static boolean isNumeric(String s) { return s != null && !s.isEmpty() && s.chars().allMatch(Character::isDigit); }
    public static boolean isNumericString(String s) { return isNumeric(s); }
    public static String trim(String s) { return s == null ? null : s.trim(); }
    public static String getStringValue(Object o) { return o == null ? null : o.toString(); }
    public static String randomNumber(int length) { return kd.bos.dataentity.utils.StringUtils.randomNumber(length); }

    /** "true" or "1" (any case) is true; everything else false. */
    public static boolean getBooleanValue(String s) {
        return s != null && ("true".equalsIgnoreCase(s.trim()) || "1".equals(s.trim()));
    }
}
