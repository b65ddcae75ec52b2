/*
 * Filters portal home-page cards by permission through extension plugins. getPermFilterCardInfo
 * reads the card records and creates a CardResult for each card id. For the filterable card types
 * it extracts the app, menu and form entities each card refers to and sends them to every plugin
 * registered under BOS_SVC_PORTAL_SCHEME_PERM. It then merges the plugin answers into that map,
 * changing its CardParams in place. The merged map feeds getHideCardIds, whose ids hideCards
 * removes from the layout JSON, and filterCardConfig, which removes config entries whose menu is
 * not among the card's merged entities.
 */
package kd.bos.portal.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.extplugin.PluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.portal.pluginnew.CardUtils;
import kd.bos.portal.service.dto.CardEntityInfo;
import kd.bos.portal.service.dto.CardParams;
import kd.bos.portal.service.dto.CardResult;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;

/**
 * <p>@title:业务方案权限控制</p>
 */
public class PortalSchemeService {

    // 需要过滤的卡片
    private static List<String> filterCardTypeList = Stream.of("bos_card_quicklaunch", "bos_card_billstats", "bos_card_billstats_list", "bos_card_custom")
            .collect(Collectors.toList());

    private static Log logger = LogFactory.getLog(PortalSchemeService.class);

    /**
     * @return java.util.Set<java.lang.String>
     * @Description 需要隐藏的卡片id
     */
    public Set<String> getHideCardIds(Map<String, CardResult> cardResults) {
        // Stays null when cardResults is null, so callers get null rather than an empty set.
        Set<String> hideCardIds = null;
        if (cardResults != null) {
            hideCardIds = cardResults.values().stream()
                    .filter(cardResult -> {
                        CardParams cardParams = cardResult.getCardParams();
                        boolean isNeedHandle = cardResult.isNeedHandle();
                        // 需要处理，卡片参数未拦截
                        if (isNeedHandle && cardParams == null) {
                            return false;
                        }
                        boolean isDataEmpty = CollectionUtils.isEmpty(cardParams.getCardEntityInfos());
                        // 快速启动卡片不隐藏
                        boolean isQuickLaunch = "bos_card_quicklaunch".equals(cardParams.getCardType());
                        // A card is hidden only when a plugin marked it for handling and left it
                        // no entities. For example, needHandle true with an empty list hides it,
                        // but a quick-launch card in the same state stays visible.
                        return isNeedHandle && isDataEmpty && !isQuickLaunch;
                    })
                    .map(cardResult -> cardResult.getCardParams().getCardId())
                    .collect(Collectors.toSet());
        }

        return hideCardIds;
    }

    /**
     * @return java.lang.String
     * @Description 隐藏卡片
     */
    public String hideCards(String layout, Set<String> cardIds) {
        // A null or empty id set returns the layout string unchanged, with no JSON round trip.
        if (CollectionUtils.isEmpty(cardIds)) {
            return layout;
        }
        // The layout is a JSON array of objects whose "i" value holds a card id. Entries whose id
        // is in cardIds are dropped, and the rest are serialized again in their original order.
        List<Map<String, Object>> layoutList = SerializationUtils.fromJsonString(layout, List.class);
        List<Map<String, Object>> filterLayoutList = layoutList.stream()
                .filter(layoutMap -> !cardIds.contains(layoutMap.get("i").toString()))
                .collect(Collectors.toList());
        return SerializationUtils.toJsonString(filterLayoutList);
    }

