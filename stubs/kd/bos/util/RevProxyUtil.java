// Host stand-in: url helpers for pages behind a reverse proxy.
package kd.bos.util;

public class RevProxyUtil {
    /** The character that adds a parameter to the url: "?" for the first one, else "&". */
    public static String getHttpParamCollectFlag(String url) {
        return url != null && url.contains("?") ? "&" : "?";
    }

    public static String addSlash(String url) {
        return url == null || url.endsWith("/") ? url : url + "/";
    }
}
