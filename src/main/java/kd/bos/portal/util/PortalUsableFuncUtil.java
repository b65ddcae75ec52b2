/*
 * Computes which portal applications the current user may see. The data is a two-level JSONArray:
 * each inner array holds one cloud entry, marked by an iscloud key, followed by that cloud's app
 * entries. The public entry points fetch the full catalogue and, if asked, reshape it through a
 * user or tenant scheme in getApps. They then pass it through getAppsAfterFilter, which removes
 * apps by license, disabled list, permission, user type, blacklist and deployment type, and merges
 * in gray-group apps. The filters edit the arrays in place and drop any inner array left with a
 * single element, so each stage relies on the cloud entry staying in its group.
 */
package kd.bos.portal.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.gray.AppGroupUtils;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.mservice.sysparam.SystemParamService;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.service.PermissionServiceImpl;
import kd.bos.portal.model.AppSchemeType;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.license.LicenseServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.smc.ManageServiceHelper;
import kd.bos.servicehelper.user.UserConfigServiceHelper;

/**
 * @Description 门户相关判断
 */
public class PortalUsableFuncUtil {
    /**
     * User-setting key that holds a user's personalised app layout, either as a JSON array or as
     * an XML document.
     */
    private static final String USERCONFIGKEY = "appPersonalList";
    /**
     * Setting key for the tenant-wide default layout, read with user id 0 rather than the current
     * user.
     */
    private static final String TENANTCONFIGKEY = "tenantPersonalList";
    public static final String BOS_PORTAL_PLUGIN = "bos-portal-plugin";

    /**
     * Used for timing, diagnostics and the logged JSON dumps; both constructors set it and the
     * fetch and filter paths dereference it without a null check.
     */
    private Log logger = null;
    /**
     * Optional; when null, the permission and user-type lookup failures are only absorbed silently
     * instead of being shown as tip notifications.
     */
    private IFormView view = null;

    public PortalUsableFuncUtil(Log logger) {
        this.logger = logger;
    }

    public PortalUsableFuncUtil(Log logger, IFormView view) {
        this.logger = logger;
        this.view = view;
    }

    /**
     * 获取系统所有应用信息
     *
     * @return
     */
    public JSONArray getAllAppsInSystem() {
        // The cache is only checked so the timing log line can say whether the catalogue was
        // already cached; the apps themselves always come from getAllAppInfo below.
        String portalAppInfo = MetadataDao.getAllPortalAppCache();
        String log = ResManager.loadKDString("整体缓存后耗时 :", "PortalUsableFuncUtil_0", BOS_PORTAL_PLUGIN);
        if (StringUtils.isBlank(portalAppInfo)) {
            log = ResManager.loadKDString("整体缓存前耗时 :", "PortalUsableFuncUtil_1", BOS_PORTAL_PLUGIN);
        }
        long start = System.currentTimeMillis();
        JSONArray allAppsInSystem = BizAppServiceHelp.getAllAppInfo();
        // Elapsed milliseconds are divided by 1000.0, so a 1500 ms fetch logs as 1.5 seconds.
        logger.warn(log + (System.currentTimeMillis() - start) / 1000.0 + "秒");
        return allAppsInSystem;
    }

    /**
     * @param allApps
     * @param runtime
     * @return
     * @deprecated 请使用getAppsFilters
     */
    @Deprecated
    public JSONArray getAppsAfterFilters(JSONArray allApps, boolean runtime) {
        // Maps to the user scheme, so old callers keep getting the personal layout when runtime is
        // true.
        return this.getAppsFilters(allApps, runtime, AppSchemeType.USERSCHEME);
    }

    /**
     * 获取系统所有应用，按方案处理后再按当前用户权限过滤
     *
     * @param runtime
     * @param appSchemeType
     * @return
     */
    public JSONArray getAppsFilters(boolean runtime, AppSchemeType appSchemeType) {
        // The user id comes from the request context and must parse as a long, otherwise parseLong
        // throws before any filtering happens.
        JSONArray allApps = getAllAppsInSystem();
        Long userId = Long.parseLong(RequestContext.get().getUserId());
        // Scheme reshaping only happens at runtime with a scheme given; permission filtering below
        // runs in every case.
        if (runtime && appSchemeType != null) {
            allApps = getApps(allApps, userId, appSchemeType);
        }
        // Permission filtering runs after the scheme step, so apps in a saved personal layout are
        // still removed if the user lost access to them.
        allApps = getAppsAfterFilter(allApps, userId);
        return allApps;
    }