    /**
     * @return void
     * @Description 过滤卡片配置
     */
    public void filterCardConfig(Map<String, CardResult> cardResultMap, String cardId, Map<String, String> configMap) {
        // Works by removing entries from the map that CardUtils.getDetailConfigMap returns for
        // this card; nothing is returned.
        if (cardResultMap == null || configMap == null) {
            return;
        }
        CardResult cardResult = cardResultMap.get(cardId);
        if (cardResult == null) {
            return;
        }
        boolean isNeedHandle = cardResult.isNeedHandle();
        // Cards that no plugin marked for handling keep their whole config.
        if (!isNeedHandle) {
            return;
        }
        CardParams cardParams = cardResult.getCardParams();
        List<CardEntityInfo> cardEntityInfos;
        if (cardParams != null) {
            cardEntityInfos = cardParams.getCardEntityInfos();
        } else {
            // With no params, the permitted set is empty, so every menu-bound entry checked below
            // is removed.
            cardEntityInfos = new ArrayList<>();
        }
        String cardType = configMap.get("cardType");
        // Permission here is decided by menu id only; form numbers play no part.
        Set<String> hasPermMenuIds = cardEntityInfos.stream()
                .map(CardEntityInfo::getMenuId).collect(Collectors.toSet());
        if ("bos_card_billstats_list".equals(cardType)) {  // 单据统计列表
            Map<String, Object> billConfigInfo = CardUtils.getDetailConfigMap(configMap);
            if (billConfigInfo == null) {
                return;
            }
            Iterator<Map.Entry<String, Object>> configIter = billConfigInfo.entrySet().iterator();
            // Removal goes through the iterator so the map can shrink while it is walked. For
            // example, items with menu ids m1 and m2 and a permitted set {m1} leave only the m1
            // item.
            while (configIter.hasNext()) {
                Map.Entry<String, Object> valueObj = configIter.next();
                Map<String, String> itemMap = (Map) valueObj.getValue();
                String billStatsMenuId = itemMap.get("menuid");
                if (!hasPermMenuIds.contains(billStatsMenuId)) {  // 移除
                    configIter.remove();
                }
            }
        } else if ("bos_card_quicklaunch".equals(cardType)) {  // 快速启动
            Map<String, Object> configInfo = CardUtils.getDetailConfigMap(configMap);
            if (configInfo == null) {
                return;
            }
            Iterator<Map.Entry<String, Object>> configIter = configInfo.entrySet().iterator();
            while (configIter.hasNext()) {
                Map.Entry<String, Object> valueObj = configIter.next();
                Map<String, String> itemMap = (Map<String, String>) valueObj.getValue();
                String launchType = itemMap.get("launchType");
                // Only menu-launched quick-launch entries are checked; entries with any other
                // launch type are always kept.
                if ("launchType_menu".equalsIgnoreCase(launchType)) {
                    String menuId = itemMap.get("cache_sel_menuId");
                    if (!hasPermMenuIds.contains(menuId)) {
                        configIter.remove();
                    }
                }
            }
        }
    }

    /**
     * 获取权限过滤扩展服务
     */
    public List<IPortalSchemeExtService> getPortalSchemePermService() {
        List<IPortalSchemeExtService> plugins = null;
        try {
            // Any failure while loading the plugins is logged and null is returned, which
            // getPermFilterCardInfo treats the same as having no plugins.
            PluginProxy<IPortalSchemeExtService> pluginProxy = PluginProxy.create(null, IPortalSchemeExtService.class, "BOS_SVC_PORTAL_SCHEME_PERM", null);
            plugins = pluginProxy.getPlugins();
        } catch (Exception e) {
            logger.error("getPortalSchemePermService error", e);
        }

        return plugins;
    }

