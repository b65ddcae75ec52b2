/*
 * Supports the home-page card grid: normalizing card config JSON, scanning app menus for hidden or
 * blacklisted entries, and finding, saving and sharing layout schemes in portal_scheme, whose
 * cards live in bos_mainpagecardconfig. getPageType sorts a view into app, main or custom, and
 * pageFilter turns that into the condition that loadScheme and getShareSchemeIds query with.
 * Instances serve only saveMainPageInfo, which uses the view, page cache and logger given to the
 * constructor and ends by writing the saved scheme's ID and type into the page cache. Each user's
 * default scheme per page is kept in user settings under a key built from the page.
 */
package kd.bos.portal.pluginnew;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.logging.Log;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.constant.SchemeType;
import kd.bos.portal.util.ModeTypeUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserConfigServiceHelper;

/**
 * 首页卡片工具类
 */
public class CardUtils {

    /**
     * Entity holding app definitions with their menu entries, read by both menu scans below.
     */
    private static final String BIZAPP = "bos_devportal_bizapp";

    private CardUtils() {
    }

    /**
     * 卡片配置中config项的明细配置
     */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> getDetailConfigMap(Map<String, String> cardConfigMap) {
        // A null map, or a missing or blank config value, yields null, so callers must check the
        // result before use.
        if (cardConfigMap == null) {
            return null;
        }
        Object config = cardConfigMap.get("config");
        Map<String, Object> detail;
        // A config that is already a Map is used as it is, so the nested-JSON conversion below
        // changes that map in place.
        if (config instanceof Map) {
            detail = (Map<String, Object>) config;
        } else if (config == null || StringUtils.isBlank(config.toString())) {
            return null;
        } else {
            // A string config may be wrapped in extra quoted layers; convertToPureJson strips them
            // before parsing.
            detail = SerializationUtils.fromJsonString(convertToPureJson(config.toString()), Map.class);
        }
        // 明细项可能以json串保存，统一为Map
        detail.replaceAll((k, v) -> v instanceof String && ((String) v).trim().startsWith("{")
                ? SerializationUtils.fromJsonString((String) v, Map.class) : v);
        // Only values whose trimmed text starts with '{' have become Maps; strings starting with
        // '[' or plain text come back unchanged.
        return detail;
    }

    /**
     * 去掉配置串外层的引号与转义，得到纯json
     */
    public static String convertToPureJson(String configStr) {
        String json = configStr == null ? null : configStr.trim();
        // Each pass decodes one quoted JSON string layer and unescapes it, so a value quoted twice
        // takes two passes to reach bare object text. The length check keeps a lone quote
        // character from being parsed, and null passes straight through.
        while (json != null && json.length() > 1 && json.startsWith("\"") && json.endsWith("\"")) {
            json = JSON.parseObject(json, String.class).trim();
        }
        return json;
    }

    /**
     * 过滤方案是否还存在
     */
    public static boolean isHaveSchemeRecord(String filterSchemeId) {
        // The result-set handler reports whether a first row exists, so this is true when the
        // scheme ID is found in T_BAS_FILTERSCHEME.
        return DB.query(DBRoute.basedata, "select 1 from T_BAS_FILTERSCHEME where FSCHEMEID = ?",
                new Object[]{filterSchemeId}, rs -> rs.next());
    }