    /**
     * 获取应用当前用户所有权限AppsFilter
     *
     * @param runtime
     * @param appSchemeType
     * @param allApps
     * @return
     */
    public JSONArray getAppsFilters(boolean runtime, AppSchemeType appSchemeType, JSONArray allApps) {
        // Same flow as the no-argument variant, but works on a catalogue the caller already
        // fetched, which saves a second getAllAppInfo call.
        Long userId = Long.parseLong(RequestContext.get().getUserId());
        if (runtime && appSchemeType != null) {
            allApps = getApps(allApps, userId, appSchemeType);
        }
        allApps = getAppsAfterFilter(allApps, userId);
        return allApps;
    }

    /**
     * @param allApps
     * @param runtime
     * @param appSchemeType
     * @return
     */
    public JSONArray getAppsFilters(JSONArray allApps, boolean runtime, AppSchemeType appSchemeType) {
        // Only reorders the arguments; the two overloads differ just in parameter order.
        return this.getAppsFilters(runtime, appSchemeType, allApps);
    }

    /**
     * 根据条件过滤获取当前用户的应用
     * 1、开启只显示购买应用时，按许可过滤应用
     * 2、过滤禁止访问的应用
     * 3、合并灰度组的应用
     * 4、根据用户权限、用户类型、应用黑名单过滤应用
     * 5、私有云隐藏运维服务
     *
     * @param allApps
     * @param userId
     * @return
     */
    public JSONArray getAppsAfterFilter(JSONArray allApps, Long userId) {
        // The full catalogue is dumped only when non-empty, while the post-license dump below is
        // always written.
        if (allApps != null && allApps.size() > 0) {
            logger.info("PortalUsableFuncUtil--allApps:" + SerializationUtils.toJsonString(allApps));
        }
        // Runs first, so the later permission and gray-group stages only see licensed apps.
        allApps = getAvailableApps(allApps);
        logger.info("PortalUsableFuncUtil--getAvailableApps:" + SerializationUtils.toJsonString(allApps));
        // 过滤禁止访问的应用
        filterByDisabledAppIds(allApps);
        // An empty or null result is replaced by an empty list, so every app not flagged
        // alluserapp is then removed by filterApp.
        List<String> userBizApps = PermissionServiceHelper.getUserBizApps(userId);
        if (userBizApps == null || userBizApps.size() == 0) {
            if (this.view != null) {
                this.view.showTipNotification(
                        ResManager.loadKDString("查询用户权限应用失败，请稍后再试...", "PortalUsableFuncUtil_4", BOS_PORTAL_PLUGIN));
            }
            userBizApps = new ArrayList<>(0);
        }
        // 过滤应用类型是否符合
        logger.info("获取有权限的应用：" + SerializationUtils.toJsonString(userBizApps));
        String userTypeInContext = RequestContext.get().getUserType();
        if (kd.bos.util.StringUtils.isEmpty(userTypeInContext)) {
            if (this.view != null) {
                this.view.showTipNotification(
                        ResManager.loadKDString("查询用户类型失败", "PortalUsableFuncUtil_5", BOS_PORTAL_PLUGIN));
            }
            userTypeInContext = "";
        }
        // A context user type of "2,,3" splits into "2", "", "3"; the empty piece is dropped in
        // the next step, giving ["2","3"].
        String[] userType = userTypeInContext.split(",");

        List<String> userTypeList = Stream.of(userType).filter(StringUtils::isNotEmpty).collect(Collectors.toList());
        // Admin users, and user id 10, get type "1" added so apps restricted to that type pass the
        // user-type check.
        if (PermissionServiceHelper.isAdminUser(userId.longValue()) || userId.equals(10L)) {
            userTypeList.add("1");
        }

        // User id 10 is forced to super-admin even if the admin lookup says otherwise.
        boolean isSuperAdmin = PermissionServiceHelper.isAdminUser(userId.longValue(), "10");
        if (userId.equals(10L)) {
            isSuperAdmin = true;

        }
        if (!CollectionUtils.isEmpty(userTypeList)) {
            logger.info("人员类型：" + SerializationUtils.toJsonString(userTypeList));
        }

        // 应用黑名单
        PermissionServiceImpl permissionService = new PermissionServiceImpl();
        // Apps in this set are removed regardless of the user's permissions or types.
        Set<String> appBlackSet = permissionService.getAppBlackSet(userId);
        if (appBlackSet != null && appBlackSet.size() > 0) {
            logger.info("全员应用黑名单：" + SerializationUtils.toJsonString(appBlackSet));
        }

        // 处理灰度组
            List<String> appGroups=AppGroupUtils.getAppGroups(userId);
            // Keyed by cloud id, then by app id. An app listed in several gray groups ends up
            // once, with the last group's entry winning.
            Map<String, Map<String, JSONObject>> cloudAppMap =new HashMap<>(20);
            for(String appGroup:appGroups) {
                String cloudAppJsonStr = BizAppServiceHelp.getAppGroupAllAppInfo(appGroup);
                JSONArray cloudAppJson = JSONArray.parseArray(cloudAppJsonStr);
                for (Object appJson : cloudAppJson) {
                    JSONObject jsob = (JSONObject) appJson;
                    String id = jsob.getString("cloudid");
                    Map<String, JSONObject> appMap = cloudAppMap.get(id);
                    if(appMap==null){
                        appMap =new HashMap<>(20);
                        cloudAppMap.put(id,appMap);
                    }
                    appMap.put(jsob.getString("id"), jsob);
                }
            }
            logger.info("PortalUsableFuncUtil--allGrayApps: " + SerializationUtils.toJsonString(cloudAppMap));
            // Each catalogue group first removes from the gray map the apps it already contains.
            // Then the remaining gray apps whose cloud matches the group's cloud entry are
            // appended to that group. Gray apps for clouds absent from the catalogue are never
            // added.
            if(!cloudAppMap.isEmpty()) {
                Iterator iterAllApp = allApps.iterator();
                while (iterAllApp.hasNext()) {
                    JSONArray cloudAndApp = (JSONArray) iterAllApp.next();
                    String cloudId = "";
                    Iterator iterCloudAndApp = cloudAndApp.iterator();
                    while (iterCloudAndApp.hasNext()) {
                        JSONObject cloudOrApp = (JSONObject) iterCloudAndApp.next();
                        // The cloud entry only supplies the group's id; app entries are matched
                        // against the gray map by their own cloudid, not the group's.
                        if (cloudOrApp.get("iscloud") != null) {
                            cloudId = cloudOrApp.getString("id");
                        } else {
                            if (cloudOrApp.get("iscloud") == null) {
                                String appId = cloudOrApp.getString("id");
                                String cloudid = cloudOrApp.getString("cloudid");
                                Map<String, JSONObject> appMap = cloudAppMap.get(cloudid);
                                // Removing already-present apps keeps the catalogue's own entry
                                // and prevents duplicates when the gray apps are appended.
                                if (appMap != null) {
                                    appMap.remove(appId);
                                }
                            }
                        }
                    }
                    // The appended gray apps are then filtered by the loop below like any other
                    // app.
                    if (StringUtils.isNotBlank(cloudId)) {
                        Map<String, JSONObject> cloudApp = cloudAppMap.get(cloudId);
                        if (cloudApp != null) {
                            cloudAndApp.addAll(cloudApp.values());
                        }
                    }
                }
            }
        // The permission pass runs after gray merging, so gray apps need the same rights and user
        // types as catalogue apps.
        Iterator iterAllApp = allApps.iterator();
        while (iterAllApp.hasNext()) {
            JSONArray cloudAndApp = (JSONArray) iterAllApp.next();
            Iterator iterCloudAndApp = cloudAndApp.iterator();
            while (iterCloudAndApp.hasNext()) {
                JSONObject cloudOrApp = (JSONObject) iterCloudAndApp.next();
                if (cloudOrApp.get("iscloud") == null) {
                    String appId = cloudOrApp.getString("id");
                    // Blacklisted apps are dropped before filterApp is even called.
                    if ((appBlackSet != null && appBlackSet.contains(appId))
                            || this.filterApp(cloudOrApp, false, userBizApps, userTypeList, isSuperAdmin)) {
                        iterCloudAndApp.remove();
                    }
                }
            }
            // A group left holding only its cloud entry is dropped entirely.
            if (cloudAndApp.size() == 1) {
                iterAllApp.remove();
            }
        }
        // Filters in place; the returned array is the same object, so the return value is not
        // needed here.
        filterAppsByPrivateOrPublicCloud(allApps);
        return allApps;
    }

