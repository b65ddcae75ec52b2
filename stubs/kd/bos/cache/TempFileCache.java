// Host stand-in: temporary files kept in memory by url.
package kd.bos.cache;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

public class TempFileCache {
    final Map<String, byte[]> files = new HashMap<>();

    /**
     * Ignores timeout here, so files never expire, unlike the host cache, where they do.
     */
    public String saveAsUrl(String name, InputStream in, int timeout) {
        try {
            String url = "tempfile/download.do?configKey=temp&id=" + files.size() + "/" + name;
            files.put(url, in.readAllBytes());
            return url;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public InputStream getInputStream(String url) {
        byte[] bytes = files.get(url);
        return bytes == null ? null : new ByteArrayInputStream(bytes);
    }
}
