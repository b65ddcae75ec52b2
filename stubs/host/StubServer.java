// Host stand-in: the outside servers the code calls (privacy-policy source, usage-data receiver,
// e-contract service, attachment server, knowledge base),
// which can't be had here. A small HTTP server on loopback: it stores and prints what is posted,
// and answers a GET with what the runner's `serve <path> <body>` gave it for that path (data that
// a server publishes); the e-contract service's requests are answered by host.ContractService, the
// knowledge base's by host.KnowledgeService.
package host;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubServer {
    private static StubServer instance;
    private final HttpServer server;
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final ContractService contracts = new ContractService();
    private final KnowledgeService knowledge = new KnowledgeService();

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The one server, started on first use; the settings that name outside servers point at it. */
    public static synchronized StubServer get() {
        if (instance == null) {
            try {
                instance = new StubServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            instance.point();
        }
        return instance;
    }

    /** Stops the server, so that the runner's process can end. */
    public static synchronized void stop() {
        if (instance != null) {
            instance.server.stop(0);
            instance = null;
        }
    }

    public void serve(String path, String body) {
        answers.put(path, body);
    }

    public List<String> received() {
        return new ArrayList<>(received);
    }

    private void point() {
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("portal.datacollect.url", base);
        System.setProperty("privacy_policy_url", base + "/privacy");
        System.setProperty("sysint.econtract.url", base + "/econtract");
        System.setProperty("attachmentServer.url", base + "/fileserver/");
        System.setProperty("sysint.knowledge.url", base);
    }

    /** Forgets what it was given and sent; the settings point at it again. */
    public void reset() {
        point();
        answers.clear();
        received.clear();
        contracts.reset();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer;
        if ("POST".equals(ex.getRequestMethod())) {
            received.add(path + " " + body);
            answer = path.startsWith("/econtract/") ? contracts.answer(path, body, "http://127.0.0.1:" + server.getAddress().getPort())
                    : path.startsWith("/knowledge/") ? knowledge.answer(path, body, answers.get("/knowledge/articles"), "http://127.0.0.1:" + server.getAddress().getPort())
                    : answers.getOrDefault(path, "");
        } else {
            answer = answers.get(path);
        }
        byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
