package kd.bos.portal.pluginnew;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.constant.SchemeType;
import kd.bos.portal.util.ModeTypeUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;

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

    // ---- 方案的保存、权限与分享缓存 ----

    private static final String SCHEME = "portal_scheme";
    private static final String CARD_CONFIG = "bos_mainpagecardconfig";
    private static final String[] SAVE_AS_FIELDS = {"number", "name", "groupids", "orgids", "userids", "roleids", "usertypeids"};

    private IFormView view;
    private Log logger;

    public CardUtils(IFormView view, IPageCache pageCache, IDataModel model, Log logger) {
        this.view = view;
        this.logger = logger;
    }

    /**
     * 多租户/独立部署模式：银河版为"2"，否则为"1"(方案的ismultiorg)
     */
    public static String convertModeType() {
        return ModeTypeUtils.isGalaxyMode() ? "2" : "1";
    }

    /**
     * 是否有修改方案的权限(方案的保存权限)
     */
    public static boolean checkHasModifySchemeRight(Long userId) {
        return PermissionServiceHelper.checkPermission(userId, null, SCHEME, "0=KX5+QVF5+R");
    }

    /**
     * 清除应用(为空时为首页)的分享方案缓存
     */
    public static void removeShareIdsCache(String appId) {
        CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("customRegion")
                .remove("portal_shareschemeids_" + (StringUtils.isEmpty(appId) ? "main" : appId));
    }

    /**
     * 卡片容器当前的布局
     */
    public static String getNewLayout(IFormView view, String gridContainerKey) {
        return view.getPageCache().get("pgCache_grid_layout");
    }

    /**
     * 保存方案的布局与卡片配置：schemeId为空时新建方案(另存为时带上表单的编码、名称与共享范围)，否则改写该方案
     */
    public boolean saveMainPageInfo(SchemeType schemeType, String layout, Map<String, String> allCardConfig, Long schemeId,
            DynamicObject formData) {
        long userId = RequestContext.get().getCurrUserId();
        DynamicObject scheme = schemeId == null ? null : BusinessDataServiceHelper.loadSingle(schemeId, SCHEME);
        if (scheme == null) {
            String appId = view.getFormShowParameter().getAppId();
            scheme = BusinessDataServiceHelper.newDynamicObject(SCHEME);
            scheme.set("schemetype", schemeType.getValue());
            scheme.set("pagetype", StringUtils.isEmpty(appId) ? "main" : "app");
            scheme.set("bizapp", StringUtils.isEmpty(appId) ? null : BusinessDataServiceHelper.loadSingle(appId, BIZAPP));
            scheme.set("creator", BusinessDataServiceHelper.loadSingle(userId, "bos_user"));
            scheme.set("ismultiorg", convertModeType());
            scheme.set("enable", Boolean.TRUE);
        }
        if (formData != null) {
            for (String field : SAVE_AS_FIELDS) {
                scheme.set(field, formData.get(field));
            }
        }
        scheme.set("layout", layout);
        scheme.set("modifier", userId);
        scheme.set("modifytime", TimeServiceHelper.now());
        SaveServiceHelper.save(new DynamicObject[] {scheme});
        Object id = scheme.getPkValue();
        DeleteServiceHelper.delete(CARD_CONFIG, new QFilter[] {new QFilter("mainpagelayout", "=", id)});
        List<DynamicObject> cards = new ArrayList<>();
        allCardConfig.forEach((cardId, config) -> {
            DynamicObject card = BusinessDataServiceHelper.newDynamicObject(CARD_CONFIG);
            card.set("cardid", cardId);
            card.set("user", userId);
            card.set("cardtype", SerializationUtils.fromJsonString(config, Map.class).get("cardType"));
            card.set("config", config);
            card.set("mainpagelayout", id);
            cards.add(card);
        });
        if (!cards.isEmpty()) {
            SaveServiceHelper.save(cards.toArray(new DynamicObject[0]));
        }
        logger.info("saveMainPageInfo scheme:" + id + ", cards:" + cards.size());
        return true;
    }
}
