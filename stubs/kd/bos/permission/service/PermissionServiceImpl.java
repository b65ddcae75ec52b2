// Host stand-in: the permission service.
package kd.bos.permission.service;

import java.util.Set;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

public class PermissionServiceImpl {
    public Set<String> getAppBlackSet(Long userId) {
        return PermissionServiceHelper.getAppBlackSet(userId);
    }
}
