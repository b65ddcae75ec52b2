// Host stand-in: whether this environment is being discarded (never here).
package kd.bos.util;

public class DisCardUtil {
    public static boolean discard() { return false; }
}