    /**
     * 隐藏的菜单：应用菜单中标记为隐藏(ishide)的菜单
     */
    public static List<String> getHideMenus() {
        List<String> menuIds = new ArrayList<>();
        // A null filter loads every app, so this walks all menus of all apps.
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
        // Same walk as getHideMenus, but limited to one app and the productblack flag; an appId
        // that matches nothing gives an empty list.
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

    // ---- 首页卡片与方案（网格容器、卡片插件） ----

    private static final String SCHEME = "portal_scheme";
    /**
     * Card config rows, linked to their scheme through the mainpagelayout field.
     */
    private static final String CARDCONFIG = "bos_mainpagecardconfig";
    /** 首页方案的修改权限项 */
    private static final String PERM_MODIFY = "4715a0df000000ac";
    /** 用户各页面的默认首页方案，保存在用户设置中 */
    private static final String SETTING_DEFAULT_SCHEME = "portal_defaultscheme_";
    /** 平台内置的超级管理员 */
    private static final long SUPER_ADMIN = 1L;
    /** 工作台（首页）表单 */
    private static final List<String> MAIN_PAGE_FORMS = java.util.Arrays.asList("pc_main_console", "home_page");

    /**
     * Instance state used only by saveMainPageInfo; the static helpers take the view as a
     * parameter instead.
     */
    private IFormView view;
    private IPageCache pageCache;
    private Log logger;

    public CardUtils(IFormView view, IPageCache pageCache, IDataModel model, Log logger) {
        this.view = view;
        this.pageCache = pageCache;
        this.logger = logger;
    }

    /**
     * 保存布局及卡片配置：指定方案ID时更新该方案；有另存为数据时以其新建方案；否则更新当前用户在本页面的同类方案，
     * 没有则新建。保存后该方案成为页面的当前方案。
     */
    public boolean saveMainPageInfo(SchemeType schemeType, String layout, Map<String, String> allCardConfig,
            Long schemeId, DynamicObject saveAsData) {
        long userId = RequestContext.get().getCurrUserId();
        DynamicObject scheme = null;
        // Scheme lookup order: the explicit ID first, then the save-as object, then the user's
        // latest scheme of this type on this page for the current mode. If the lookup gives null,
        // a new scheme is built below.
        if (schemeId != null) {
            scheme = BusinessDataServiceHelper.loadSingle(schemeId, SCHEME);
        } else if (saveAsData != null) {
            scheme = saveAsData;
        } else {
            List<QFilter> modeFilter = Collections.singletonList(new QFilter("ismultiorg", "=", convertModeType()));
            scheme = loadScheme(schemeType, userId, "id", modeFilter, isMainPage(view), view);
            // loadScheme fetches only the id, so the full scheme is reloaded before its fields are
            // changed and saved.
            scheme = scheme == null ? null : BusinessDataServiceHelper.loadSingle(scheme.getPkValue(), SCHEME);
        }
        // New schemes and save-as data get the identifying fields. An existing scheme keeps its
        // type, creator and page binding, and only its layout and modifier are refreshed.
        if (scheme == null || scheme == saveAsData) {
            scheme = scheme == null ? BusinessDataServiceHelper.newDynamicObject(SCHEME) : scheme;
            // A save-as copy that already has a name keeps it; otherwise the scheme type's name is
            // used.
            if (StringUtils.isBlank(scheme.getString("name"))) {
                scheme.set("name", new LocaleString(schemeType.getName()));
            }
            scheme.set("schemetype", schemeType.getValue());
            scheme.set("creator", reference("bos_user", userId));
            scheme.set("pagetype", getPageType(view));
            scheme.set("bizapp", getAppIdFromView(view));
            scheme.set("formnum", view.getEntityId());
            scheme.set("ismultiorg", convertModeType());
            scheme.set("enable", Boolean.TRUE);
            // isedit is switched on only for schemes created here; save-as data keeps whatever
            // value it carried.
            if (saveAsData == null) {
                scheme.set("isedit", Boolean.TRUE);
            }
        }
        scheme.set("layout", layout);
        scheme.set("modifier", reference("bos_user", userId));
        scheme.set("modifytime", TimeServiceHelper.now());
        // The scheme is saved first, so a new one has a primary key for the card rows to
        // reference.
        SaveServiceHelper.save(new DynamicObject[]{scheme});
        Object id = scheme.getPkValue();

        // Cards are replaced, not merged. All old card rows of the scheme are deleted, so a card
        // missing from allCardConfig is dropped, and a null or empty map leaves the scheme with no
        // cards.
        DeleteServiceHelper.delete(CARDCONFIG, new QFilter[]{new QFilter("mainpagelayout", "=", id)});
        List<DynamicObject> cards = new ArrayList<>();
        if (allCardConfig != null) {
            for (Map.Entry<String, String> entry : allCardConfig.entrySet()) {
                // Each map value is the card's config JSON and its key becomes cardid. Example:
                // "c1" -> {"cardType":"x","cardtitle":"[en_US=Sales]"} gives a row with cardid c1,
                // cardtype x and a localized title, and the stored config no longer contains
                // cardtitle.
                Map<String, Object> config = SerializationUtils.fromJsonString(entry.getValue(), Map.class);
                DynamicObject card = BusinessDataServiceHelper.newDynamicObject(CARDCONFIG);
                card.set("cardid", entry.getKey());
                card.set("user", userId);
                card.set("cardtype", config.get("cardType"));
                // 多语言标题保存在标题字段，配置中不再保留
                Object title = config.get("cardtitle");
                LocaleString ls = getLocaleStrFromMapEntryStr(title == null ? null : title.toString());
                // A title that is not in bracketed entry form gives null and stays inside the
                // config.
                if (ls != null) {
                    config.remove("cardtitle");
                    card.set("cardtitle", new OrmLocaleValue(ls));
                }
                card.set("config", SerializationUtils.toJsonString(config));
                card.set("mainpagelayout", id);
                cards.add(card);
            }
        }
        if (!cards.isEmpty()) {
            SaveServiceHelper.save(cards.toArray(new DynamicObject[0]));
        }
        // With a null page cache the save still completes, and no current-scheme entries are
        // written.
        if (pageCache != null) {
            pageCache.put("pgCache_currentScheme", String.valueOf(id));
            pageCache.put("pgCache_currentSchemeType", scheme.getString("schemetype"));
        }
        if (logger != null) {
            logger.info("saveMainPageInfo scheme " + id + " with " + cards.size() + " cards");
        }
        // Returns true on every path that completes.
        return true;
    }

    /**
     * Builds an object of the given entity that holds only the given id; it is used to fill the
     * creator and modifier fields.
     */
    private static DynamicObject reference(String entity, Object pk) {
        DynamicObject ref = BusinessDataServiceHelper.newDynamicObject(entity);
        ref.set("id", pk);
        return ref;
    }

    /**
     * 页面类型：应用首页app、工作台main，其他带卡片的表单custom
     */
    public static String getPageType(IFormView view) {
        FormShowParameter fsp = view.getFormShowParameter();
        // Any page opened with an app ID counts as app, even if its form is one of the main-page
        // forms. For example, home_page with no app ID gives main, and an unlisted form gives
        // custom.
        if (StringUtils.isNotBlank(fsp.getAppId())) {
            return "app";
        }
        return MAIN_PAGE_FORMS.contains(fsp.getFormId()) ? "main" : "custom";
    }

    public static boolean isMainPage(IFormView view) {
        return "main".equals(getPageType(view));
    }

    /**
     * 页面所属应用的ID，非应用首页为null
     */
    public static String getAppIdFromView(IFormView view) {
        // A blank app ID, or one for which AppMetadataCache returns no AppInfo, gives null;
        // otherwise the ID is taken from the cached AppInfo.
        String app = view.getFormShowParameter().getAppId();
        AppInfo appInfo = StringUtils.isBlank(app) ? null : AppMetadataCache.getAppInfo(app);
        return appInfo == null ? null : appInfo.getId();
    }

    /**
     * 首页方案的场景：云星瀚为2，其他为1
     */
    public static String convertModeType() {
        // The value stored in a scheme's ismultiorg field and used to filter schemes by mode: "2"
        // when ModeTypeUtils reports galaxy mode, otherwise "1".
        return ModeTypeUtils.isGalaxyMode() ? "2" : "1";
    }

    public static long getSuperAdmin() {
        return SUPER_ADMIN;
    }

    /**
     * 是否有首页方案的修改权限
     */
    public static boolean checkHasModifySchemeRight(Long userId) {
        // Checks the modify permission on the portal_scheme entity, with no org passed.
        return PermissionServiceHelper.checkPermission(userId, null, SCHEME, PERM_MODIFY);
    }

    public static boolean checkCurSchemeCustomable(String schemeId, IFormView view) {
        return checkCurSchemeCustomable(schemeId, view, false);
    }

    /**
     * 当前方案是否允许个性化调整：无方案，或方案允许编辑(isedit)
     */
    public static boolean checkCurSchemeCustomable(String schemeId, IFormView view, boolean showTip) {
        // A blank ID or "0" means no scheme is active, so customizing is allowed; a scheme ID that
        // loads no record also allows it.
        if (StringUtils.isBlank(schemeId) || "0".equals(schemeId)) {
            return true;
        }
        DynamicObject scheme = BusinessDataServiceHelper.loadSingle(schemeId, SCHEME);
        if (scheme == null || scheme.getBoolean("isedit")) {
            return true;
        }
        // The tip is shown only when asked for, so checks through the two-argument overload stay
        // silent.
        if (showTip) {
            view.showTipNotification(ResManager.loadKDString("当前首页方案不允许个性化调整。", "CardUtils_0", "bos-portal-plugin"));
        }
        return false;
    }

    private static QFilter pageFilter(boolean isMainPage, IFormView view) {
        // isMainPage forces the main page type whatever the view is. Only enabled schemes match.
        // An app condition is then added for app pages, and a form condition for custom pages.
        String pageType = isMainPage ? "main" : getPageType(view);
        QFilter filter = new QFilter("pagetype", "=", pageType).and(new QFilter("enable", "=", Boolean.TRUE));
        if ("app".equals(pageType)) {
            filter.and(new QFilter("bizapp", "=", getAppIdFromView(view)));
        } else if ("custom".equals(pageType)) {
            filter.and(new QFilter("formnum", "=", view.getEntityId()));
        }
        return filter;
    }

    public static DynamicObject loadScheme(SchemeType schemeType, Long userId, String fields, boolean isMainPage, IFormView view) {
        // Overload with no extra filters.
        return loadScheme(schemeType, userId, fields, new ArrayList<>(), isMainPage, view);
    }

    /**
     * 本页面启用的指定类型方案（个性方案为用户本人的），最近修改的优先
     */
    public static DynamicObject loadScheme(SchemeType schemeType, Long userId, String fields, List<QFilter> filters,
            boolean isMainPage, IFormView view) {
        // The caller's list is copied, so the page, type and creator conditions are never added to
        // it.
        List<QFilter> all = new ArrayList<>(filters);
        all.add(pageFilter(isMainPage, view));
        all.add(new QFilter("schemetype", "=", schemeType.getValue()));
        // Only user schemes are limited to their creator; other types match any creator on this
        // page.
        if (SchemeType.UserScheme == schemeType) {
            all.add(new QFilter("creator", "=", userId));
        }
        // Sorted by modifytime descending, so the most recently changed match is returned, or null
        // when none match.
        DynamicObject[] schemes = BusinessDataServiceHelper.load(SCHEME, fields, all.toArray(new QFilter[0]), "modifytime desc");
        return schemes.length == 0 ? null : schemes[0];
    }

    /**
     * The current user's personal scheme for this page, with only id and layout loaded.
     */
    public static DynamicObject loadMainPageLayout(Long userId, boolean isMainPage, IFormView view) {
        return loadScheme(SchemeType.UserScheme, userId, "id,layout", isMainPage, view);
    }

    /**
     * 共享给用户的本页面分组方案：共享用户、共享组织（用户所在部门）或用户所在方案分组
     */
    public static List<Long> getShareSchemeIds(long userId, IFormView view) {
        List<Object> groups = new ArrayList<>();
        // Collects the scheme groups the user belongs to from portal_group_user_rel.
        for (DynamicObject rel : BusinessDataServiceHelper.load("portal_group_user_rel", "group",
                new QFilter[]{new QFilter("user", "=", userId)})) {
            groups.add(rel.get("group"));
        }
        List<Object> depts = new ArrayList<>();
        DynamicObject user = BusinessDataServiceHelper.loadSingle(userId, "bos_user");
        if (user != null) {
            // Departments are resolved from the user's entryentity.dpt values.
            depts.addAll(user.resolve("entryentity.dpt"));
        }
        // A group scheme matches if it lists the user, one of those groups or one of those
        // departments.
        QFilter shared = new QFilter("userids.fbasedataid", "=", userId)
                .or(new QFilter("groupids.fbasedataid", "in", groups))
                .or(new QFilter("orgids.fbasedataid", "in", depts));
        // Ordered newest first, so getGroupSchemeId picks the most recently modified shared
        // scheme.
        DynamicObject[] schemes = BusinessDataServiceHelper.load(SCHEME, "id", new QFilter[]{pageFilter(isMainPage(view), view),
                new QFilter("schemetype", "=", SchemeType.GroupScheme.getValue()), shared}, "modifytime desc");
        List<Long> ids = new ArrayList<>();
        for (DynamicObject scheme : schemes) {
            ids.add(scheme.getLong("id"));
        }
        return ids;
    }

    public static Long getGroupSchemeId(Long userId, IFormView view) {
        List<Long> ids = getShareSchemeIds(userId, view);
        return ids.isEmpty() ? null : ids.get(0);
    }

    private static String defaultSchemeKey(String pageType, String appId, String entityId) {
        // Key example: page type app with app ID abc gives portal_defaultscheme_app_abc. Custom
        // pages use the form ID as the suffix, and any other page type gets no suffix.
        String page = "app".equals(pageType) ? appId : "custom".equals(pageType) ? entityId : "";
        return SETTING_DEFAULT_SCHEME + pageType + "_" + page;
    }

    /**
     * 用户在本页面设为默认的方案，方案已删除或禁用时为null
     */
    public static Long getDefaultSchemeId(String pageType, String appId, String entityId, IFormView view) {
        long userId = RequestContext.get().getCurrUserId();
        // Reads the setting that setDefaultMainPageLayout writes under the same key.
        String schemeId = UserConfigServiceHelper.getSetting(userId, defaultSchemeKey(pageType, appId, entityId));
        if (StringUtils.isBlank(schemeId)) {
            return null;
        }
        DynamicObject scheme = BusinessDataServiceHelper.loadSingle(schemeId, SCHEME);
        // A scheme that no longer loads, or is disabled, gives null even though the setting still
        // holds its ID.
        return scheme != null && scheme.getBoolean("enable") ? Long.valueOf(schemeId) : null;
    }

    public static void setDefaultMainPageLayout(long schemeId, String pageType, String appId, String entityId) {
        long userId = RequestContext.get().getCurrUserId();
        // Overwrites any earlier default for this page. The scheme is not checked here;
        // getDefaultSchemeId checks it when reading.
        UserConfigServiceHelper.setSetting(userId, defaultSchemeKey(pageType, appId, entityId), String.valueOf(schemeId));
    }

    /**
     * 方案下所有卡片的配置
     */
    public static DynamicObject[] loadAllMainPageCardConfig(Long schemeId) {
        // Loads the rows saveMainPageInfo wrote for the scheme, with the fields needed to rebuild
        // its cards.
        return BusinessDataServiceHelper.load(CARDCONFIG, "cardid,cardtype,config,cardtitle",
                new QFilter[]{new QFilter("mainpagelayout", "=", schemeId)});
    }

    /**
     * 去掉布局串中的转义反斜杠
     */
    public static String replaceBackSlach(String layout) {
        // Every backslash is removed, e.g. {\"x\":0} becomes {"x":0}.
        return layout == null ? null : layout.replace("\\", "");
    }

    /**
     * 页面缓存中的当前布局
     */
    public static String getNewLayoutInMainpageCache(IFormView view) {
        return view.getPageCache().get("pgCache_grid_layout");
    }

    public static HashMap<String, Object> getLayoutForNewCard(String layout, int w, int h) {
        // Defaults to a 12-column grid.
        return getLayoutForNewCard(layout, w, h, 12);
    }

    /**
     * 新卡片的位置：放在现有布局最下方的左侧
     */
    public static HashMap<String, Object> getLayoutForNewCard(String layout, int w, int h, int cols) {
        // bottom ends as the largest y + h over the existing cards, which is the first free row.
        // Example: cards at y 0 h 4 and y 2 h 3 give bottom 5, so a card requested 14 wide is
        // placed with w 12, x 0, y 5.
        int bottom = 0;
        // A blank layout means an empty grid, so the card goes at y 0.
        List<Map<String, Object>> cards = StringUtils.isBlank(layout) ? new ArrayList<>()
                : SerializationUtils.fromJsonString(layout, List.class);
        for (Map<String, Object> card : cards) {
            bottom = Math.max(bottom, toInt(card.get("y")) + toInt(card.get("h")));
        }
        HashMap<String, Object> position = new HashMap<>();
        position.put("w", Math.min(w, cols));
        position.put("h", h);
        position.put("x", 0);
        position.put("y", bottom);
        return position;
    }

    private static int toInt(Object value) {
        // A missing value counts as 0; text that is not an integer, such as "2.5", makes parseInt
        // throw NumberFormatException.
        return value == null ? 0 : Integer.parseInt(value.toString());
    }

    /**
     * 多语言文本的Map项串，如 [zh_CN=销售, en_US=Sales]
     */
    public static String getMapEntryStrFromLocaleString(LocaleString ls) {
        if (ls == null) {
            return "";
        }
        // Copies into an insertion-ordered map, so blank translations can be dropped without
        // touching the caller's LocaleString. The entry set's toString then gives text such as
        // [zh_CN=..., en_US=Sales].
        Map<String, String> values = new java.util.LinkedHashMap<>(ls);
        values.values().removeIf(StringUtils::isBlank);
        return values.entrySet().toString();
    }

    public static String getMapEntryStrFromOrmLocaleValue(OrmLocaleValue value) {
        // An OrmLocaleValue is passed straight through and handled as a LocaleString.
        return getMapEntryStrFromLocaleString(value);
    }

    /**
     * 由Map项串得到多语言文本；不是Map项串时为null
     */
    public static LocaleString getLocaleStrFromMapEntryStr(String entryStr) {
        // Only text wrapped in square brackets is parsed; anything else, including null, gives
        // null.
        if (entryStr == null || !entryStr.startsWith("[") || !entryStr.endsWith("]")) {
            return null;
        }
        LocaleString ls = new LocaleString();
        String body = entryStr.substring(1, entryStr.length() - 1);
        // Splits only at a comma and space followed by a language tag such as en_US=, so commas
        // inside a translation survive. Example: [zh_CN=A, B, en_US=C] yields zh_CN as "A, B" and
        // en_US as "C".
        for (String item : body.split(", (?=[a-z]{2}_[A-Z]{2}=)")) {
            int i = item.indexOf('=');
            // Items with no '=', or with '=' first, are skipped. Text after the first '=' is kept
            // whole, so a translation may itself contain '='.
            if (i > 0) {
                ls.put(item.substring(0, i), item.substring(i + 1));
            }
        }
        return ls;
    }

    /**
     * 打开修改卡片标题的对话框，关闭时以回调ModifyCardCaption返回新标题的Map项串
     */
    public static void showModifyCaptionForm(IFormView view, IFormPlugin plugin, String entryStr) {
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("bos_card_modifycaption");
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        // entryStr goes to the dialog unchanged, as the custom parameter caption.
        fsp.setCustomParam("caption", entryStr);
        fsp.setCloseCallBack(new CloseCallBack(plugin, "ModifyCardCaption"));
        view.showForm(fsp);
    }

    /**
     * 应用下打开该单据的菜单
     */
    public static String findMenuId(String appNum, String entityNumber) {
        // Returns the first menu of the app whose form ID equals the entity number; a null entity
        // number or no match gives null.
        for (AppMenuInfo menu : AppMetadataCache.getAppMenusInfoByAppId(appNum)) {
            if (entityNumber != null && entityNumber.equals(menu.getFormId())) {
                return menu.getId();
            }
        }
        return null;
    }

    /**
     * 菜单是否按组织隔离：菜单参数IsolationOrg，默认隔离
     */
    public static boolean getIsolationOrg(String appNum, String menuId) {
        AppMenuInfo menu = AppMetadataCache.getAppMenuInfo(appNum, menuId);
        // A missing menu or blank params means isolated, and so does a missing IsolationOrg. Any
        // value other than the text true (in any letter case) turns isolation off.
        if (menu == null || StringUtils.isBlank(menu.getParams())) {
            return true;
        }
        Object isolation = JSON.parseObject(menu.getParams()).get("IsolationOrg");
        return isolation == null || Boolean.parseBoolean(isolation.toString());
    }

    /**
     * 清除应用(为空时为首页)的分享方案缓存
     */
    public static void removeShareIdsCache(String appId) {
        // The cache key is portal_shareschemeids_ plus the app ID, or plus main for an empty or
        // null ID. The entry is only removed here, not rebuilt.
        CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("customRegion")
                .remove("portal_shareschemeids_" + (StringUtils.isEmpty(appId) ? "main" : appId));
    }

    /**
     * 主页面(工作台)的表单编码，无主页面时为空串
     */
    public static String getMainViewFormId(IFormView view) {
        IFormView mainView = view.getMainView();
        // Returns an empty string when the view has no main view.
        return mainView == null ? "" : mainView.getFormShowParameter().getFormId();
    }

    /**
     * 记录当前页面可显示的菜单
     */
    public static void setCurShowableMenuList(IPageCache pageCache, List<String> menuIds) {
        // Stored as a JSON array string under curShowableMenuList in the given page cache.
        pageCache.put("curShowableMenuList", JSON.toJSONString(menuIds));
    }

    /**
     * 卡片容器当前的布局
     */
    public static String getNewLayout(IFormView view, String gridContainerKey) {
        // Returns the same value as getNewLayoutInMainpageCache for this view.
        return getNewLayoutInMainpageCache(view);
    }
}