    /**
     * Removes apps whose id is in the disabled set and drops emptied groups; it does nothing when
     * the set is empty.
     */
    private void filterByDisabledAppIds(JSONArray allApps) {

        Set<String> disabledAppIds = ManageServiceHelper.getDisabledAppIds();
        if (CollectionUtils.isEmpty(disabledAppIds)) {
            return;
        }

        Iterator iterAllApp = allApps.iterator();
        while (iterAllApp.hasNext()) {
            JSONArray cloudAndApp = (JSONArray) iterAllApp.next();
            Iterator iterCloudAndApp = cloudAndApp.iterator();
            while (iterCloudAndApp.hasNext()) {
                JSONObject cloudOrApp = (JSONObject) iterCloudAndApp.next();
                if (cloudOrApp.get("iscloud") == null) {
                    String appId = cloudOrApp.getString("id");
                    if (disabledAppIds.contains(appId)) {
                        iterCloudAndApp.remove();
                    }
                }
            }
            // Groups are checked by size, so a group whose apps were all disabled disappears from
            // the portal.
            if (cloudAndApp.size() == 1) {
                iterAllApp.remove();
            }

        }
    }

    /**
     * 获取当前用户有权限的应用id集合
     */
    public Set<String> getUserHasPerAppIds() {
        // Returns null rather than an empty set when nothing is visible, so callers must
        // null-check.
        Map<String, String> appIdsWithCloud = getHasPerAppIdsWithCloud();
        // The key set is a live view of the map built by getHasPerAppIdsWithCloud.
        return appIdsWithCloud != null && appIdsWithCloud.size() != 0 ? appIdsWithCloud.keySet() : null;
    }

