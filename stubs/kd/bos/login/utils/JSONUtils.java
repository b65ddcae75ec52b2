// Host stand-in: JSON text to an object of the given class.
package kd.bos.login.utils;

import java.io.IOException;

public class JSONUtils {
    public static <T> T cast(String json, Class<T> cls) throws IOException {
        return kd.bos.config.client.util.JSONUtils.cast(json, cls);
    }
}