    /**
     * @return java.util.Map<java.lang.String, kd.bos.portal.service.dto.CardResult>
     * @Description 返回卡片id到过滤结果的Map<String, CardResult>结构
     */
    public Map<String, CardResult> getPermFilterCardInfo(DynamicObject[] dynamicObjects) {
        // Returns null when there are no plugins, so no card is filtered at all.
        List<IPortalSchemeExtService> plugins = getPortalSchemePermService();
        if (CollectionUtils.isEmpty(plugins)) {
            return null;
        }
        Map<String, CardResult> cardResultMap = new HashMap<>();
        List<CardParams> cardParams = new ArrayList<>();
        for (DynamicObject dynamicObject : dynamicObjects) {
            String cardId = dynamicObject.getString("cardid");
            String cardType = dynamicObject.getString("cardtype");
            String configStr = dynamicObject.getString("config");
            // 卡片id或卡片类型为空不处理
            if (StringUtils.isEmpty(cardId) || StringUtils.isEmpty(cardType)) {
                continue;
            }
            // Each card with both an id and a type gets a placeholder result: needHandle false and
            // no entities. This happens even when its config is empty or unparseable, so plugin
            // results for it have a slot to merge into. A repeated card id overwrites the earlier
            // placeholder.
            cardResultMap.put(cardId, new CardResult(false, new CardParams(cardId, cardType, null)));
            // 配置无内容
            if (StringUtils.isEmpty(configStr)) {
                continue;
            }
            configStr = CardUtils.convertToPureJson(configStr);
            Map<String, String> configMap;
            try {
                // A config that fails to parse skips only this card; the others are still
                // processed.
                configMap = SerializationUtils.fromJsonString(configStr, Map.class);
            } catch (Exception e) {
                // 不影响其他卡片处理
                logger.error("cardConfig parse error：", e);
                continue;
            }
            // Only the four listed card types are sent to plugins, and only when at least one
            // entity was extracted from their config.
            if (filterCardTypeList.contains(cardType)) {
                List<CardEntityInfo> cardEntityInfos = parseCardConfig(configMap);
                if (CollectionUtils.isNotEmpty(cardEntityInfos)) {
                    cardParams.add(new CardParams(cardId, cardType, cardEntityInfos));
                }
            }
        }

        // Also returns null when no card qualified, so callers see null both here and when no
        // plugins are found.
        if (cardParams.size() == 0) {
            return null;
        }

        plugins.forEach(plugin -> {
            // 首页卡片
            List<CardResult> cards = null;
            try {
                // A plugin that throws is logged and skipped; the remaining plugins still run, in
                // list order.
                cards = plugin.filterPortalSchemeCard(cardParams);
            } catch (Exception e1) {
                logger.error(e1);
            }

            if (CollectionUtils.isEmpty(cards)) {
                return;
            }
            cards.forEach(card -> replaceCardResultMap(cardResultMap, card));
        });

        return cardResultMap;
    }

    /**
     * 过滤结果合并多个插件结果
     */
    private void replaceCardResultMap(Map<String, CardResult> cardResultMap, CardResult card) {
        boolean isNeedHandle = card.isNeedHandle();
        CardParams cardData = card.getCardParams();
        // Results that are not marked for handling, or that carry no params, leave the map
        // unchanged.
        if (!isNeedHandle || cardData == null) {
            return;
        }
        String cardId = cardData.getCardId();
        List<CardEntityInfo> cardEntityInfos = cardData.getCardEntityInfos();
        CardResult finalCardResult = cardResultMap.get(cardId);
        if (finalCardResult == null) {
            // Ids that were not among the loaded card records are ignored.
            return;
        }
        boolean finalNeedHandle = finalCardResult.isNeedHandle();
        CardParams finalCardData = finalCardResult.getCardParams();
        // Entities are matched by form number. For example, a first plugin returning forms A and B
        // replaces the placeholder's list with [A, B]. A second plugin returning B and C then
        // leaves [B].
        if (finalNeedHandle && cardEntityInfos != null) {
            // 取多个插件结果的交集
            Set<String> formNums = cardEntityInfos.stream()
                    .map(CardEntityInfo::getFormNum).collect(Collectors.toSet());
            List<CardEntityInfo> finalCardEntityInfos = finalCardData.getCardEntityInfos() == null
                    ? new ArrayList<>() : finalCardData.getCardEntityInfos();
            List<CardEntityInfo> cardEntityInfoList = finalCardEntityInfos.stream()
                    .filter(entityInfo -> formNums.contains(entityInfo.getFormNum()))
                    .collect(Collectors.toList());
            finalCardData.setCardEntityInfos(cardEntityInfoList);
        } else {
            // Used for the first handled result of a card, which replaces its list outright. It is
            // also used when a later plugin gives a null list, which replaces the list gathered so
            // far with null.
            finalCardData.setCardEntityInfos(cardEntityInfos);
        }
        // 重置isNeedHandle
        finalCardResult.setNeedHandle(isNeedHandle);
    }