    /**
     * 获取当前用户有权限的应用id与所属云id的对应关系
     */
    public Map<String, String> getHasPerAppIdsWithCloud() {
        // Applies only the permission filters, with no scheme processing, so the result ignores
        // personal layouts.
        JSONArray allApps = getAllAppsInSystem();
        Long userId = Long.parseLong(RequestContext.get().getUserId());
        allApps = getAppsAfterFilter(allApps, userId);
        // An empty result gives null, not an empty map.
        if (allApps != null && allApps.size() != 0) {
            Map<String, String> appMaps = new HashMap<>(16);
            Iterator iterAllApp = allApps.iterator();
            while (iterAllApp.hasNext()) {
                JSONArray cloudAndApp = (JSONArray) iterAllApp.next();
                Iterator iterCloudAndApp = cloudAndApp.iterator();
                while (iterCloudAndApp.hasNext()) {
                    JSONObject cloudOrApp = (JSONObject) iterCloudAndApp.next();
                    if (cloudOrApp.get("iscloud") == null) {
                        String id = cloudOrApp.getString("id");
                        if (StringUtils.isNotBlank(id)) {
                            String cloudId = cloudOrApp.getString("cloudid");
                            // If the same app id appears twice, the later entry's cloud id wins.
                            appMaps.put(id, cloudId);
                        }
                    }
                }
            }
            return appMaps;
        } else {
            return null;
        }
    }

    /**
     * 获取当前用户有权限的应用number集合
     */
    public Set<String> getUserHasPerAppNumbers() {
        // Same filtering as getHasPerAppIdsWithCloud, but collects app numbers instead of ids;
        // apps with a blank number are skipped.
        JSONArray allApps = getAllAppsInSystem();
        Long userId = Long.parseLong(RequestContext.get().getUserId());
        allApps = getAppsAfterFilter(allApps, userId);
        if (allApps != null && allApps.size() != 0) {
            Set<String> appsSets = new HashSet<>();
            Iterator iterAllApp = allApps.iterator();
            while (iterAllApp.hasNext()) {
                JSONArray cloudAndApp = (JSONArray) iterAllApp.next();
                Iterator iterCloudAndApp = cloudAndApp.iterator();
                while (iterCloudAndApp.hasNext()) {
                    JSONObject cloudOrApp = (JSONObject) iterCloudAndApp.next();
                    if (cloudOrApp.get("iscloud") == null) {
                        String id = cloudOrApp.getString("number");
                        if (StringUtils.isNotBlank(id)) {
                            appsSets.add(id);
                        }
                    }
                }
            }
            return appsSets;
        } else {
            return null;
        }
    }

