// Host stand-in: a login or logout, as the login service publishes it to the MQ.
package kd.bos.login.mq.onlineUser;

public class SessionHistoryDTO {
    private boolean login;
    private boolean logout;
    private String sessionId;
    private String type;
    private MqSessionInfo sessionInfo;

    public boolean isLogin() { return login; }
    public void setLogin(boolean login) { this.login = login; }
    public boolean isLogout() { return logout; }
    public void setLogout(boolean logout) { this.logout = logout; }
    public String getSessionId() { return sessionId; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public MqSessionInfo getSessionInfo() { return sessionInfo; }
    public void setSessionInfo(MqSessionInfo sessionInfo) { this.sessionInfo = sessionInfo; }
}
