// Host stand-in: JSON text to an object of the given class.
package kd.bos.config.client.util;

import java.io.IOException;
import com.alibaba.fastjson.JSON;

public class JSONUtils {
    public static <T> T cast(String json, Class<T> cls) throws IOException {
        try {
            return JSON.parseObject(json, cls);
        } catch (RuntimeException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    public static String toString(Object o) throws IOException {
        return JSON.toJSONString(o);
    }
}