    /**
     * 获取当前用户有权限的应用信息
     */
    public JSONArray getUserHasPerApp() {
        JSONArray allApps = getAllAppsInSystem();
        Long userId = Long.parseLong(RequestContext.get().getUserId());
        allApps = getAppsAfterFilter(allApps, userId);
        // Empty results are turned into null, so callers cannot tell "no apps" from an absent
        // catalogue.
        return allApps != null && allApps.size() != 0 ? allApps : null;
    }

    /**
     * 根据方案处理应用：用户方案取用户个性化配置，默认方案取租户配置，否则按seq排序
     *
     * @param allApps
     * @param userId
     * @param appSchemeType
     * @return 返回 allApps
     */
    private JSONArray getApps(JSONArray allApps, Long userId, AppSchemeType appSchemeType) {
        PersonalSchemaTemplateUtil personalSchemaTemplateUtil = new PersonalSchemaTemplateUtil();
        // Read before the scheme check, though only the user-scheme branch uses it.
        String personalApps = UserConfigServiceHelper.getSetting(userId, USERCONFIGKEY);
        // 用户个性化应用信息
        if (appSchemeType.getValue().equals(AppSchemeType.USERSCHEME.getValue())
                && StringUtils.isNotBlank(personalApps) && personalApps != null) {
            // A value without the XML declaration header is taken as a ready JSON layout and
            // replaces the catalogue outright. XML is merged with the catalogue by
            // PersonalSchemaTemplateUtil.
            if (!personalApps.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")) {
                allApps = JSONArray.parseArray(personalApps);
            } else {
                long start = System.currentTimeMillis();
                String log = ResManager.loadKDString("个性化方案耗时 :", "PortalUsableFuncUtil_2", BOS_PORTAL_PLUGIN);
                JSONArray allPersonInfo = personalSchemaTemplateUtil.changePersonalSchemaInfoToJsonArray(allApps,
                        personalApps);
                logger.info(log + (System.currentTimeMillis() - start) / 1000.0 + "秒");
                allApps = allPersonInfo;
            }
            return allApps;
        }
        // 租户全员默认应用信息
        String tenantApps = UserConfigServiceHelper.getSetting(0L, TENANTCONFIGKEY);
        // The tenant layout is applied only for the user or default scheme with a non-blank tenant
        // setting. Any other scheme, or a missing tenant setting, falls back to seq sorting of the
        // catalogue.
        if (!(appSchemeType.getValue().equals(AppSchemeType.USERSCHEME.getValue())
                || appSchemeType.getValue().equals(AppSchemeType.DEFAULTSCHEME.getValue()))
                || !StringUtils.isNotBlank(tenantApps)) {
            // 默认处理
            appSort(allApps);
        } else {
            long start = System.currentTimeMillis();
            String log = ResManager.loadKDString("默认方案个性化耗时 :", "PortalUsableFuncUtil_3", BOS_PORTAL_PLUGIN);
            JSONArray allPersonInfo = personalSchemaTemplateUtil.changePersonalSchemaInfoToJsonArray(allApps,
                    tenantApps);
            logger.info(log + (System.currentTimeMillis() - start) / 1000.0 + "秒");
            allApps = allPersonInfo;
        }
        return allApps;
    }