    /**
     * @return java.util.List<kd.bos.portal.service.dto.CardEntityInfo>
     * @Description 解析需要过滤的表单
     */
    private List<CardEntityInfo> parseCardConfig(Map<String, String> configMap) {
        if (configMap == null) {
            return null;
        }
        List<CardEntityInfo> cardEntityInfos = new ArrayList<>();
        try {
            String cardType = configMap.get("cardType");
            // A missing cardType makes this switch throw; the catch logs it and the empty list is
            // returned.
            switch (cardType) {
                case "bos_card_custom":
                    String customFormNum = configMap.get("cardformnum");
                    String customAppId = BizAppServiceHelp.getAppIdByFormNum(customFormNum);
                    // A custom card yields one entity: its form number, with the app id looked up
                    // from that form and no menu id.
                    cardEntityInfos.add(new CardEntityInfo(customAppId, null, customFormNum));
                    break;
                case "bos_card_quicklaunch":
                    Map<String, Object> configInfo = CardUtils.getDetailConfigMap(configMap);
                    if (configInfo == null) {
                        // A missing detail config returns null, which the caller treats the same
                        // as an empty list.
                        return null;
                    }
                    for (Object valueObj : configInfo.values()) {
                        Map<String, String> itemMap = (Map<String, String>) valueObj;
                        String launchType = itemMap.get("launchType");
                        if ("launchType_menu".equalsIgnoreCase(launchType)) {  // 菜单启动
                            String appId = itemMap.get("cache_sel_appId");
                            String menuId = itemMap.get("cache_sel_menuId");
                            // Menu-launched items yield their app id and menu id with an empty
                            // form number; other launch types add nothing.
                            cardEntityInfos.add(new CardEntityInfo(appId, menuId, ""));
                        }
                    }
                    break;
                case "bos_card_billstats":
                    // A single bill-stats card reads entityid, menuid and appnum from its
                    // top-level config.
                    CardEntityInfo cardEntityInfo = getBillStatsCardEntityInfo(configMap);
                    if (cardEntityInfo != null) {
                        cardEntityInfos.add(cardEntityInfo);
                    }
                    break;
                case "bos_card_billstats_list":
                    Map<String, Object> billConfigInfo = CardUtils.getDetailConfigMap(configMap);
                    if (billConfigInfo == null) {
                        return null;
                    }
                    for (Object valueObj : billConfigInfo.values()) {
                        Map<String, String> itemMap = (Map<String, String>) valueObj;
                        // Each detail item of a bill-stats list is handled like a single
                        // bill-stats config.
                        CardEntityInfo cardEntityInfo1 = getBillStatsCardEntityInfo(itemMap);
                        if (cardEntityInfo1 != null) {
                            cardEntityInfos.add(cardEntityInfo1);
                        }
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // An exception part way through keeps the entities gathered before it.
            logger.error(e);
        }
        return cardEntityInfos;
    }


    /**
     * 根据单据统计配置构建卡片实体信息，应用不存在时返回null
     */
    private CardEntityInfo getBillStatsCardEntityInfo(Map<String, String> configMap) {
        String billStatsFormNum = configMap.get("entityid");
        String billStatsMenuId = configMap.get("menuid");
        String billStatsAppNum = configMap.get("appnum");

        try {
            // The app number is resolved to an app id through the metadata cache. An unknown app,
            // or an exception during lookup, yields null, and the card drops this entity.
            AppInfo appInfo = AppMetadataCache.getAppInfo(billStatsAppNum);
            if (appInfo == null) {
                return null;
            }
            String billStatsAppId = appInfo.getId();
            return new CardEntityInfo(billStatsAppId, billStatsMenuId, billStatsFormNum);
        } catch (Exception e) {
            logger.error(e);
        }
        return null;
    }

}
