// Host stand-in: the request context of the current user; the runner sets its values.
package kd.bos.context;

public class RequestContext {
    private static final ThreadLocal<RequestContext> CURRENT = ThreadLocal.withInitial(RequestContext::new);
    private long userId = 1L;
    private String userName = "admin";
    private String accountId = "acct1";
    private String tenantId = "tenant1";
    private String lang = "zh_CN";
    private long orgId = 100000L;
    private String userType = "1";
    private String loginOrg;

    public static RequestContext get() {
        return CURRENT.get();
    }

    public static RequestContext getOrCreate() {
        return get();
    }

    public static void set(RequestContext ctx) {
        CURRENT.set(ctx);
    }

    public long getCurrUserId() { return userId; }
    public String getUserId() { return String.valueOf(userId); }
    /** One login session a user here. */
    public String getGlobalSessionId() { return "session-" + userId; }
    public void setUserId(long userId) { this.userId = userId; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getAccountId() { return accountId; }
    public void setAccountId(String accountId) { this.accountId = accountId; }
    public String getTenantId() { return tenantId; }
    public void setTenantId(String tenantId) { this.tenantId = tenantId; }
    public String getTenantCode() { return tenantId; }
    public kd.bos.lang.Lang getLang() {
        try {
            return kd.bos.lang.Lang.valueOf(lang);
        } catch (IllegalArgumentException e) {
            return kd.bos.lang.Lang.zh_CN;
        }
    }
    public void setLang(String lang) { this.lang = lang; }
    public long getOrgId() { return orgId; }
    public void setOrgId(long orgId) { this.orgId = orgId; }
    public String getLoginIP() { return "127.0.0.1"; }
    public String getClient() { return "web"; }
    public String getUserType() { return userType; }
    public void setUserType(String userType) { this.userType = userType; }
    /** The organisation number chosen at login (the runner's `user ... org=<number>`). */
    public String getLoginOrg() { return loginOrg; }
    public void setLoginOrg(String loginOrg) { this.loginOrg = loginOrg; }
    /** The user's ids in the messaging service and the cloud user centre: none here. */
    public String getUserOpenId() { return null; }
    public String getUid() { return null; }
    /** The business partner chosen in this session (session value "bizPartnerId"), else null. */
    public Long getBizPartnerId() {
        Object id = kd.bos.session.SessionManager.getAttributeFromSession(getGlobalSessionId(), "bizPartnerId");
        return id == null ? null : Long.valueOf(id.toString());
    }
    public String getTraceId() { return "trace-" + userId; }
    public String getClientFullContextPath() { return kd.bos.url.UrlService.getDomainContextUrl(); }
}
