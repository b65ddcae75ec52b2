/*
 * Tells whether the current user has turned on the new portal style, passing the request context's
 * user and account ids to NewPortalService.
 */
package kd.bos.portal.service.impl;

import kd.bos.context.RequestContext;
import kd.bos.login.service.NewPortalService;
import kd.bos.portal.service.INewPortalService;

/**
 * 新门户服务实现--是否启用新门户样式
 */
public class NewPortalSettingServiceImpl implements INewPortalService {

    public boolean isPersonalSettingNewPortal() {
        Long userId = RequestContext.get().getCurrUserId();
        String accountId = RequestContext.get().getAccountId();
        return NewPortalService.isPersonalSettingNewPortal(userId,accountId);
    }
}
