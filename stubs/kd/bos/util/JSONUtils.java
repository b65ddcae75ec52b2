// Host stand-in: JSON to and from objects.
package kd.bos.util;

import java.io.IOException;

/**
 * Hands both conversions to another JSONUtils.
 */
public class JSONUtils {
    public static <T> T cast(String json, Class<T> cls) throws IOException {
        return kd.bos.config.client.util.JSONUtils.cast(json, cls);
    }

    public static String toString(Object o) throws IOException {
        return kd.bos.config.client.util.JSONUtils.toString(o);
    }
}
