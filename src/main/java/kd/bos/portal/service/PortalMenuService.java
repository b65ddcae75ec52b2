/*
 * Serves a user's portal menus: favourite menus kept in portal_usermarkedmenu, recently opened
 * menus in bos_portal_current_menu, recently opened apps in bos_portal_current_app, a workbench
 * menu tree per app, and a keyword search over apps and menus. The read paths share one filtering
 * step: per-app sets of menu ids to hide are gathered from MenuFilterBuilder sources and from
 * extension plugins, merged into one map keyed by app id, and used to drop entries. An app's menus
 * come from AppMetadataCache and may be merged with analysis menus fetched by reflection and kept
 * in the page cache given to the constructor. The write paths skip duplicates before saving and
 * trim history: menu history above 100 rows is cut to the newest 12, and the recent-app list is
 * capped at 7.
 */
package kd.bos.portal.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.IPageCache;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.service.bo.MenuFilterBuilder;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.JSONUtils;

import org.apache.commons.lang.reflect.MethodUtils;
import org.apache.commons.lang3.StringUtils;

public class PortalMenuService {

    private static Log logger = LogFactory.getLog(PortalMenuService.class);

    /**
     * Optional; with the no-argument constructor it stays null, so getQingMenuArray neither reads
     * nor stores cached analysis menus and fetches them on every call.
     */
    private IPageCache pageCache;

    public PortalMenuService(IPageCache pageCache) {
        this.pageCache = pageCache;
    }

    public PortalMenuService() {
    }

    /**
     * Returns the menu ids of all the user's favourites in the order set by getUserMarkedAppMenus.
     * addMarkMenu uses it to skip duplicates, and getCurrentUseMenuData uses it to set isFavorite.
     */
    private List<String> getUserMarkedMenus(Long userId) {
        DynamicObjectCollection userMarkedMenus = getUserMarkedAppMenus(userId);
        if (userMarkedMenus.size() == 0) {
            return Collections.emptyList();
        }
        return userMarkedMenus.stream()
                .map(userMarkedMenuInfo -> userMarkedMenuInfo.getString("menu"))
                .collect(Collectors.toList());
    }

    /**
     * Ordered by createtime, then by id to break ties, so favourites come back in the order they
     * were added. An empty or missing result becomes a new empty collection, so callers can call
     * size() and stream() without a null check.
     */
    private DynamicObjectCollection getUserMarkedAppMenus(Long userId) {
        QFilter userFilter = new QFilter("user", "=", userId);
        DynamicObjectCollection userMarkedMenus = QueryServiceHelper.query("portal_usermarkedmenu",
                "bizapp, menu", new QFilter[] { userFilter }, "createtime asc,id asc");
        if (CollectionUtils.isEmpty(userMarkedMenus)) {
            return new DynamicObjectCollection();
        }
        return userMarkedMenus;
    }

    /**
     * Builds one map per favourite with keys id, appId, cloudId and name. It looks up all menu
     * names in one batch and maps all app numbers to their id and cloud id in one batch, then
     * keeps only favourites whose app id is in hasPermAppIds and whose menu is not hidden. Returns
     * an empty list when hasPermAppIds is empty or the user has no favourites.
     */
    public List<Map<String, Object>> getFavoriteDatas(Long userId, List<String> hasPermAppIds) {
        List<Map<String, Object>> favoriteDatas = new ArrayList<>();
        if (CollectionUtils.isEmpty(hasPermAppIds)) {
            return favoriteDatas;
        }
        DynamicObjectCollection markedMenus = getUserMarkedAppMenus(userId);
        if (markedMenus.size() == 0) {
            return favoriteDatas;
        }
        List<String> menuIds = markedMenus.stream()
                .map(userMarkedMenuInfo -> userMarkedMenuInfo.getString("menu")).collect(Collectors.toList());
        Map<String, String> menuNameMap = this.getMenuName(menuIds);
        Set<String> appNums = markedMenus.stream()
                .map(userMarkedMenuInfo -> userMarkedMenuInfo.getString("bizapp")).collect(Collectors.toSet());
        Map<String, String[]> appMap = this.getAppCloudId(appNums);
        // Turns the app numbers into app ids (index 0 of each array) and keeps only those in
        // hasPermAppIds; this set drives both the hide-menu lookup and the final filter.
        Set<String> appIds = appMap.values().stream().map(array -> array[0])
                .filter(hasPermAppIds::contains).collect(Collectors.toSet());
        // 错误的菜单id list
        List<String> errorMenuIdList = new ArrayList<>(0);
        for (DynamicObject markMenu : markedMenus) {
            String appNum = markMenu.getString("bizapp");
            String menuId = markMenu.getString("menu");
            // Records with no app number or menu id are skipped, but their rows are not deleted.
            if (StringUtils.isBlank(appNum) || StringUtils.isBlank(menuId)) {
                continue;
            }
            try {
                // An app number with no row in T_META_APPRUNTIME gives a null array here, and
                // indexing it throws. The catch then logs it and records the menu id, so the
                // favourite is deleted further down.
                String[] appcloud = appMap.get(appNum);
                String menuName = menuNameMap.get(menuId);
                // A menu with no name in the current locale (the left join returns a null fname)
                // is only skipped; unlike failing entries, it is not deleted.
                if (StringUtils.isBlank(menuName)) {
                    continue;
                }
                Map<String, Object> menuMap = new HashMap<>();
                menuMap.put("id", menuId);
                menuMap.put("appId", appcloud[0]);
                menuMap.put("cloudId", appcloud[1]);
                menuMap.put("name", menuName);
                favoriteDatas.add(menuMap);
            } catch (Exception e) {
                logger.error("getAppMenuInfo error", e);
                errorMenuIdList.add(menuId);
            }
        }
        // 异常菜单去除收藏
        if (!errorMenuIdList.isEmpty()) {
            logger.info(
                    String.format("entityName:%s, userId:%s, menuId:%s", "portal_usermarkedmenu", userId, String.join(",", errorMenuIdList)));
            // Deletes only this user's records for the failed menu ids, so the next call no longer
            // meets them.
            deleteMarkMenus(userId, errorMenuIdList);
        }
        // 去除没有权限的菜单
        Map<String, Set<String>> userNoPermMenus = getHideMenuByAppIdsWithoutPerm(userId, appIds);
        // Keeps an entry only if its app is permitted and its menu is not in that app's hide set.
        // For example, with appIds {A} and hide map {A: [m2]}: (A, m1) is kept, (A, m2) is
        // dropped, and (B, m3) is dropped.
        favoriteDatas = favoriteDatas.stream().filter(menuMap -> {
            String appId = menuMap.get("appId").toString();
            if (!appIds.contains(appId)) {
                return false;
            }
            String menuId = menuMap.get("id").toString();
            Set<String> noPermMenus = userNoPermMenus.get(appId);
            if (noPermMenus == null || !noPermMenus.contains(menuId)) {
                return true;
            }
            return false;
        }).collect(Collectors.toList());
        return favoriteDatas;
    }

