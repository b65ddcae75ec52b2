/*
 * Implements the login configuration service on the bas_loginconfig entity. A row there is
 * identified by the current request's account id together with the parameter's key and locale id.
 * Both get and saveOrUpdate look up that row first. get copies the request's key, locale and sync
 * flag into a new result and fills only the value from storage. saveOrUpdate creates the row when
 * it is missing, then writes the value and the sync flag.
 */
package kd.bos.portal.service.impl;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.model.BasLoginConfigParam;
import kd.bos.portal.service.IBasLoginConfigService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 账套登录配置服务：按账套、配置项与语种保存在bas_loginconfig中
 */
public class BasLoginConfigServiceImpl implements IBasLoginConfigService {

    private static final String ENTITY = "bas_loginconfig";

    private DynamicObject load(BasLoginConfigParam param) {
        QFilter filter = new QFilter("accountid", "=", RequestContext.get().getAccountId());
        filter.and(new QFilter("key", "=", param.getKey()));
        filter.and(new QFilter("localeid", "=", param.getLocaleid()));
        // Loads only id, value and issyncommon, and returns null when no row matches the three
        // conditions.
        return BusinessDataServiceHelper.loadSingle(ENTITY, "id,value,issyncommon", new QFilter[]{filter});
    }

    @Override
    public BasLoginConfigParam get(BasLoginConfigParam param) {
        DynamicObject config = load(param);
        BasLoginConfigParam result = new BasLoginConfigParam();
        result.setKey(param.getKey());
        result.setLocaleid(param.getLocaleid());
        // The sync flag echoes the request; the stored issyncommon is not read back here.
        result.setIsSynCommon(param.getIsSynCommon());
        result.setValue(config == null ? null : config.getString("value"));
        return result;
    }

    @Override
    public void saveOrUpdate(BasLoginConfigParam param) {
        DynamicObject config = load(param);
        // Identifying fields are set only on a new row; an existing row keeps them, and only value
        // and issyncommon are overwritten.
        if (config == null) {
            config = BusinessDataServiceHelper.newDynamicObject(ENTITY);
            config.set("accountid", RequestContext.get().getAccountId());
            config.set("key", param.getKey());
            config.set("localeid", param.getLocaleid());
        }
        config.set("value", param.getValue());
        config.set("issyncommon", param.getIsSynCommon());
        SaveServiceHelper.save(new DynamicObject[]{config});
    }
}
