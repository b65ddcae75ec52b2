// Host stand-in: the server's urls, under the setting "domain.contextUrl" (default http://127.0.0.1:8080/ierp/).
package kd.bos.url;

/**
 * Builds full urls by joining a relative path to the context url.
 */
public class UrlService {
    public static String getDomainContextUrl() {
        return System.getProperty("domain.contextUrl", "http://127.0.0.1:8080/ierp/");
    }

    private static String full(String path) {
        if (path == null || path.startsWith("http")) return path;
        return getDomainContextUrl() + (path.startsWith("/") ? path.substring(1) : path);
    }

    public static String getImageFullUrl(String path) { return full(path); }
    public static String getCheckAuthImageUrl(String path) { return full(path); }
    public static String getAttachmentFullUrl(String path) { return full(path); }
}
