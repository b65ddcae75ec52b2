// Host stand-in: reversible encoding of stored secrets, marked with a prefix so that
// isEncrypted can tell encoded values from plain ones.
package kd.bos.encrypt;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class Encrypters {
    private static final String PREFIX = "{enc}";

    public static boolean isEncrypted(String s) {
        return s != null && s.startsWith(PREFIX);
    }

    public static String encode(String s) {
        if (s == null || isEncrypted(s)) return s;
        return PREFIX + Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    public static String decode(String s) {
        if (!isEncrypted(s)) return s;
        return new String(Base64.getDecoder().decode(s.substring(PREFIX.length())), StandardCharsets.UTF_8);
    }
}
