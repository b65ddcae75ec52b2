// Host stand-in: the browsers' open web sockets; the runner keeps none.
package kd.bos.pushservice;

import java.util.ArrayList;
import java.util.List;

public class WebSocketIdReader {
    public static List<String> getWebSocketIdsTen() {
        return new ArrayList<>();
    }
}
