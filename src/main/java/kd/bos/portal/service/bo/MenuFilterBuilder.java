/*
 * Collects, for one user, the menu ids a portal should hide: product black lists, menus the user
 * has no permission for, globally hidden menus, per-app hidden menus, and help or gated-launch
 * menus. Single-app lookups cache their answers in fields or per-app maps, so one instance can
 * serve repeated calls for the same user. The batch methods take a set of app ids and return fresh
 * maps keyed by app id.
 */
package kd.bos.portal.service.bo;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.common.BaseAppParameterServiceHelper;
import kd.bos.dc.mc.LoginMCService;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.portal.pluginnew.CardUtils;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.portal.InitailVersionServiceHelper;

public class MenuFilterBuilder {

    private static Log logger = LogFactory.getLog(MenuFilterBuilder.class);

    private Long userId;

    /**
     * Null until isAdmin first runs, then holds that answer for the life of this instance.
     */
    private Boolean isAdmin;

    private List<String> hideMenuIds;

    /**
     * Per-app cache filled by getBlackMenuIds; noPermMenuIdMap below works the same way for
     * permission lookups.
     */
    private Map<String, List<String>> blackMenuIdMap = new HashMap<>();

    private Map<String, List<String>> noPermMenuIdMap = new HashMap<>();

    private Boolean isGray;

    private Boolean hideHelpMenu;

    public MenuFilterBuilder(Long userId) {
        this.userId = userId;
    }

    public Long getUserId() {
        return userId;
    }

    public boolean isAdmin() {
        if (isAdmin == null) {
            isAdmin = PermissionServiceHelper.isAdminUser(userId);
        }
        return isAdmin;
    }

    public List<String> getHideMenuIds() {
        if (hideMenuIds == null) {
            hideMenuIds = CardUtils.getHideMenus();
        }
        return hideMenuIds;
    }

    public List<String> getBlackMenuIds(String appId) {
        List<String> blackMenuIds = blackMenuIdMap.get(appId);
        // Tests the key rather than the value, so an app whose lookup returned null is stored and
        // not queried again.
        if (!blackMenuIdMap.containsKey(appId)) {
            blackMenuIds = CardUtils.getProductBlackMenus(appId);
            blackMenuIdMap.put(appId, blackMenuIds);
        }
        return blackMenuIds;
    }

    public List<String> getNoPermMenuIds(String appId) {
        List<String> noPermMenuIds = noPermMenuIdMap.get(appId);
        if (!noPermMenuIdMap.containsKey(appId)) {
            noPermMenuIds = PermissionServiceHelper.getAllNoPermMenuIdsByAppId(userId, appId);
            noPermMenuIdMap.put(appId, noPermMenuIds);
        }
        return noPermMenuIds;
    }

    public boolean isGray() {
        if (isGray == null) {
            try {
                isGray = LoginMCService.create().getGrayEnvironmentInfo();
            } catch (Exception e) {
                logger.error("check grayEnv error", e);
                // On failure it answers false without storing a value, so the next call tries the
                // lookup again.
                return false;
            }
        }
        return isGray;
    }

    public boolean isHideHelpMenu() {
        if (hideHelpMenu == null) {
            Object showHelpMenu = BaseAppParameterServiceHelper.getParameterFromCache("knowledge_search");
            // Help is hidden only when the parameter exists and does not parse as true: "false"
            // hides help, "TRUE" keeps it, and a missing parameter keeps it.
            hideHelpMenu = showHelpMenu != null && !Boolean.parseBoolean(showHelpMenu.toString());
        }
        return hideHelpMenu;
    }

    /**
     * Static and uncached; returns a one-item list for the two matched app groups when their
     * condition holds, and null in every other case, which callers treat as nothing to hide.
     */
    public static List<String> getBizAppHideMenuIds(String appId) {
        // 未开启布局方案时隐藏对应菜单
        if ("18XR3MJ0W0ET".equals(appId) || "cts".equals(appId)) {
            // Boolean.parseBoolean gives false for an unset property, so the menu stays hidden
            // unless the property is set to true, in any letter case.
            boolean enableLayoutScheme = Boolean.parseBoolean(System.getProperty("layoutscheme.on"));
            if (!enableLayoutScheme) {
                List<String> hideMenuIds = new ArrayList<String>();
                hideMenuIds.add("1072471504165288960");
                return hideMenuIds;
            }
        }
        if ("18XSXYEL8//U".equals(appId) || "sys".equals(appId)) {
            boolean isNewTenant = InitailVersionServiceHelper.isInitailVersion(6);
            if (isNewTenant) {
                List<String> hideMenuIds = new ArrayList<String>();
                hideMenuIds.add("1736897837687394304");
                return hideMenuIds;
            }
        }
        return null;
    }


