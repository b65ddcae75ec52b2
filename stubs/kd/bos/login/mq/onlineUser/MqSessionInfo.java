// Host stand-in: the session that the login service publishes to the MQ when a user logs in.
package kd.bos.login.mq.onlineUser;

import java.util.Date;

public class MqSessionInfo {
    private String language;
    private Date createTime;
    private Date modifyTime;
    private Long modifierId;
    private String userid;
    private String username;
    private String userOpenid;
    private String userType;
    private Long orgId;
    private Date loginTime;
    private String yzjAppId;
    private String loginIp;
    private String yzjAppTicket;
    private Long loginOrg;
    private String client;
    private Long accCompanyId;
    private String kdcsrfToken;
    private String api3rdAppId;
    private String api3rdAppNum;
    private Long bizPartnerId;
    private Date expiredTime;
    private String sessionId;
    private Long datetime;

    public String getLanguage() { return language; }
    public void setLanguage(String language) { this.language = language; }
    public Date getCreateTime() { return createTime; }
    public void setCreateTime(Date createTime) { this.createTime = createTime; }
    public Date getModifyTime() { return modifyTime; }
    public void setModifyTime(Date modifyTime) { this.modifyTime = modifyTime; }
    public Long getModifierId() { return modifierId; }
    public void setModifierId(Long modifierId) { this.modifierId = modifierId; }
    public String getUserid() { return userid; }
    public void setUserid(String userid) { this.userid = userid; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getUserOpenid() { return userOpenid; }
    public void setUserOpenid(String userOpenid) { this.userOpenid = userOpenid; }
    public String getUserType() { return userType; }
    public void setUserType(String userType) { this.userType = userType; }
    public Long getOrgId() { return orgId; }
    public void setOrgId(Long orgId) { this.orgId = orgId; }
    public Date getLoginTime() { return loginTime; }
    public void setLoginTime(Date loginTime) { this.loginTime = loginTime; }
    public String getYzjAppId() { return yzjAppId; }
    public void setYzjAppId(String yzjAppId) { this.yzjAppId = yzjAppId; }
    public String getLoginIp() { return loginIp; }
    public void setLoginIp(String loginIp) { this.loginIp = loginIp; }
    public String getYzjAppTicket() { return yzjAppTicket; }
    public void setYzjAppTicket(String yzjAppTicket) { this.yzjAppTicket = yzjAppTicket; }
    public Long getLoginOrg() { return loginOrg; }
    public void setLoginOrg(Long loginOrg) { this.loginOrg = loginOrg; }
    public String getClient() { return client; }
    public void setClient(String client) { this.client = client; }
    public Long getAccCompanyId() { return accCompanyId; }
    public void setAccCompanyId(Long accCompanyId) { this.accCompanyId = accCompanyId; }
    public String getKdcsrfToken() { return kdcsrfToken; }
    public void setKdcsrfToken(String kdcsrfToken) { this.kdcsrfToken = kdcsrfToken; }
    public String getApi3rdAppId() { return api3rdAppId; }
    public void setApi3rdAppId(String api3rdAppId) { this.api3rdAppId = api3rdAppId; }
    public String getApi3rdAppNum() { return api3rdAppNum; }
    public void setApi3rdAppNum(String api3rdAppNum) { this.api3rdAppNum = api3rdAppNum; }
    public Long getBizPartnerId() { return bizPartnerId; }
    public void setBizPartnerId(Long bizPartnerId) { this.bizPartnerId = bizPartnerId; }
    public Date getExpiredTime() { return expiredTime; }
    public void setExpiredTime(Date expiredTime) { this.expiredTime = expiredTime; }
    public String getSessionId() { return sessionId; }
    public void setSessionId(String sessionId) { this.sessionId = sessionId; }
    public Long getDatetime() { return datetime; }
    public void setDatetime(Long datetime) { this.datetime = datetime; }
}
