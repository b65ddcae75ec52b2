// Host stand-in: a request to check one permission item of a user on a form of an app.
package kd.bos.permission.model.perm.req;

public class CheckPermissionReq {
    private final long userId;
    private final String appId;
    private final String entityNum;
    private final String permItemId;

    public CheckPermissionReq(long userId, Object org, String appId, String entityNum, String permItemId) {
        this.userId = userId;
        this.appId = appId;
        this.entityNum = entityNum;
        this.permItemId = permItemId;
    }

    public long getUserId() { return userId; }
    public String getAppId() { return appId; }
    public String getEntityNum() { return entityNum; }
    public String getPermItemId() { return permItemId; }
}
