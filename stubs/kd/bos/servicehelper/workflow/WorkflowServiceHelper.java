// Host stand-in: the workflow engine's task lists. Its tasks are the stored objects of entity wf_task:
// the user and the list the task is in (toHandle, handled, toApply, applyed).
package kd.bos.servicehelper.workflow;

import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class WorkflowServiceHelper {
    public static Long getTaskCountByType(String userId, String type) {
        return (long) ORM.create().load("wf_task", new QFilter[]{new QFilter("user", "=", userId),
                new QFilter("type", "=", type)}, null, -1).size();
    }
}
