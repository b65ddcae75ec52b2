// Host stand-in: apps and clouds from the store (entities bos_devportal_bizcloud and
// bos_devportal_bizapp; an app names its cloud in "bizcloud", its forms in its "menus" entry).
package kd.bos.servicehelper.devportal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.orm.ORM;

public class BizAppServiceHelp {
    private static List<DynamicObject> apps() {
        return ORM.create().load("bos_devportal_bizapp", null, "seq", -1);
    }

    /** One group a cloud: the cloud first (iscloud true), then its apps. */
    public static JSONArray getAllAppInfo() {
        JSONArray result = new JSONArray();
        for (DynamicObject cloud : ORM.create().load("bos_devportal_bizcloud", null, "seq", -1)) {
            JSONArray group = new JSONArray();
            JSONObject c = new JSONObject();
            c.put("id", String.valueOf(cloud.getPkValue()));
            c.put("number", cloud.getString("number"));
            c.put("name", cloud.getLocaleString("name"));
            c.put("iscloud", true);
            group.add(c);
            for (DynamicObject app : apps()) {
                if (c.getString("id").equals(app.getString("bizcloud.id"))) group.add(appInfo(app));
            }
            result.add(group);
        }
        return result;
    }

    private static JSONObject appInfo(DynamicObject app) {
        JSONObject a = new JSONObject();
        a.put("id", String.valueOf(app.getPkValue()));
        a.put("number", app.getString("number"));
        a.put("name", app.getLocaleString("name"));
        a.put("cloudid", app.getString("bizcloud.id"));
        a.put("alluserapp", String.valueOf(app.getBoolean("alluserapp")));
        a.put("usertype", app.getString("usertype"));
        a.put("isv", app.getString("isv"));
        a.put("seq", app.getInt("seq"));
        a.put("opentype", app.getString("opentype"));
        a.put("image", app.getString("image"));
        a.put("description", app.getLocaleString("description"));
        return a;
    }

    /** The apps of an app group (their "group" field), as JSON. */
    public static String getAppGroupAllAppInfo(String group) {
        JSONArray result = new JSONArray();
        for (DynamicObject app : apps()) {
            if (group.equals(app.getString("group"))) result.add(appInfo(app));
        }
        return result.toJSONString();
    }

    public static String getAppIdByFormNum(String formNum) {
        for (DynamicObject app : apps()) {
            for (DynamicObject m : app.getDynamicObjectCollection("menus")) {
                if (formNum != null && formNum.equals(m.getString("formid"))) return String.valueOf(app.getPkValue());
            }
        }
        return null;
    }

    public static String getAppIdByAppNumber(String number) {
        AppInfo a = AppMetadataCache.getAppInfo(number);
        return a == null ? null : a.getId();
    }

    /** Apps and menus whose name contains the text; a menu names its app by number (appId) and name. */
    public static Object searchAppAndMenu(String content) {
        List<Map<String, Object>> appList = new ArrayList<>();
        List<Map<String, Object>> menuList = new ArrayList<>();
        for (DynamicObject d : apps()) {
            AppInfo app = AppInfo.of(d);
            String name = app.getName().getLocaleValue();
            if (name != null && name.contains(content)) {
                Map<String, Object> m = new HashMap<>();
                m.put("id", app.getId());
                m.put("number", app.getNumber());
                m.put("name", name);
                m.put("cloudId", app.getCloudId());
                appList.add(m);
            }
            for (AppMenuInfo menu : app.getMenus()) {
                String menuName = menu.getName().getLocaleValue();
                if (menuName == null || !menuName.contains(content)) continue;
                Map<String, Object> m = new HashMap<>();
                m.put("id", menu.getId());
                m.put("name", menuName);
                m.put("appId", app.getNumber());
                m.put("appName", name);
                m.put("formId", menu.getFormId());
                m.put("cloudId", app.getCloudId());
                menuList.add(m);
            }
        }
        Map<String, Object> result = new HashMap<>();
        result.put("apps", appList);
        result.put("menus", menuList);
        return result;
    }

    private static final String APP_ROW = "id,number,name,visible,deploystatus,bizcloud";

    /** An app's metadata by its id (null for an app that is not stored). */
    public static kd.bos.metadata.devportal.AppMetadata getAppMetaByID(String appId) {
        return AppMetaServiceHelper.loadAppMetadataById(appId, false);
    }

    /** Every app as a row (id, number, name, visible, deploystatus and its cloud's id in bizcloud). */
    public static kd.bos.dataentity.entity.DynamicObjectCollection getAllBizApps() {
        return ORM.create().query("bos_devportal_bizapp", APP_ROW, null, "seq", -1);
    }

    /** The apps of one cloud, as rows like getAllBizApps gives. */
    public static kd.bos.dataentity.entity.DynamicObjectCollection getAllBizAppsByCloudID(String cloudId) {
        return ORM.create().query("bos_devportal_bizapp", APP_ROW,
                new kd.bos.orm.query.QFilter[]{new kd.bos.orm.query.QFilter("bizcloud", "=", cloudId)}, "seq", -1);
    }
}
