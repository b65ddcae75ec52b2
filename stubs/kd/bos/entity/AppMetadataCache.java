// Host stand-in: app metadata by app number or id, from the stored apps (entity bos_devportal_bizapp,
// menus in its "menus" entry).
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class AppMetadataCache {
    private static DynamicObject app(String idOrNumber) {
        if (idOrNumber == null) return null;
        DynamicObject d = ORM.create().loadSingle(idOrNumber, "bos_devportal_bizapp");
        if (d != null) return d;
        List<DynamicObject> found = ORM.create().load("bos_devportal_bizapp", new QFilter[]{new QFilter("number", "=", idOrNumber)}, null, 1);
        return found.isEmpty() ? null : found.get(0);
    }

    public static AppInfo getAppInfo(String idOrNumber) {
        DynamicObject d = app(idOrNumber);
        return d == null ? null : AppInfo.of(d);
    }

    public static String getAppNumberById(String appId) {
        DynamicObject d = app(appId);
        return d == null ? null : d.getString("number");
    }

    public static List<AppMenuInfo> getAppMenusInfoByAppId(String appId) {
        AppInfo a = getAppInfo(appId);
        return a == null ? new ArrayList<>() : a.getMenus();
    }

    public static AppMenuInfo getAppMenuInfo(String app, String menuId) {
        for (AppMenuInfo m : getAppMenusInfoByAppId(app)) {
            if (m.getId().equals(menuId)) return m;
        }
        return null;
    }
}
