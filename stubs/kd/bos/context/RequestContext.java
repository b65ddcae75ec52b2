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
    private boolean admin = true;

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
    public Lang getLang() { return Lang.from(lang); }
    public void setLang(String lang) { this.lang = lang; }
    public long getOrgId() { return orgId; }
    public void setOrgId(long orgId) { this.orgId = orgId; }
    public boolean isAdmin() { return admin; }
    public void setAdmin(boolean admin) { this.admin = admin; }

    /** Host stand-in: the request's language, printed as its code (zh_CN, en_US, ...). */
    public static final class Lang {
        private final String code;
        private Lang(String code) { this.code = code; }
        static Lang from(String code) { return new Lang(code); }
        public String name() { return code; }
        public String getLocale() { return code; }
        @Override public String toString() { return code; }
        @Override public boolean equals(Object o) { return o instanceof Lang && ((Lang) o).code.equals(code); }
        @Override public int hashCode() { return code.hashCode(); }
    }
}
