package kd.bos.portal.pluginnew;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 首页卡片工具类
 */
public class CardUtils {

    private static final String BIZAPP = "bos_devportal_bizapp";

    private CardUtils() {
    }

    /**
     * 卡片配置中config项的明细配置
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> getDetailConfigMap(Map<String, String> cardConfigMap) {
        if (cardConfigMap == null) {
            return null;
        }
        Object config = cardConfigMap.get("config");
        if (config instanceof Map) {
            return (Map<String, Object>) config;
        }
        if (config == null || StringUtils.isBlank(config.toString())) {
            return null;
        }
        return SerializationUtils.fromJsonString(convertToPureJson(config.toString()), Map.class);
    }

    /**
     * 去掉配置串外层的引号与转义，得到纯json
     */
    public static String convertToPureJson(String configStr) {
        String json = configStr == null ? null : configStr.trim();
        while (json != null && json.length() > 1 && json.startsWith("\"") && json.endsWith("\"")) {
            json = JSON.parseObject(json, String.class).trim();
        }
        return json;
    }

    /**
     * 过滤方案是否还存在
     */
    public static boolean isHaveSchemeRecord(String filterSchemeId) {
        return DB.query(DBRoute.basedata, "select 1 from T_BAS_FILTERSCHEME where FSCHEMEID = ?",
                new Object[]{filterSchemeId}, rs -> rs.next());
    }

    /**
     * 隐藏的菜单：应用菜单中标记为隐藏(ishide)的菜单
     */
    public static List<String> getHideMenus() {
        List<String> menuIds = new ArrayList<>();
        for (DynamicObject app : BusinessDataServiceHelper.load(BIZAPP, "id,menus", null)) {
            for (DynamicObject menu : app.getDynamicObjectCollection("menus")) {
                if (menu.getBoolean("ishide")) {
                    menuIds.add(menu.getString("id"));
                }
            }
        }
        return menuIds;
    }

    /**
     * 是否为门户主页：所在页面及其上级页面均不属于某个应用
     */
    public static boolean isMainPage(IFormView view) {
        for (IFormView v = view; v != null; v = v.getParentView()) {
            if (StringUtils.isNotBlank(v.getFormShowParameter().getAppId())) {
                return false;
            }
        }
        return true;
    }

    /**
     * 产品黑名单菜单：应用菜单中标记为产品黑名单(productblack)的菜单
     */
    public static List<String> getProductBlackMenus(String appId) {
        List<String> menuIds = new ArrayList<>();
        DynamicObject[] apps = BusinessDataServiceHelper.load(BIZAPP, "id,menus",
                new QFilter[]{new QFilter("id", "=", appId)});
        for (DynamicObject app : apps) {
            for (DynamicObject menu : app.getDynamicObjectCollection("menus")) {
                if (menu.getBoolean("productblack")) {
                    menuIds.add(menu.getString("id"));
                }
            }
        }
        return menuIds;
    }
}
