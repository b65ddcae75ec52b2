// Host stand-in: plain HTTP calls (JDK client), as the host's helper makes them.
package kd.bos.util;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Map;

/**
 * Sends GET or JSON POST requests with the JDK client and returns the response body whatever the
 * status code.
 */
public class HttpClientUtils {
    private static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();

    public static String get(String url) throws IOException {
        return send(HttpRequest.newBuilder(URI.create(url)).GET(), null);
    }

    public static String postjson(String url, Map<String, String> header, String body) throws IOException {
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body == null ? "" : body));
        return send(b, header);
    }

    private static String send(HttpRequest.Builder b, Map<String, String> header) throws IOException {
        if (header != null) header.forEach(b::header);
        try {
            return CLIENT.send(b.timeout(Duration.ofSeconds(10)).build(), HttpResponse.BodyHandlers.ofString()).body();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }
}
