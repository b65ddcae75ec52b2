// Host stand-in: a data centre account of a tenant.
package kd.bos.dc.api.model;

public class Account {
    private final String accountId;
    private final String tenantId;

    public Account(String accountId, String tenantId) {
        this.accountId = accountId;
        this.tenantId = tenantId;
    }

    public String getAccountId() { return accountId; }
    public String getTenantId() { return tenantId; }

    /** The login source types of the account, as "[2,3]": the setting "<account>.usersourcetype", else the platform's own account. */
    public String getUserSourceTypeOutput() { return System.getProperty(accountId + ".usersourcetype", "[2]"); }
    /** Accounts are named by their id here. */
    public String getAccountName() { return accountId; }
}
