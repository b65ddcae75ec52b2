/*
 * Runnable that records one open of an app or menu: it loads the counter row matching the user,
 * type and item id in info, or creates one, then updates name and app id, adds one to the count
 * and stamps the time before saving. The user comes from the context passed in, not from
 * RequestContext.get().
 */
package kd.bos.portal.util;

import java.util.Date;

import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 统计用户打开应用、菜单的次数（bos_portal_usecount）
 */
public class CollectAppAndMenuUtil implements Runnable {

    private static final String ENTITY = "bos_portal_usecount";

    private final RequestContext context;
    private final JSONObject info;

    public CollectAppAndMenuUtil(RequestContext context, JSONObject info) {
        this.context = context;
        this.info = info;
    }

    @Override
    public void run() {
        long userId = context.getCurrUserId();
        QFilter filter = new QFilter("user", "=", userId);
        filter.and(new QFilter("type", "=", info.getString("type")));
        filter.and(new QFilter("itemid", "=", info.getString("id")));
        DynamicObject count = BusinessDataServiceHelper.loadSingle(ENTITY, "id,count,name,appid,lasttime", new QFilter[]{filter});
        if (count == null) {
            count = BusinessDataServiceHelper.newDynamicObject(ENTITY);
            count.set("user", userId);
            count.set("type", info.getString("type"));
            count.set("itemid", info.getString("id"));
        }
        // Name and app id are overwritten on every open, so the row follows the latest labels sent
        // in info.
        count.set("name", info.getString("name"));
        count.set("appid", info.getString("appid"));
        count.set("count", count.getInt("count") + 1);
        count.set("lasttime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{count});
    }
}
