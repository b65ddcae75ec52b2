// Host stand-in: sends notifications to users; prints each one.
package kd.bos.servicehelper.notification;

import java.util.List;
import kd.bos.notification.NotificationFormInfo;

public class NotificationServiceHelper {
    public static void sendNotification(List<String> userIds, NotificationFormInfo info) {
        host.Host.print("sent: notification to " + userIds + " " + info.getNotification());
    }
}
