// Host stand-in: the operation log; each entry is printed.
package kd.bos.servicehelper.log;

import kd.bos.log.api.AppLogInfo;

public class LogServiceHelper {
    public static void addLog(AppLogInfo log) {
        host.Host.print("log: " + log.getBizObjID() + " " + log.getOpName() + " " + log.getOpDescription()
                + " user " + log.getUserID() + " org " + log.getOrgID());
    }
}
