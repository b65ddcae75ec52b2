// Host stand-in: pushes messages to the browser; prints each push.
package kd.bos.pushservice;

import java.util.List;
import kd.bos.dataentity.message.PushMessage;

public class PushMessagePublisher {
    public static void sendPushMessage(PushMessage message) {
        host.Host.print("sent: push " + message);
    }

    public static void sendPushMessage(List<String> webSocketIds, PushMessage message) {
        host.Host.print("sent: push to " + webSocketIds + " " + message);
    }
}
