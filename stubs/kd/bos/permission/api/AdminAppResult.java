// Host stand-in: the apps an administrator manages; needAdminAppRange is false when he manages all.
package kd.bos.permission.api;

import java.util.List;

public class AdminAppResult {
    private final boolean needAdminAppRange;
    private final List<String> appIds;

    public AdminAppResult(boolean needAdminAppRange, List<String> appIds) {
        this.needAdminAppRange = needAdminAppRange;
        this.appIds = appIds;
    }

    public boolean needAdminAppRange() { return needAdminAppRange; }
    public List<String> getAppIds() { return appIds; }
}
