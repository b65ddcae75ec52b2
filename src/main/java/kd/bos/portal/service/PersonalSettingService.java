/*
 * Reads and writes a user's appearance mode in the per-user parameter entity, using one row found
 * by user id. The writer updates the existing row or creates one, and the reader returns an empty
 * string when no row exists.
 */
package kd.bos.portal.service;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.util.NewPortalUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 修改用户的个人配置
 */
public class PersonalSettingService {
    private static final Log logger = LogFactory.getLog(NewPortalUtils.class);

    private static final String BOS_USER_PARAMS_CONFIG = "bos_user_params_config";
    private static final String APPEARANCEMODE = "appearancemode";
    private static final String USERID = "userid";

    public void modifyAppearanceMode(long userId, String value) {
        String propertyName = APPEARANCEMODE;

        QFilter filter = new QFilter(USERID, "=", userId);
        // Loads only the appearance-mode property. When no row matches, a new object also gets the
        // user id, so saving inserts a row instead of updating one.
        DynamicObject userConfig = BusinessDataServiceHelper.loadSingle(BOS_USER_PARAMS_CONFIG, propertyName, new QFilter[]{filter});
        if (userConfig == null) {
            DynamicObjectType dt = EntityMetadataCache.getDataEntityType(BOS_USER_PARAMS_CONFIG);
            userConfig = new DynamicObject(dt);
            userConfig.set(USERID, userId);
            userConfig.set(propertyName, value);
        } else {
            userConfig.set(propertyName, value);
        }
        try {
            SaveServiceHelper.save(new DynamicObject[]{userConfig});
        } catch (Exception e) {
            logger.error("modifyAppearanceMode--error", e);
        }
    }

    public String getAppearanceMode(long userId) {
        QFilter filter = new QFilter(USERID, "=", userId);
        DynamicObject userConfig = QueryServiceHelper.queryOne(BOS_USER_PARAMS_CONFIG, APPEARANCEMODE, new QFilter[]{filter});
        if (userConfig == null) {
            return "";
        }
        String mode = userConfig.getString(APPEARANCEMODE);
        return mode;
    }

}
