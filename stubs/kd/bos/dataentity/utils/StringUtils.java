// Host stand-in: string helpers of the host's data-entity library.
package kd.bos.dataentity.utils;

import java.util.concurrent.ThreadLocalRandom;

public class StringUtils {
    public static boolean isEmpty(Object s) { return s == null || s.toString().isEmpty(); }
    public static boolean isNotEmpty(Object s) { return !isEmpty(s); }
    public static boolean isBlank(Object s) { return s == null || s.toString().trim().isEmpty(); }
    public static boolean isNotBlank(Object s) { return !isBlank(s); }
    public static boolean equals(String a, String b) { return a == null ? b == null : a.equals(b); }
    public static boolean equalsIgnoreCase(String a, String b) { return a == null ? b == null : a.equalsIgnoreCase(b); }
    public static boolean isEmail(String s) { return s != null && s.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$"); }
    public static boolean isNumericString(String s) { return s != null && s.matches("-?\\d+(\\.\\d+)?"); }

    public static String randomNumber(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(ThreadLocalRandom.current().nextInt(10));
        }
        return sb.toString();
    }

    public static String substringBeforeLast(String s, String sep) {
        int i = s == null || sep == null ? -1 : s.lastIndexOf(sep);
        return i < 0 ? s : s.substring(0, i);
    }
}
