// Host stand-in: a request to check that a user may use an app.
package kd.bos.permission.model.perm.req.user;

public class CheckUserBizAppReq {
    private final long userId;
    private final String appId;

    public CheckUserBizAppReq(long userId, String appId) {
        this.userId = userId;
        this.appId = appId;
    }

    public long getUserId() { return userId; }
    public String getAppId() { return appId; }
}
