// Host stand-in: the login library's signing helpers; SHA-256 by commons-codec.
package kd.bos.login.utils;

import org.apache.commons.codec.digest.DigestUtils;

public class ShaSignUtils {
    /** The SHA-256 digest of the text, as lower-case hex. */
    public static String getSHA256StrJava1(String text) {
        return DigestUtils.sha256Hex(text);
    }
}