    /**
     * Returns a map from menu id to name in the current language. An empty id list returns an
     * empty map without a query.
     */
    private Map<String, String> getMenuName(List<String> menuIds) {
        Map<String, String> menuMap = new HashMap<>(16);
        if (menuIds.isEmpty()) {
            return menuMap;
        }
        // Builds one placeholder per id. With three ids the clause is "in (?,?,?)" and the
        // parameters are [locale, id1, id2, id3]; the locale comes first because its placeholder
        // appears first in the join condition.
        String sql = String.format(
                "select menu.fid as fid ,menul.fname as fname from T_META_MENURUNTIME menu " + "left join T_META_MENURUNTIME_L menul "
                        + "on menu.fid = menul.fid and menul.flocaleid = ? " + "where menu.fid in (%s)",
                String.join(",", Collections.nCopies(menuIds.size(), "?")));
        List<Object> params = new ArrayList<>(menuIds.size() + 1);
        params.add(Lang.get().toString());
        params.addAll(menuIds);
        DataSet dataSet = DB.queryDataSet("query_menuname", DBRoute.meta, sql, params.toArray());
        try {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                String menuId = row.getString("fid");
                String menuName = row.getString("fname");
                menuMap.put(menuId, menuName);
            }
        } finally {
            // Closing in finally releases the DataSet even when reading a row fails.
            dataSet.close();
        }
        return menuMap;
    }

    /**
     * Maps each app number (fappid) to a two-element array: [0] is the runtime id (fid) and [1] is
     * the cloud id. getFavoriteDatas depends on this order. Numbers with no row are simply absent
     * from the map.
     */
    private Map<String, String[]> getAppCloudId(Set<String> appNums) {
        Map<String, String[]> appCloudMap = new HashMap<>(16);
        if (appNums.isEmpty()) {
            return appCloudMap;
        }
        String sql = String
                .format("select fid, fappid, fcloudid from T_META_APPRUNTIME where fappid in" + " (%s)",
                        String.join(",", Collections.nCopies(appNums.size(), "?")));
        // The set's iteration order matches the placeholder count; the order itself does not
        // matter inside an IN list.
        DataSet dataSet = DB.queryDataSet("query_appid_cloudid", DBRoute.meta, sql, appNums.toArray());
        try {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                String appId = row.getString("fid");
                String appNum = row.getString("fappid");
                String cloudId = row.getString("fcloudid");
                appCloudMap.put(appNum, new String[] { appId, cloudId });
            }
        } finally {
            dataSet.close();
        }
        return appCloudMap;
    }

    /**
     * 查询用户该应用下的所有菜单收藏
     */
    private List<String> getUserMarkedMenusByApp(Long userId, String appNum) {
        // Filters by the app number stored in bizapp, which is the value addMarkMenu writes. Only
        // the menu field is loaded, because callers need only the ids.
        QFilter userFilter = new QFilter("user", "=", userId);
        QFilter appFilter = new QFilter("bizapp", "=", appNum);
        DynamicObject[] userMarkedMenus = BusinessDataServiceHelper.load("portal_usermarkedmenu", "menu",
                new QFilter[] { userFilter, appFilter });
        if (userMarkedMenus == null || userMarkedMenus.length == 0) {
            return Collections.emptyList();
        }
        return Stream.of(userMarkedMenus).map(userMarkedMenuInfo -> userMarkedMenuInfo.getString("menu"))
                .collect(Collectors.toList());
    }

    /**
     * 保存用户收藏信息
     */
    public void addMarkMenu(Long userId, String menuId, String appId) {
        // The duplicate check covers the user's favourites in all apps, so a given menu id is
        // saved at most once per user, whatever appId is passed.
        List<String> markMenus = getUserMarkedMenus(userId);
        if (markMenus.contains(menuId)) {
            return;
        }
        // The record stores the app number rather than the id. An id the metadata cache cannot
        // resolve is logged and nothing is saved.
        String appNum = AppMetadataCache.getAppNumberById(appId);
        if (StringUtils.isBlank(appNum)) {
            logger.info("appId no exist:" + appId);
            return;
        }
        DynamicObject objForSave = BusinessDataServiceHelper.newDynamicObject("portal_usermarkedmenu");
        objForSave.set("user", userId);
        objForSave.set("bizapp", appNum);
        objForSave.set("menu", menuId);
        // createtime sets the order in which favourites are returned by getUserMarkedAppMenus.
        objForSave.set("createtime", TimeServiceHelper.now());
        SaveServiceHelper.save(new DynamicObject[] { objForSave });
    }

    /**
     * 删除用户收藏
     */
    public void deleteMarkMenu(Long userId, String menuId) {
        // Deletes every record of the user with this menu id, whatever the app.
        DeleteServiceHelper.delete("portal_usermarkedmenu",
                new QFilter[] { new QFilter("user", "=", userId), new QFilter("menu", "=", menuId) });
    }

    /**
     * 删除用户菜单收藏记录
     */
    public void deleteMarkMenus(Long userId, List<String> menuIds) {
        // Removes all records of the user whose menu is in the list; getFavoriteDatas calls it to
        // drop favourites whose data failed to load.
        DeleteServiceHelper.delete("portal_usermarkedmenu",
                new QFilter[] { new QFilter("user", "=", userId), new QFilter("menu", "in", menuIds) });
    }

    /**
     * 工作台菜单过滤 返回过滤掉没有权限的菜单
     *
     * @return 所有菜单信息 包括header menuitem
     */
    public List<Map<String, Object>> getFilterMenuData(Long userId, String appId) {
        // 获取用户有权限访问的菜单
        List<AppMenuInfo> menusInfos = getHasPermMenuByAppId(userId, appId, true);
        if (menusInfos == null) {
            return null;
        }
        AppInfo appInfo = null;
        try {
            // If app metadata cannot be loaded, the error is logged and null is returned instead
            // of an empty tree.
            appInfo = AppMetadataCache.getAppInfo(appId);
        } catch (Exception e) {
            logger.error("getFilterMenuData getAppInfo error", e);
            return null;
        }
        // 所有收藏的菜单数据
        List<String> markMenuIds = getUserMarkedMenusByApp(userId, appInfo.getAppId());
        // 所有菜单
        Map<String, List<AppMenuInfo>> menuMap = menusInfos.stream().collect(Collectors.groupingBy(AppMenuInfo::getParentId));
        List<Map<String, Object>> resultData = new ArrayList<>(10);
        // The recursion fills resultData in place; the list it returns at the root is not needed
        // here.
        recursiveMenu(appInfo, appId, menuMap, markMenuIds, resultData);
        return resultData;
    }

    /**
     * 合并轻分析菜单
     */
    private void processQingAppMenuInfos(List<AppMenuInfo> menusInfos, String appId) {
        // When there are no analysis menus (null or empty, including on any error inside
        // getQingMenuArray), the list is left as it is.
        List<AppMenuInfo> qingMenuInfos = getQingMenuArray(appId);
        if (CollectionUtils.isEmpty(qingMenuInfos)) {
            return;
        }
        // 帮助菜单排在轻分析菜单之后
        List<AppMenuInfo> helpMenuInfos = menusInfos.stream().filter(menu -> menu.getId().endsWith("#hpce")).collect(Collectors.toList());
        // Menus whose id ends in "#hpce" are taken out and put back after the analysis menus, so
        // the order becomes regular menus, then analysis menus, then help menus. This changes the
        // list passed in.
        menusInfos.removeAll(helpMenuInfos);
        menusInfos.addAll(qingMenuInfos);
        if (CollectionUtils.isNotEmpty(helpMenuInfos)) {
            menusInfos.addAll(helpMenuInfos);
        }
    }

    /**
     * Returns null for a blank appId or on any exception, for example when the analysis class
     * cannot be loaded, so callers treat it as "no analysis menus". The cache key uses the app's
     * primary id from AppInfo, not the appId argument.
     */
    public List<AppMenuInfo> getQingMenuArray(String appId) {
        logger.info("getQingMenuArray, appid = " + appId);
        if (StringUtils.isBlank(appId)) {
            return null;
        }
        try {
            AppInfo appInfo = AppMetadataCache.getAppInfo(appId);
            String appPkId = appInfo.getId();
            String result = "";
            if (this.pageCache != null) {
                result = pageCache.get(this.getQingMenuPageCacheKey(appPkId));
            }
            List<AppMenuInfo> qingMenus = null;
            String qingAppMenuUtil = "kd.bos.qing.plugin.appmenu.PublishedAppMenuUtil";
            // A blank result covers both "no page cache" and "cache miss". In either case the
            // static method getPublishedAppQingMenuList is called by reflection, and its result is
            // serialized as JSON and stored when a cache exists.
            if (StringUtils.isBlank(result)) {
                Class<?> qingAppMenuUtil1 = Class.forName(qingAppMenuUtil);
                qingMenus = (List<AppMenuInfo>) MethodUtils.invokeStaticMethod(qingAppMenuUtil1, "getPublishedAppQingMenuList", appPkId);
                result = JSONUtils.toString(qingMenus);
                logger.info("getQingMenuArray--getAppQingMenu：" + result);
                if (this.pageCache != null) {
                    this.pageCache.put(this.getQingMenuPageCacheKey(appPkId), result);
                }
            } else {
                // On a cache hit, fastjson parses the stored JSON back into AppMenuInfo objects,
                // so every call after the first on the same page skips the reflective call.
                qingMenus = JSONObject.parseArray(result, AppMenuInfo.class);
            }
            return qingMenus;
        } catch (Exception e) {
            logger.error("getQingMenuArray--error", e);
            return null;
        }
    }

    /**
     * One cache entry per app primary id, so different apps on the same page do not overwrite each
     * other.
     */
    private String getQingMenuPageCacheKey(String appId) {
        return "qingmenus_" + appId;
    }

    /**
     * getFilterMenuData递归方法
     */
    private List<Map<String, Object>> recursiveMenu(AppInfo appInfo, String parentId, Map<String, List<AppMenuInfo>> menuMap,
                                                    List<String> markMenuIds, List<Map<String, Object>> resultData) {
        // Returns the flattened child entries of parentId, or null when it has no children, which
        // the caller treats as a leaf. Top-level entries are added to resultData as a side effect.
        List<AppMenuInfo> menuList = menuMap.get(parentId);
        if (CollectionUtils.isEmpty(menuList)) {
            return null;
        }
        // Stays true only while every menu handled at this level is a top-level menu with no real
        // children; only then is the whole result collapsed into one node.
        boolean isOnlyFirstLevelMenu = true;
        String appId = appInfo.getId();
        List<Map<String, Object>> secondMenuItems = new ArrayList<>();
        for (AppMenuInfo menuInfo : menuList) {
            if (menuInfo == null) {
                continue;
            }
            String menuId = menuInfo.getId();
            LocaleString localName = menuInfo.getName();
            if (localName == null) {
                continue;
            }
            String menuName = localName.getLocaleValue();
            // Each top-level menu gets a fresh children list, attached to its entry before it is
            // filled. Child entries and leaves added below go into that list.
            if (appId.equals(parentId)) {
                // 一级菜单
                secondMenuItems = new ArrayList<>();
                // 一级菜单数据
                Map<String, Object> menuData = new HashMap<>();
                menuData.put("appId", appId);
                menuData.put("cloudId", appInfo.getCloudId());
                menuData.put("menuId", menuId);
                menuData.put("name", menuName);
                menuData.put("children", secondMenuItems);
                menuData.put("isFavorite", markMenuIds.contains(menuId));
                // 添加数据
                resultData.add(menuData);
            }
            // 递归
            List<Map<String, Object>> childList = recursiveMenu(appInfo, menuId, menuMap, markMenuIds, resultData);
            // 无下级菜单
            if (CollectionUtils.isEmpty(childList)) {
                // 末级菜单数据
                Map<String, Object> menuData = new HashMap<>();
                // A menu with no children becomes a leaf entry without a "children" key. For a
                // top-level menu this leaf goes into its own children list, so a childless
                // top-level menu X ends up with children [X].
                menuData.put("appId", appId);
                menuData.put("cloudId", appInfo.getCloudId());
                menuData.put("menuId", menuId);
                menuData.put("name", menuName);
                menuData.put("isFavorite", markMenuIds.contains(menuId));
                // 添加二级菜单
                secondMenuItems.add(menuData);
            } else {
                // 有三级以上菜单需要添加到二级菜单
                secondMenuItems.addAll(childList);
            }
            // 如果存在二级菜单,就不是一级菜单模式
            boolean isFirstLevelMenu = (secondMenuItems.size() == 0 || (secondMenuItems.size() == 1 && secondMenuItems.get(0).get("menuId").equals(menuId)));
            // Below the top level, parentId never equals the app id, so any menu handled there
            // clears the flag. A top-level menu with real children clears it as well.
            if (isOnlyFirstLevelMenu && (!(appId.equals(parentId) && isFirstLevelMenu))) {
                isOnlyFirstLevelMenu = false;
            }
        }
        // 一级菜单模式
        if (isOnlyFirstLevelMenu) {
            // Every top-level menu handled here is childless, so the tree is rewritten into a
            // single app-level node.
            transFirstLevelMenuData(resultData, appInfo);
        }
        // Descendants at the third level and below are added straight into the second-level list,
        // so only leaf menus appear there and intermediate menus are left out.
        return secondMenuItems;
    }

    /**
     * Collects each top-level entry's children into one list under a single node named after the
     * app, then replaces resultData's contents. For example, childless top-level A and B become
     * [{name: app, children: [A, B]}].
     */
    private void transFirstLevelMenuData(List<Map<String, Object>> resultData, AppInfo appInfo) {
        List<Map<String, Object>> menuItems = new ArrayList<>();
        resultData.forEach(menuData -> {
            menuItems.addAll((List<Map<String, Object>>) menuData.get("children"));
        });
        Map<String, Object> menuData = new HashMap<>();
        menuData.put("appId", appInfo.getId());
        menuData.put("cloudId", appInfo.getCloudId());
        menuData.put("name", appInfo.getName().getLocaleValue());
        menuData.put("children", menuItems);
        resultData.clear();
        resultData.add(menuData);
    }

    /**
     * 获取用户访问菜单 已过滤菜单
     */
    public boolean menuFilter(AppMenuInfo menuInfo, MenuFilterBuilder builder, String appId) {
        // Returns false to hide the menu. It checks the app blacklist (the menu or its direct
        // parent), then the hidden list (the menu or its parent), then the no-permission list (the
        // menu only), then the help form, then the gray-launch form. A null list skips that check.
        String formId = menuInfo.getFormId();
        String menuId = menuInfo.getId();
        String parentId = menuInfo.getParentId();
        // 应用黑名单菜单
        List<String> blackMenuIds = builder.getBlackMenuIds(appId);
        boolean hideMenu = false;
        if (blackMenuIds != null) {
            // Because of the parent check, direct children of a blacklisted menu are hidden too,
            // but not grandchildren.
            hideMenu = blackMenuIds.contains(menuId) || blackMenuIds.contains(parentId);
        }
        // 隐藏菜单
        List<String> hideMenuIdList = builder.getHideMenuIds();
        if (!hideMenu && hideMenuIdList != null) {
            hideMenu = hideMenuIdList.contains(menuId) || hideMenuIdList.contains(parentId);
        }
        // 没有权限的菜单
        List<String> noPermMenuIds = builder.getNoPermMenuIds(appId);
        if (!hideMenu && noPermMenuIds != null && noPermMenuIds.size() > 0) {
            // The no-permission check looks at the menu id only, not its parent, unlike the two
            // lists above.
            hideMenu = noPermMenuIds.contains(menuId);
        }
        if (hideMenu) {
            return false;
        }
        // 检验隐藏应用帮助
        boolean isHideHelpMenu = builder.isHideHelpMenu();
        // The bas_appstarted form is hidden only when the builder reports that help should be
        // hidden.
        if (isHideHelpMenu && "bas_appstarted".equals(formId)) {
            return false;
        }
        // 检验灰度用户菜单
        if ("gated_launch_user".equals(formId)) {
            // Menus for the gated_launch_user form are shown only when the user is an admin and
            // gray is also true; either one failing hides the menu.
            if (!builder.isAdmin()) {
                return false;
            }
            if (!builder.isGray()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 检索菜单、应用
     */
    public Map<String, Object> getSearchResult(String content, Map<String, String> appNumAndIdMap) {
        // Returns keyword, data and totalCount. A blank keyword or a null app map returns an empty
        // map, with no keyword. When the search finds neither apps nor menus, data is an empty map
        // and totalCount is left out.
        Map<String, Object> resultData = new HashMap<>();
        if (StringUtils.isBlank(content) || appNumAndIdMap == null) {
            return resultData;
        }
        content = content.trim();
        Map<String, Object> dataMap = new HashMap<>();
        resultData.put("keyword", content);
        // The search result is read as a map with "apps" and "menus" lists of raw maps.
        Map jsonObject = (Map) BizAppServiceHelp.searchAppAndMenu(content);
        List<Map> appList = (List<Map>) jsonObject.get("apps");
        List<Map> menuList = (List<Map>) jsonObject.get("menus");
        if (CollectionUtils.isEmpty(appList) && CollectionUtils.isEmpty(menuList)) {
            resultData.put("data", dataMap);
            return resultData;
        }
        // 去除没有权限的应用
        Set<String> hasPermAppNums = appNumAndIdMap.keySet();
        // 过滤应用结果
        List<Map> appReusltList = getFilterAppList(content, appList, hasPermAppNums);
        // 过滤菜单结果
        List<Map<String, Object>> menuChilds = getFilterMenuList(content, menuList, appNumAndIdMap);
        // Each list is capped at 100 by its helper, so totalCount is at most 200. A list is added
        // to data only when it is not empty.
        int menuSize = menuChilds.size();
        if (menuSize > 0) {
            dataMap.put("menuItemList", menuChilds);
        }
        int appSize = appReusltList.size();
        if (appSize > 0) {
            dataMap.put("appItemList", appReusltList);
        }
        long count = appSize + menuSize;
        resultData.put("data", dataMap);
        resultData.put("totalCount", count);
        return resultData;
    }

    /**
     * 过滤检索应用数据
     */
    private List<Map> getFilterAppList(String content, List<Map> appList, Set<String> hasPermAppNums) {
        // Keeps apps whose number is in the permitted set, reshapes them to appId, appName,
        // cloudId and cloudName, and lists exact name matches first, then the rest. Both groups
        // keep the search order. For example, keyword "Sales" with results [Sales Report, Sales]
        // gives [Sales, Sales Report].
        List<Map> appReusltList = new LinkedList<>();
        if (CollectionUtils.isNotEmpty(appList)) {
            // 保证返回给前端的应用有权限
            appList = appList.stream().filter(appDataMap -> hasPermAppNums.contains(appDataMap.get("number").toString())).map(appDataMap -> {
                Map<String, Object> map = new HashMap<>();
                map.put("appId", appDataMap.get("id"));
                map.put("appName", appDataMap.get("name"));
                map.put("cloudId", appDataMap.get("cloudId"));
                map.put("cloudName", appDataMap.get("cloudName"));
                return map;
            }).collect(Collectors.toList());
            appReusltList.addAll(appList.stream().filter(appDataMap -> content.equals(appDataMap.get("appName")))
                    .collect(Collectors.toList()));
            // 再加上匹配内容不一致的
            appReusltList.addAll(appList.stream().filter(appDataMap -> !content.equals(appDataMap.get("appName")))
                    .collect(Collectors.toList()));
            // 合并结果最多100条
            if (appReusltList.size() > 100) {
                // Cut to 100 after the merge, so exact matches, which come first, are the last to
                // be dropped.
                appReusltList = appReusltList.subList(0, 100);
            }
        }
        return appReusltList;
    }

    /**
     * 过滤检索菜单数据
     *
     * @param content 关键字
     */
    private List<Map<String, Object>> getFilterMenuList(String content, List<Map> menuList, Map<String, String> appNumAndIdMap) {
        // 菜单集合
        List<Map<String, Object>> menuChilds = new ArrayList<>();
        // An empty menu list gives an empty list. The user comes from the request context, not
        // from a parameter.
        if (CollectionUtils.isNotEmpty(menuList)) {
            logger.info("getSearchResult--menu--size:" + menuList.size());
            Long userId = RequestContext.get().getCurrUserId();
            // 完全匹配
            Map<String, List<Map>> exactMenuAppIdGroup = menuList.stream().filter(menuDataMap -> content.equals(menuDataMap.get("name")))
                    .collect(Collectors.groupingBy(menu -> (String) menu.get("appId")));
            // 其他匹配,需要判空
            Map<String, List<Map>> menuAppIdGroup = menuList.stream().filter(menuDataMap -> {
                // The two groups do not overlap: the exact group takes names equal to the keyword,
                // and this group takes every other non-blank name. Each search result's "appId"
                // field is used as the group key and is looked up among the app numbers in
                // appNumAndIdMap.
                Object name = menuDataMap.get("name");
                return name != null && StringUtils.isNotBlank(name.toString()) && !content.equals(name);
            }).collect(Collectors.groupingBy(menu -> (String) menu.get("appId")));
            // App numbers from both groups are collected so the hide sets for all apps are fetched
            // in one call.
            Set<String> searchAppNums = new HashSet<>();
            searchAppNums.addAll(exactMenuAppIdGroup.keySet());
            searchAppNums.addAll(menuAppIdGroup.keySet());
            // 提取appId
            Set<String> appIds = searchAppNums.stream().map(appNumAndIdMap::get).collect(Collectors.toSet());
            // Exact matches are appended before the others, so they come first and fill the
            // 100-entry cap first.
            Set<String> hasPermAppNums = appNumAndIdMap.keySet();
            // 获取无权限、黑名单、隐藏菜单
            Map<String, Set<String>> userNoPermMenus = getNoPermMenuByAppIds(userId, appIds);
            // 过滤完全匹配菜单
            filterPermAppInfo(exactMenuAppIdGroup, hasPermAppNums, menuChilds, appNumAndIdMap, userNoPermMenus);
            // 过滤其他菜单
            filterPermAppInfo(menuAppIdGroup, hasPermAppNums, menuChilds, appNumAndIdMap, userNoPermMenus);
        }
        return menuChilds;
    }

    /**
     * Appends into the shared menuChilds list. Apps are visited in map iteration order; apps not
     * in the permitted set are skipped, and within an app, menus with no id or in that app's hide
     * set are skipped.
     */
    private void filterPermAppInfo(Map<String, List<Map>> menuAppIdGroup, Set<String> hasPermAppNums, List<Map<String, Object>> menuChilds,
                                   Map<String, String> appNumAndIdMap, Map<String, Set<String>> userNoPermMenus) {
        logger.info("MainPagePlugin--menugroup--size:" + menuAppIdGroup.size());
        menuAppIdGroup.forEach((appNum, menuMap) -> {
            // A return inside forEach only skips this app; the loop goes on but adds nothing once
            // the list holds 100 entries.
            if (menuChilds.size() >= 100) {
                return;
            }
            // 过滤菜单对应的应用是否有权限
            if (hasPermAppNums.contains(appNum)) {
                String appId = appNumAndIdMap.get(appNum);
                Set<String> noPermMenus = userNoPermMenus.get(appId);
                // 过滤有权限的应用菜单
                menuMap.forEach(map -> {
                    // Checked before each add, so the list never exceeds 100 entries, even across
                    // the two calls for exact and other matches.
                    if (menuChilds.size() >= 100) {
                        return;
                    }
                    // Entries without an id cannot be opened, so they are dropped.
                    Object menuId = map.get("id");
                    if (menuId != null) {
                        if (!CollectionUtils.isEmpty(noPermMenus) && noPermMenus.contains(menuId.toString())) {
                            return;
                        }
                    } else {
                        return;
                    }
                    Map<String, Object> menuChildMap = new HashMap<>();
                    menuChildMap.put("menuId", menuId);
                    menuChildMap.put("menuName", map.get("name"));
                    menuChildMap.put("appId", appId);
                    menuChildMap.put("appName", map.get("appName"));
                    menuChilds.add(menuChildMap);
                });
            }
        });
    }

    /**
     * 添加用户使用的菜单
     */
    public void addCurrentUseAppMenu(String appId, String menuId) {
        logger.info(String.format("addCurrentUseMenu,appId:%s, menuId:%s", appId, menuId));
        // Blank app or menu ids are logged above but never stored.
        if (StringUtils.isBlank(appId) || StringUtils.isBlank(menuId)) {
            return;
        }
        Long userId = RequestContext.get().getCurrUserId();
        // Reopening a menu already in the history only updates its modifytime, so there is one row
        // per user, app and menu.
        DynamicObject currentMenuObj = getCurrentMenuOne(userId, appId, menuId);
        if (currentMenuObj != null) {
            currentMenuObj.set("modifytime", new Date());
        } else {
            currentMenuObj = BusinessDataServiceHelper.newDynamicObject("bos_portal_current_menu");
            currentMenuObj.set("user", userId);
            currentMenuObj.set("appid", appId);
            currentMenuObj.set("menuid", menuId);
            // Trimming runs before the save, so the count does not include the row being added. A
            // user at 101 rows is cut to 12, then the new row makes 13.
            clearCurrentUseMenuOverNum(userId);
        }
        try {
            // Save failures are logged at info level and not thrown, so recording history never
            // breaks the caller.
            SaveServiceHelper.save(new DynamicObject[] { currentMenuObj });
        } catch (Exception e) {
            logger.info("addCurrentUseMenu error", e);
        }
    }

    /**
     * 获取用户使用过的应用菜单数据
     */
    private DynamicObject getCurrentMenuOne(Long userId, String appId, String menuId) {
        // Matches user, app and menu together; loadSingle returns null when no row exists, which
        // leads the caller to create one.
        QFilter userFilter = new QFilter("user", "=", userId);
        String seletPros = "appid,menuid,modifytime";
        QFilter appFilter = new QFilter("appid", "=", appId);
        QFilter menuFilter = new QFilter("menuid", "=", menuId);
        return BusinessDataServiceHelper.loadSingle("bos_portal_current_menu", seletPros,
                new QFilter[] { userFilter, appFilter, menuFilter });
    }

    /**
     * 清理用户历史使用的应用菜单
     */
    private void clearCurrentUseMenuOverNum(Long userId) {
        // When the user has more than 100 rows, it keeps the 12 with the latest modifytime and
        // deletes the others with a "not in" filter scoped to the user. Delete errors are only
        // logged.
        int count = getCurrentMenuCount(userId);
        if (count > 100) {
            DynamicObjectCollection dynamicObjects = getTopCurrentMenuByModifyTimeDesc(userId, 12);
            List<Long> ids = dynamicObjects.stream().map(dynamicObject -> dynamicObject.getLong("id")).collect(Collectors.toList());
            QFilter idFilter = new QFilter("id", "not in", ids);
            QFilter userFilter = new QFilter("user", "=", userId);
            try {
                DeleteServiceHelper.delete("bos_portal_current_menu", new QFilter[] { userFilter, idFilter });
            } catch (Exception e) {
                logger.info("deleteCurrentUseMenu error", e);
            }
        }
    }

    /**
     * 获取当前用户使用菜单数量
     */
    private int getCurrentMenuCount(Long userId) {
        int count = 0;
        // Counts this user's rows in t_bas_portal_current_menu on the base route. count(*) returns
        // one row, so count takes that value, and stays 0 if no row comes back.
        String sql = String.format("select count(*) from t_bas_portal_current_menu where fuserid = %s", userId);
        DataSet dataSet = DB.queryDataSet("query_currentmenu", DBRoute.base, sql);
        try {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                count = row.getInteger(0);
            }
        } finally {
            dataSet.close();
        }
        return count;
    }

    /**
     * 获取最近使用的应用菜单
     */
    private DynamicObjectCollection getTopCurrentMenuByModifyTimeDesc(Long userId, Integer top) {
        QFilter userFilter = new QFilter("user", "=", userId);
        String seletPros = "id,appid,menuid,modifytime";
        String orderBys = "modifytime desc";
        // The top argument limits the rows returned, newest modifytime first.
        return QueryServiceHelper.query("bos_portal_current_menu", seletPros, new QFilter[] { userFilter }, orderBys, top);
    }

    /**
     * 获取当前使用应用的菜单
     */
    private List<Map<String, String>> getCurrentUseMenu(Long userId) {
        // Takes the 12 newest entries, the same number the trimming keeps, as app id and menu id
        // pairs.
        DynamicObjectCollection dynamicObjects = getTopCurrentMenuByModifyTimeDesc(userId, 12);
        List<Map<String, String>> currentMenuDatas = dynamicObjects.stream().map(dynamicObject -> {
            Map<String, String> map = new HashMap<>();
            map.put("appId", dynamicObject.getString("appid"));
            map.put("menuId", dynamicObject.getString("menuid"));
            return map;
        }).collect(Collectors.toList());
        return currentMenuDatas;
    }

    /**
     * 获取用户使用过的应用菜单数据
     */
    public List<Map<String, Object>> getCurrentUseMenuData(Long userId, List<String> hasPermAppIds) {
        // Returns null, not an empty list, when no app is permitted or the user has no history.
        if (CollectionUtils.isEmpty(hasPermAppIds)) {
            return null;
        }
        List<Map<String, String>> currentUseMenus = getCurrentUseMenu(userId);
        if (CollectionUtils.isEmpty(currentUseMenus)) {
            return null;
        }
        // Apps found in the history, used below to fetch their hide sets.
        Set<String> appIds = currentUseMenus.stream().map(map -> map.get("appId")).collect(Collectors.toSet());
        List<String> markedMenus = getUserMarkedMenus(userId);
        List<Map<String, Object>> resultList = new ArrayList<>();
        currentUseMenus.forEach(menuMap -> {
            String menuId = menuMap.get("menuId");
            String appId = menuMap.get("appId");
            if (StringUtils.isBlank(appId) || StringUtils.isBlank(menuId)) {
                return;
            }
            try {
                // Each entry's metadata is loaded on its own. A missing menu is logged and
                // skipped, and an exception is logged and skips only that entry; unlike
                // favourites, no history row is deleted.
                AppMenuInfo menuInfo = AppMetadataCache.getAppMenuInfo(appId, menuId);
                if (menuInfo == null) {
                    logger.info("menuId no exist:" + menuId);
                    return;
                }
                Map<String, Object> resultMenuMap = new HashMap<>();
                resultMenuMap.put("appId", appId);
                resultMenuMap.put("menuId", menuId);
                resultMenuMap.put("isFavorite", markedMenus.contains(menuId));
                String menuName = menuInfo.getName().getLocaleValue();
                resultMenuMap.put("name", menuName);
                resultList.add(resultMenuMap);
            } catch (Exception e) {
                logger.error("getAppMenuInfo error", e);
            }
        });
        // 去除没有权限的菜单
        Map<String, Set<String>> userNoPermMenus = getHideMenuByAppIdsWithoutPerm(userId, appIds);
        // Same rule as the favourites filter: keep an entry only if its app is in hasPermAppIds
        // and its menu is not in that app's hide set.
        List<Map<String, Object>> filterResult = resultList.stream().filter(menuMap -> {
            String appId = menuMap.get("appId").toString();
            if (!hasPermAppIds.contains(appId)) {
                return false;
            }
            String menuId = menuMap.get("menuId").toString();
            Set<String> noPermMenus = userNoPermMenus.get(appId);
            if (noPermMenus == null || !noPermMenus.contains(menuId)) {
                return true;
            }
            return false;
        }).collect(Collectors.toList());
        return filterResult;
    }

    /**
     * 添加用户最近使用的应用
     */
    public void addCurrentUseApp(String appId) {
        logger.info("addCurrentUseApp,appId:" + appId);
        Long userId = RequestContext.get().getCurrUserId();
        QFilter userFilter = new QFilter("user", "=", userId);
        // Each user has one record, whose currentapp field holds a semicolon-separated list of app
        // ids, newest first.
        DynamicObject currentAppObj = BusinessDataServiceHelper
                .loadSingle("bos_portal_current_app", "currentapp", new QFilter[] { userFilter });
        if (currentAppObj == null) {
            currentAppObj = BusinessDataServiceHelper.newDynamicObject("bos_portal_current_app");
            currentAppObj.set("user", userId);
        }
        String currentAppStr = currentAppObj.getString("currentapp");
        String result = this.addApp(currentAppStr, appId);
        // Null from addApp means the app is already first, so nothing is saved.
        if (result == null) {
            return;
        }
        currentAppObj.set("currentapp", result);
        try {
            SaveServiceHelper.save(new DynamicObject[] { currentAppObj });
        } catch (Exception e) {
            logger.info("addCurrentUseApp error", e);
        }
    }

    /**
     * 获取用户的最近使用的(7)应用列表
     *
     * @return 无需更新时返回null
     */
    private String addApp(String currentAppStr, String appId) {
        // Moves appId to the front and caps the list at 7. For example, "a;b;c" with b becomes
        // "b;a;c"; with a it returns null; and an eighth distinct app drops the last entry.
        List<String> myCurrentAppList = new ArrayList<>();
        if (StringUtils.isNotBlank(currentAppStr)) {
            String[] currentAppArr = currentAppStr.split(";");
            if (currentAppArr.length > 0 && currentAppArr[0].equals(appId)) {
                return null;
            }
            myCurrentAppList = Stream.of(currentAppArr).collect(Collectors.toList());
            // remove takes out only the first occurrence of appId before it is put back at the
            // front.
            myCurrentAppList.remove(appId);
            myCurrentAppList.add(0, appId);

        } else {
            myCurrentAppList.add(0, appId);
        }
        if (myCurrentAppList.size() > 7) {
            myCurrentAppList = myCurrentAppList.subList(0, 7);
        }
        String result = String.join(";", myCurrentAppList);
        return result;
    }

    /**
     * 获取用户在该应用下有权限的所有菜单
     */
    public List<AppMenuInfo> getHasPermMenuByAppId(Long userId, String appId, boolean includeQingMenu) {
        // Loads all menus, analysis menus included when asked, and removes those in the app's
        // merged no-permission and hide set. An app with no menus, or whose menus failed to load,
        // gives an empty list.
        List<AppMenuInfo> allMenuInfos = getAllMenuByAppId(appId, includeQingMenu);
        Set<String> appIds = new HashSet<>();
        appIds.add(appId);
        Map<String, Set<String>> noPermMenuMap = getNoPermMenuByAppIds(userId, appIds);
        if (allMenuInfos == null || allMenuInfos.isEmpty()) {
            return new ArrayList<>();
        }
        Set<String> noPermMenuIds = noPermMenuMap.get(appId);
        return allMenuInfos.stream().filter(menusInfo -> !noPermMenuIds.contains(menusInfo.getId())).collect(Collectors.toList());
    }

    /**
     * 获取各应用下的所有菜单id
     */
    private Map<String, Set<String>> getAllMenuByAppIds(Set<String> appIds, boolean includeQingMenu) {
        // Gives every requested app an entry, with an empty set when it has no menus, so plugins
        // receive every app they are asked about.
        Map<String, Set<String>> result = new HashMap<>();
        appIds.forEach(appId -> {
            List<AppMenuInfo> allMenuByAppId = getAllMenuByAppId(appId, includeQingMenu);
            if (CollectionUtils.isNotEmpty(allMenuByAppId)) {
                Set<String> menuIds = allMenuByAppId.stream().map(AppMenuInfo::getId).collect(Collectors.toSet());
                result.put(appId, menuIds);
            } else {
                result.put(appId, new HashSet<>());
            }
        });
        return result;
    }

    /**
     * 获取该应用下的所有菜单
     */
    private List<AppMenuInfo> getAllMenuByAppId(String appId, boolean includeQingMenu) {
        // Returns null both when the cache has no menus and on any exception; callers treat both
        // as "no menus".
        try {
            List<AppMenuInfo> menusInfos = AppMetadataCache.getAppMenusInfoByAppId(appId);
            if (menusInfos == null) {
                return null;
            }
            if (includeQingMenu) {
                processQingAppMenuInfos(menusInfos, appId);
            }
            return menusInfos;
        } catch (Exception e) {
            logger.error("getAllMenuByAppId error", e);
            return null;
        }
    }

    /**
     * 只对黑名单、隐藏菜单进行处理
     */
    public Map<String, Set<String>> getHideMenuByAppIdsWithoutPerm(Long userId, Set<String> appIds) {
        // Merges blacklisted, hidden, help or gray, app-configured and plugin-hidden menus by app
        // id, without the no-permission source. Sources that return null are skipped.
        MenuFilterBuilder builder = new MenuFilterBuilder(userId);
        // appid,menuids group
        Map<String, Set<String>> blackMenuIds = builder.getBlackMenuIdsByAppIds(appIds);
        // appid,menuids group
        Map<String, Set<String>> hideMenuMap = builder.getHideMenuMap();
        // appid,menuids group
        Map<String, Set<String>> hideHelpMenuAndGrayMenu = builder.getHideHelpMenuAndGrayMenu(appIds);
        // appid,menuids group
        // 业务应用配置隐藏菜单
        Map<String, Set<String>> bizAppHideMenuIdsByAppIds = builder.getBizAppHideMenuIdsByAppIds(appIds);
        // appid,menuids group
        // 扩展接口功能菜单隐藏接口
        Map<String, Set<String>> hideMenuIdsByBizAppIds = this.getHideMenuIdsByBizAppIds(userId, appIds);
        // merge result map
        Map<String, Set<String>> resultMap = new HashMap<>();
        Stream.of(blackMenuIds, hideMenuMap, hideHelpMenuAndGrayMenu, bizAppHideMenuIdsByAppIds, hideMenuIdsByBizAppIds).filter(Objects::nonNull)
                .forEach(map -> {
                    // For an app id seen more than once, later sets are added into the first set
                    // stored for it, so that set object is changed in place.
                    map.forEach((k, v) -> resultMap.merge(k, v, (v1, v2) -> {
                        v1.addAll(v2);
                        return v1;
                    }));
                });
        return resultMap;
    }

    /**
     * 获取用户没有权限的菜单结果
     *
     * @return Map
     * key - appId
     * value - menuIds
     */
    public Map<String, Set<String>> getNoPermMenuByAppIds(Long userId, Set<String> appIds) {
        // Same merge as getHideMenuByAppIdsWithoutPerm, with the builder's no-permission menus
        // added as the first source.
        MenuFilterBuilder builder = new MenuFilterBuilder(userId);
        // appid,menuids group
        Map<String, Set<String>> noPermMenuIds = builder.getNoPermMenuIdsByAppIds(appIds);
        // appid,menuids group
        Map<String, Set<String>> blackMenuIds = builder.getBlackMenuIdsByAppIds(appIds);
        // appid,menuids group
        Map<String, Set<String>> hideMenuMap = builder.getHideMenuMap();
        // appid,menuids group
        Map<String, Set<String>> hideHelpMenuAndGrayMenu = builder.getHideHelpMenuAndGrayMenu(appIds);
        // appid,menuids group
        // 业务应用配置隐藏菜单
        Map<String, Set<String>> bizAppHideMenuIdsByAppIds = builder.getBizAppHideMenuIdsByAppIds(appIds);
        // appid,menuids group
        // 扩展接口功能菜单隐藏接口
        Map<String, Set<String>> hideMenuIdsByBizAppIds = this.getHideMenuIdsByBizAppIds(userId, appIds);
        // merge result map
        Map<String, Set<String>> resultMap = new HashMap<>();
        Stream
                .of(noPermMenuIds,
                        blackMenuIds,
                        hideMenuMap,
                        hideHelpMenuAndGrayMenu,
                        bizAppHideMenuIdsByAppIds,
                        hideMenuIdsByBizAppIds)
                .filter(Objects::nonNull)
                .forEach(map -> {
                    // Sets are combined by union. For example, {A: [m1]} and {A: [m2], B: [m3]}
                    // give {A: [m1, m2], B: [m3]}.
                    map.forEach((k, v) -> resultMap.merge(k, v, (v1, v2) -> {
                        v1.addAll(v2);
                        return v1;
                    }));
                });
        return resultMap;
    }

    /**
     * 根据扩展插件获取需要隐藏的菜单，结果与其他隐藏菜单合并
     *
     * @return Map
     * key - appId
     * value - menuIds
     */
    public Map<String, Set<String>> getHideMenuIdsByBizAppIds(Long userId, Set<String> appIds) {
        // Returns null when no plugin is registered or the lookup failed; both merge methods drop
        // null sources.
        List<IPortalAppMenuExtService> plugins = getPortalAppMenuExtService();
        if (plugins == null || plugins.isEmpty()) {
            return null;
        }
        Map<String, Set<String>> resultMap = new HashMap<>();
        // appid,menuids group
        Map<String, Set<String>> allMenuByAppIds = getAllMenuByAppIds(appIds, true);
        plugins.forEach(plugin -> {
            Map<String, Set<String>> data = plugin.getHideMenuIdsByBizAppIds(userId, allMenuByAppIds);
            // Each plugin's result is logged as JSON together with the plugin's class name.
            logger.info(String.format("plugin:%s, result:%s", plugin.getClass().getName(), JSONArray.toJSONString(data)));
            if (data != null && data.size() > 0) {
                // Results from several plugins are merged as a union per app id.
                data.forEach((k, v) -> {
                    resultMap.merge(k, v, (v1, v2) -> {
                        v1.addAll(v2);
                        return v1;
                    });
                });
            }
        });
        return resultMap;
    }

    /**
     * 获取菜单权限隐藏扩展插件
     */
    private List<IPortalAppMenuExtService> getPortalAppMenuExtService() {
        // Plugins are resolved through PluginProxy under the BOS_SVC_PORTAL_MENU_PERM extension
        // point. A failure is logged and null is returned, so hiding then relies only on the other
        // sources.
        List<IPortalAppMenuExtService> plugins = null;
        try {
            PluginProxy<IPortalAppMenuExtService> pluginProxy = PluginProxy
                    .create(null, IPortalAppMenuExtService.class, "BOS_SVC_PORTAL_MENU_PERM", null);
            plugins = pluginProxy.getPlugins();
        } catch (Exception e) {
            logger.error("getPortalSchemePermService error", e);
        }
        return plugins;
    }
}
