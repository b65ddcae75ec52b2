/*
 * Switches the current user between the new portal and the console. It stores a per-user flag in
 * bos_user_params_config and tells the client to open the matching page. saveCommonSetting loads
 * or creates the user's config row and saves it, and only for the usenewportal key it also clears
 * the user's cached portal and message settings.
 */
package kd.bos.portal.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.base.parameter.ParameterService;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.service.NewPortalService;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;

public class NewPortalUtils {

    private static final Log logger = LogFactory.getLog(NewPortalUtils.class);

    /**
     * The setting is saved before the redirect. A failed save is only logged inside
     * saveCommonSetting, so the client is redirected either way.
     */
    public static void refreshPortal(IFormView formView, boolean isSupportNewPortal) {

        NewPortalUtils.saveCommonSetting("usenewportal", isSupportNewPortal);

        IClientViewProxy proxy = (IClientViewProxy) formView.getService(IClientViewProxy.class);
        Map<String, String> mpURL = new HashMap<>(2);
        RequestContext context = RequestContext.get();
        String url = context.getClientFullContextPath();
        if (isSupportNewPortal) {
            // With context path /app this becomes /app?formId=home_page.
            url = url + "?formId=home_page";
        } else {
            url = url + "?formId=pc_main_console";
        }
        logger.info("NewPortalUtils--openUrl:" + url);
        mpURL.put("url", url);
        mpURL.put("openStyle", "0");
        proxy.addAction("openUrl", mpURL);
    }

    /**
     * Removes this account and user's cached newportal and newportalconfig settings, plus the
     * user's message personal top ids cache.
     */
    private static void removeCache() {
        RequestContext rc = RequestContext.get();
        Long userId = rc.getCurrUserId();
        ParameterService.removeNewPortalSetting(rc.getAccountId(), "newportal", userId + "");
        NewPortalService.removeNewPortalSetting(rc.getAccountId(), "newportalconfig", userId + "");
        MessageCenterServiceHelper.clearMsgPersonalTopIdsCache(userId);
    }

    public static void saveCommonSetting(String propertyName, Object value) {
        RequestContext rc = RequestContext.get();
        Long userId = rc.getCurrUserId();

        String entityId = "bos_user_params_config";
        QFilter filter = new QFilter("userid", "=", userId);
        // Only the named property is loaded, and a missing row is replaced by a new object bound
        // to the user.
        DynamicObject userConfig =
                BusinessDataServiceHelper.loadSingle(entityId, propertyName, new QFilter[]{filter});
        if (userConfig == null) {
            DynamicObjectType dt = EntityMetadataCache.getDataEntityType(entityId);
            userConfig = new DynamicObject(dt);
            userConfig.set("userid", userId);
            userConfig.set(propertyName, value);
        } else {
            userConfig.set(propertyName, value);
        }

        logger.info(String.format("NewPortalUtils--saveCommonSetting, key:%s, value:%s, accountId:%s, userId:%s",
                propertyName, value, rc.getAccountId(), userId));

        try {
            SaveServiceHelper.save(new DynamicObject[]{userConfig});
            // Cache removal runs only after a successful save of usenewportal.
            if ("usenewportal".equals(propertyName)) {
                removeCache();
            }
        } catch (Exception e) {
            logger.error("NewPortalUtils--saveUserConfig--error", e);
        }
    }
}
