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

    public static RequestContext get() {
        return CURRENT.get();
    }

    public static void set(RequestContext ctx) {
        CURRENT.set(ctx);
    }

    public long getCurrUserId() { return userId; }
    public String getUserId() { return String.valueOf(userId); }
    public void setUserId(long userId) { this.userId = userId; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getAccountId() { return accountId; }
    public void setAccountId(String accountId) { this.accountId = accountId; }
    public String getTenantId() { return tenantId; }
    public void setTenantId(String tenantId) { this.tenantId = tenantId; }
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
    public String getTraceId() { return "trace-" + userId; }
    public String getClientFullContextPath() { return kd.bos.url.UrlService.getDomainContextUrl(); }
}
