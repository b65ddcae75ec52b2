// Host stand-in: the developer portal's helper: the pages of an app's function group (rows of the
// "pages" entry of a row of the app's "functionpackets" entry, each {number, name}), sorted by a field.
package kd.bos.devportal.util;

import java.util.Comparator;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;

public class DevportalUtil {
    /** The pages of the group; the scope and model type that the one caller passes ("all", "AllFormModel") take every page. */
    public static JSONArray getSelectedUnitPages(String appId, String unitId, String scope, String modelType, String orderBy) {
        JSONArray pages = new JSONArray();
        DynamicObject app = ORM.create().loadSingle(appId, "bos_devportal_bizapp");
        if (app == null) return pages;
        for (DynamicObject unit : app.getDynamicObjectCollection("functionpackets")) {
            if (!unit.getString("id").equals(unitId)) continue;
            for (DynamicObject page : unit.getDynamicObjectCollection("pages")) {
                JSONObject p = new JSONObject();
                p.put("number", page.getString("number"));
                p.put("name", page.getLocaleString("name").getLocaleValue());
                pages.add(p);
            }
        }
        pages.sort(Comparator.comparing(p -> String.valueOf(((JSONObject) p).get(orderBy))));
        return pages;
    }
}
