/*
 * Static helpers for app packages: deleting a file tree depth-first, and writing an operation log
 * entry that carries the current request's user, org and time.
 */
package kd.bos.portal.util;

import java.io.File;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.log.api.AppLogInfo;
import kd.bos.servicehelper.log.LogServiceHelper;

/**
 * 应用包工具类
 */
public class AppUtils {

    private AppUtils() {
    }

    /**
     * 删除文件或目录(含其下所有文件)
     */
    public static void deleteKd(File file) {
        // listFiles returns null for a plain file or an unreadable directory, so the loop is
        // skipped and only the file itself is deleted; children go first because a directory must
        // be empty to be removed.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteKd(child);
            }
        }
        file.delete();
    }

    /**
     * 记录操作日志
     */
    public static void addLog(String bizObjId, String opName, String opDescription) {
        RequestContext ctx = RequestContext.get();
        AppLogInfo logInfo = new AppLogInfo();
        logInfo.setUserID(ctx.getCurrUserId());
        logInfo.setOrgID(ctx.getOrgId());
        logInfo.setOpTime(new Date());
        logInfo.setBizObjID(bizObjId);
        logInfo.setOpName(opName);
        logInfo.setOpDescription(opDescription);
        LogServiceHelper.addLog(logInfo);
    }
}
