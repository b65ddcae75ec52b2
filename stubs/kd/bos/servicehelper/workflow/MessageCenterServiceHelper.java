// Host stand-in: the message centre.
package kd.bos.servicehelper.workflow;

public class MessageCenterServiceHelper {
    public static void clearMsgPersonalTopIdsCache(Long userId) {
    }
}
