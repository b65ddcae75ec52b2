// Host stand-in: the product edition; the licence refuses, so no edition (not education).
package kd.bos.login.utils;

public class ModeTypeUtils {
    public static boolean isEducation() {
        return false;
    }
}
