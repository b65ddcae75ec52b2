// Host stand-in: the account of a tenant.
package kd.bos.dc.utils;

import kd.bos.dc.api.model.Account;

public class AccountUtils {
    public static Account getAccountById(String accountId) {
        return new Account(accountId, kd.bos.context.RequestContext.get().getTenantId());
    }

    /** The accounts of a tenant: here the one of the request. */
    public static java.util.List<Account> getAllAccounts(String tenantId) {
        return new java.util.ArrayList<>(java.util.List.of(getAccountById(kd.bos.context.RequestContext.get().getAccountId())));
    }

    public static Account getCorrectAccount(String accountId, String tenantId) {
        return new Account(accountId, tenantId);
    }
}