    /**
     * 依据seq对应用信息进行排序
     *
     * @param allApps
     */
    public void appSort(JSONArray allApps) {
        // A null catalogue is left as is. Otherwise each group is sorted in place, and no groups
        // are added or removed.
        if (allApps == null) {
            return;
        }
        allApps.forEach(appsArray -> {
            ((JSONArray) appsArray).sort((Object obj1, Object obj2) -> {
                JSONObject o1 = (JSONObject) obj1;
                JSONObject o2 = (JSONObject) obj2;
                // A true iscloud puts the cloud entry first in its group, ahead of every app.
                Boolean isCloud1 = o1.getBoolean("iscloud");
                if (isCloud1 != null && isCloud1) {
                    return -1;
                }

                Boolean isCloud2 = o2.getBoolean("iscloud");
                if (isCloud2 != null && isCloud2) {
                    return 1;
                }

                // Apps are ordered by ascending seq; for example seq 3 sorts after seq 1, and
                // equal values keep their order because List.sort is stable.
                int seq1 = o1.getInteger("seq");
                int seq2 = o2.getInteger("seq");

                if (seq1 > seq2) {
                    return 1;
                } else if (seq1 == seq2) {
                    return 0;
                } else {
                    return -1;
                }
            });
        });
    }

    /**
     * @param allApps 所有应用数据
     * @param userId
     * @param appSchemeType
     * @return
     * @Description 根据个性化方案标记过滤应用信息
     */
    public JSONArray getFilterBySchemeApps(JSONArray allApps, Long userId, AppSchemeType appSchemeType) {
        // Public access to the scheme step without permission filtering.
        return getApps(allApps, userId, appSchemeType);
    }

    /**
     * 开启只显示购买应用时，按许可过滤金蝶应用
     *
     * @return
     */
    private JSONArray getAvailableApps(JSONArray allApps) {
        // 读取只显示购买应用开关
        boolean onlyShowBuyApp = false;
        // Any failure reading the parameter is only logged, and the switch stays off, so no
        // license filtering happens.
        try {
            SystemParamService systemParamService = (SystemParamService) ServiceFactory.getService(SystemParamService.class);
            Object only_show_buy_app = systemParamService.loadPublicParameterFromCache("only_show_buy_app");
            if (only_show_buy_app != null && Boolean.parseBoolean(only_show_buy_app.toString())) {
                onlyShowBuyApp = true;
            }
        } catch (Exception e) {
            String errMsg = ResManager.loadKDString("获取只显示购买应用开关异常,错误信息：", "PortalUsableFuncUtil_8", BOS_PORTAL_PLUGIN);
            logger.info(errMsg + e.getMessage());
        }

        // When the switch is off, the catalogue is returned unchanged.
        if (!onlyShowBuyApp) {
            return allApps;
        }

        // 获取当前租户许可中的应用列表
        Set<String> apps = LicenseServiceHelper.getAvailableApps();
        // An empty or missing license set skips filtering, so all apps stay visible instead of
        // none.
        if (apps != null && apps.size() != 0) {
            logger.info("根据许可获取应用：" + apps.toString());
            Iterator iterAllApp = allApps.iterator();
            while (iterAllApp.hasNext()) {
                JSONArray cloudAndApp = (JSONArray) iterAllApp.next();
                Iterator iterCloudAndApp = cloudAndApp.iterator();
                while (iterCloudAndApp.hasNext()) {
                    JSONObject cloudOrApp = (JSONObject) iterCloudAndApp.next();
                    // Only apps whose isv equals the literal below are checked against the
                    // license; apps with any other isv value are always kept.
                    if (cloudOrApp.get("iscloud") == null) {
                        String isv = cloudOrApp.getString("isv");
                        if (!"kingdee".equals(isv)) {
                            continue;
                        }
                        String appId = cloudOrApp.getString("id");
                        // The license set holds app ids, so matching is by id, not by number.
                        if (!apps.contains(appId)) {
                            iterCloudAndApp.remove();
                        }
                    }
                }
                //过滤完成，假如只剩下一个元素（云本身），则过滤掉
                if (cloudAndApp.size() == 1) {
                    iterAllApp.remove();
                }
            }
        } else {
            logger.info("根据许可获取应用返回为空");
        }

        return allApps;


    }


