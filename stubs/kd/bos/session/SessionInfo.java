// Host stand-in: an online session of a user.
package kd.bos.session;

/**
 * Holds one session's fields, each read and written through its own getter and setter.
 */
public class SessionInfo {
    private String userId;
    private String userName;
    private String loginTime;
    private String loginIP;
    private Long orgId;
    private String gloableSessionId;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getLoginTime() { return loginTime; }
    public void setLoginTime(String loginTime) { this.loginTime = loginTime; }
    public String getLoginIP() { return loginIP; }
    public void setLoginIP(String loginIP) { this.loginIP = loginIP; }
    public Long getOrgId() { return orgId; }
    public void setOrgId(Long orgId) { this.orgId = orgId; }
    public String getGloableSessionId() { return gloableSessionId; }
    public void setGloableSessionId(String id) { this.gloableSessionId = id; }
}
