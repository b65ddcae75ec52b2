// Host stand-in: the management centre's API; it can't be had, so no answer.
package kd.bos.dc.utils;

import java.util.Map;

public class MCApiUtil {
    public static String getMCAPIInfo(String path, boolean post, Map<String, String> headers, Object body) {
        return null;
    }
}