    /**
     * 私有云环境下隐藏运维服务应用(ladder)
     *
     * @param allApps
     * @return
     */
    private JSONArray filterAppsByPrivateOrPublicCloud(JSONArray allApps) {
        //判断租户是私有云还是公有云,true是公有云
        String pubTenantType = LicenseServiceHelper.getPubTenantType();
        // pubTenantType is a string; Boolean.parseBoolean treats anything but a case-insensitive
        // "true", null included, as private cloud.
        String env = ResManager.loadKDString("获取环境是公有云还是私有云:", "PortalUsableFuncUtil_6", BOS_PORTAL_PLUGIN);
        logger.info(env + pubTenantType);

        Iterator iterAllApp = allApps.iterator();
        while (iterAllApp.hasNext()) {
            JSONArray cloudAndApp = (JSONArray) iterAllApp.next();
            Iterator iterCloudAndApp = cloudAndApp.iterator();
            while (iterCloudAndApp.hasNext()) {
                JSONObject cloudOrApp = (JSONObject) iterCloudAndApp.next();
                if (cloudOrApp.get("iscloud") != null) {
                    continue;
                } else {
                    if (cloudOrApp.get("iscloud") == null) {
                        String number = cloudOrApp.getString("number");
                        // On a private tenant the app numbered "ladder" is removed; on a public
                        // tenant nothing is removed here.
                        if (!Boolean.parseBoolean(pubTenantType) && "ladder".equals(number)) {
                            String log = ResManager.loadKDString("私有云隐藏运维服务", "PortalUsableFuncUtil_7", BOS_PORTAL_PLUGIN);
                            logger.info(log);
                            iterCloudAndApp.remove();
                        }
                    }
                }
            }
            // Same rule as the other filters: a group reduced to its cloud entry is removed.
            if (cloudAndApp.size() == 1) {
                iterAllApp.remove();
            }
        }
        return allApps;
    }


    /**
     * 过滤无权限的应用
     *
     * @param appObject     应用数据
     * @param hasPersonalApps 是否有个性化配置
     * @param userBizApps   有权限生效的appId集合
     * @param userTypeList  用户类型
     * @param isSuperAdmin  是否是超级管理员
     * @return true需要过滤移除，无权限不显示
     */
    private boolean filterApp(JSONObject appObject, boolean hasPersonalApps, List<String> userBizApps, List<String> userTypeList, boolean isSuperAdmin) {
        // 是否需要移除当前应用数据
        boolean isRemoveApp = false;
        // Returns true when the app must be hidden; hasPersonalApps does not affect the result.
        String appId = appObject.getString("id");
        String allUserApp = appObject.getString("alluserapp");
        String userType = appObject.getString("usertype");

        // 获取当前应用支持的用户类型
        List<String> appUserTypeList = new ArrayList<>(8);
        // No usertype field leaves an empty list, which makes the disjoint check below remove the
        // app.
        if (userType != null) {
            String[] appUserType = appObject.getString("usertype").split(",");
            appUserTypeList = new ArrayList<>(Arrays.asList(appUserType));
        }

        // 1.当前应用为全员权限，并且当前用户为管理员
        if (isSuperAdmin && allUserApp.equals("true")) {
            // The app is marked for removal when a super admin meets an app whose alluserapp is
            // "true".
            isRemoveApp = true;
        }

        // 2.判断当前用户是否有当前应用权限，只要满足一个isRemoveApp就为true
        isRemoveApp = isRemoveApp
                || (userBizApps != null && !userBizApps.contains(appId) && !allUserApp.equals("true"));

        // 3.当前应用支持的用户类型不包含当前用户类型
        Iterator<String> appUserTypeIterator = appUserTypeList.iterator();
        // Empty entries from a value such as "1,,2" are removed so they cannot count as a shared
        // type.
        while (appUserTypeIterator.hasNext()) {
            String appUserTypeId = appUserTypeIterator.next();
            if (StringUtils.isEmpty(appUserTypeId)) {
                appUserTypeIterator.remove();
            }
        }

        // This edits the caller's list in place; because it is shared across all apps, the effect
        // carries over to later calls.
        Iterator<String> userTypeIterator = userTypeList.iterator();
        while (userTypeIterator.hasNext()) {
            String userTypeId = userTypeIterator.next();
            if (StringUtils.isEmpty(userTypeId)) {
                userTypeIterator.remove();
            }
        }

        // Collections.disjoint is true when either list is empty or they share no element. For
        // example, app types ["2","3"] with user types ["1"] means removal, while ["1","2"] with
        // ["1"] keeps the app if the earlier checks passed.
        isRemoveApp = isRemoveApp || Collections.disjoint(appUserTypeList, userTypeList);
        return isRemoveApp;
    }

}
