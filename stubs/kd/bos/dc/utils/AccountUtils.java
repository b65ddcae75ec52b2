// Host stand-in: the account of a tenant.
package kd.bos.dc.utils;

import kd.bos.dc.api.model.Account;

public class AccountUtils {
    public static Account getAccountById(String accountId) {
        return new Account(accountId, kd.bos.context.RequestContext.get().getTenantId());
    }

    /** The tenant's accounts: the one account of the request context here. */
    public static java.util.List<Account> getAllAccounts(String tenantId) {
        return java.util.List.of(getCorrectAccount(kd.bos.context.RequestContext.get().getAccountId(), tenantId));
    }
    public static Account getCorrectAccount(String accountId, String tenantId) {
        return new Account(accountId, tenantId);
    }
}
