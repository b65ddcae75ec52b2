package kd.bos.portal.util;

import kd.bos.context.RequestContext;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.permission.model.perm.req.user.CheckUserBizAppReq;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

/**
 * 开发平台工具
 */
public class DevportalUtil {

    private DevportalUtil() {
    }

    /**
     * 当前用户是否有该应用的权限，应用不存在时无权限
     */
    public static boolean checkAppPermission(String appNumber) {
        AppInfo app = AppMetadataCache.getAppInfo(appNumber);
        if (app == null) {
            return false;
        }
        return PermissionServiceHelper.checkUserBizApp(new CheckUserBizAppReq(RequestContext.get().getCurrUserId(), app.getId())).isOk();
    }
}
