// Host stand-in: the message centre: tasks to handle (entity wf_task: user, type toHandle, title,
// content, time) and messages (entity msg_message: receiver, title, content, createdate, read); what it
// pushes to the browser is printed.
package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class MessageCenterServiceHelper {
    public static void clearMsgPersonalTopIdsCache(Long userId) {
    }

    private static List<Map<String, Object>> rows(String entity, QFilter[] filters, int top) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject d : ORM.create().load(entity, filters, null, top)) {
            Map<String, Object> row = new LinkedHashMap<>(d.values());
            row.put("id", d.getPkValue());
            rows.add(row);
        }
        return rows;
    }

    public static List<Map<String, Object>> getToHandleTasksMessage(Long userId, int top) {
        return rows("wf_task", new QFilter[]{new QFilter("user", "=", userId), new QFilter("type", "=", "toHandle")}, top);
    }

    public static List<Map<String, Object>> getUnReadMessage(String userId, int top) {
        return rows("msg_message", new QFilter[]{new QFilter("receiver", "=", Long.valueOf(userId)), new QFilter("read", "!=", true)}, top);
    }

    /** Pushes the user's unread messages as notices; their count. */
    public static Map<String, Object> sendNoticeMessageByLoginUser(long userId) {
        Map<String, Object> sent = new LinkedHashMap<>();
        sent.put("unread", getUnReadMessage(String.valueOf(userId), -1).size());
        host.Host.print("sent: notices to " + userId + " " + sent);
        return sent;
    }

    public static void updateBadgeCount(List<Long> userIds) {
        for (Long id : userIds) {
            host.Host.print("sent: badge to " + id + " tasks " + getToHandleTasksMessage(id, -1).size()
                    + " unread " + getUnReadMessage(String.valueOf(id), -1).size());
        }
    }
}