    /**
     * Calls CardUtils for every app on each call and neither reads nor fills blackMenuIdMap; each
     * list is copied into a set for membership tests.
     */
    public Map<String, Set<String>> getBlackMenuIdsByAppIds(Set<String> appIds) {
        Map<String, Set<String>> blackMenuIdSetMap = new HashMap<>();
        appIds.forEach(appId -> {
            List<String> productBlackMenus = CardUtils.getProductBlackMenus(appId);
            blackMenuIdSetMap.put(appId, new HashSet<>(productBlackMenus));
        });
        return blackMenuIdSetMap;
    }


    /**
     * One batch permission call covers all apps; the whole result map is written to the info log
     * as JSON.
     */
    public Map<String, Set<String>> getNoPermMenuIdsByAppIds(Set<String> appIds) {
        Map<String, Set<String>> noPermMenus = PermissionServiceHelper.getUserNoPermMenuByBatchApp(userId, appIds);
        logger.info("getNoPermMenuIdsByAppIds result:" + JSONArray.toJSONString(noPermMenus));
        return noPermMenus;
    }


    public Map<String, Set<String>> getBizAppHideMenuIdsByAppIds(Set<String> appIds) {
        Map<String, Set<String>> hideMenuMap = new HashMap<>();
        appIds.forEach(appId -> {
            List<String> bizAppHideMenuIds = getBizAppHideMenuIds(appId);
            // Apps with a null or empty hide list get no entry, so a missing key means nothing
            // extra to hide.
            if (!CollectionUtils.isEmpty(bizAppHideMenuIds)) {
                hideMenuMap.put(appId, new HashSet<>(bizAppHideMenuIds));
            }
        });
        return hideMenuMap;
    }


    public Map<String, Set<String>> getHideHelpMenuAndGrayMenu(Set<String> appIds) {
        Map<String, Set<String>> hideHelpMenuAndGrayMenuMap = new HashMap<>();
        appIds.forEach(appId -> {
            // The try sits inside the loop, so an app whose menu metadata fails to load is logged
            // and left out, while the other apps are still processed.
            try {
                List<AppMenuInfo> menusInfos = AppMetadataCache.getAppMenusInfoByAppId(appId);
                Set<String> hideHelpMenuAndGrayMenu = menusInfos.stream().filter(menuInfo -> {
                    String formId = menuInfo.getFormId();
                    // 需要隐藏帮助菜单时，过滤帮助菜单
                    if (isHideHelpMenu() && "bas_appstarted".equals(formId)) {
                        return true;
                    }
                    // 非管理员或非灰度环境时，过滤灰度菜单
                    if ("gated_launch_user".equals(formId)) {
                        if (!isAdmin()) {
                            return true;
                        }
                        if (!isGray()) {
                            return true;
                        }
                    }
                    return false;
                }).map(AppMenuInfo::getId).collect(Collectors.toSet());
                hideHelpMenuAndGrayMenuMap.put(appId, hideHelpMenuAndGrayMenu);
            } catch (Exception e) {
                logger.error("getHideHelpMenuAndGrayMenu error", e);
            }
        });
        return hideHelpMenuAndGrayMenuMap;
    }


    /**
     * Both app keys map to the same set instance, so a change made through one key shows up under
     * the other.
     */
    public Map<String, Set<String>> getHideMenuMap() {
        Map<String, Set<String>> hideMenuMap = new HashMap<>();
        Set<String> data = new HashSet<>(CardUtils.getHideMenus());
        hideMenuMap.put("83bfebc8000037ac", data);
        hideMenuMap.put("18XSXYEL8//U", data);
        return hideMenuMap;
    }


}
