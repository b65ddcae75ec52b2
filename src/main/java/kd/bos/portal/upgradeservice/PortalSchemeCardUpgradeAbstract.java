/*
 * Upgrade step that rewrites home page card configurations after menus have moved to other apps.
 * Subclasses supply a map from old menu id to the new app and menu. After the upgrade SQL runs,
 * every card config row is parsed from JSON and passed through transformCard. A row is
 * re-serialised only if something changed, and all changed rows are saved in one batch. The result
 * log records how many cards changed.
 */
package kd.bos.portal.upgradeservice;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.portal.pluginnew.CardUtils;
import kd.bos.portal.upgradeservice.dto.AppAndMenuData;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 方案卡片升级：菜单迁移到其他应用后，改写首页方案卡片配置中引用的应用与菜单
 */
public abstract class PortalSchemeCardUpgradeAbstract implements IUpgradeService {

    private static final String CARD_CONFIG = "bos_mainpagecardconfig";
    /**
     * Key of the menu id inside each quick-launch detail entry.
     */
    private static final String MENU_ID = "cache_sel_menuId";

    /**
     * 旧菜单id -> 迁移后的应用与菜单
     */
    protected abstract Map<String, AppAndMenuData> buildTransformMenuMap();

    @Override
    public UpgradeResult afterExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        Map<String, AppAndMenuData> menuMap = buildTransformMenuMap();
        List<DynamicObject> changedCards = new ArrayList<>();
        // An empty map skips loading cards altogether, and the log then reports 0 cards.
        if (!menuMap.isEmpty()) {
            for (DynamicObject card : BusinessDataServiceHelper.load(CARD_CONFIG, "id,config", null)) {
                String configStr = card.getString("config");
                if (StringUtils.isBlank(configStr)) {
                    continue;
                }
                // The stored config text is normalised by CardUtils before being parsed as a JSON
                // map.
                Map<String, Object> config = SerializationUtils.fromJsonString(CardUtils.convertToPureJson(configStr), Map.class);
                if (transformCard(config, menuMap)) {
                    card.set("config", SerializationUtils.toJsonString(config));
                    changedCards.add(card);
                }
            }
        }
        if (!changedCards.isEmpty()) {
            SaveServiceHelper.save(changedCards.toArray(new DynamicObject[0]));
        }
        result.setLog(String.format("transform menus of %s cards", changedCards.size()));
        return result;
    }

    /**
     * 单据统计卡片的菜单(menuid)，快速启动卡片明细配置中的各个菜单
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private boolean transformCard(Map<String, Object> config, Map<String, AppAndMenuData> menuMap) {
        boolean changed = false;
        // The top-level menu id is looked up as text, so a card without menuid is looked up under
        // the text "null".
        AppAndMenuData target = menuMap.get(String.valueOf(config.get("menuid")));
        if (target != null) {
            config.put("menuid", target.getNewMenuId());
            config.put("appid", target.getNewAppId());
            config.put("appnum", target.getNewAppNum());
            changed = true;
        }
        // Cards without detail entries stop here with only the top-level result.
        Map<String, Object> detailMap = CardUtils.getDetailConfigMap((Map) config);
        if (detailMap == null) {
            return changed;
        }
        // A new LinkedHashMap is needed because moved entries change their key, and insertion
        // order keeps every entry in its original position. Example: {m1:…, m2:…} with m1 moved to
        // n1 becomes {n1:…, m2:…}.
        Map<String, Object> newDetailMap = new LinkedHashMap<>();
        boolean detailChanged = false;
        for (Map.Entry<String, Object> detail : detailMap.entrySet()) {
            AppAndMenuData launchTarget = menuMap.get(detail.getKey());
            if (launchTarget == null) {
                newDetailMap.put(detail.getKey(), detail.getValue());
                continue;
            }
            // An entry value may be a nested map or a JSON string, and it is written back in the
            // same form it was read.
            boolean isMap = detail.getValue() instanceof Map;
            Map<String, Object> launchInfo = isMap ? (Map<String, Object>) detail.getValue()
                    : SerializationUtils.fromJsonString(String.valueOf(detail.getValue()), Map.class);
            // Only the menu id and app id inside the entry are updated; the entry is then re-keyed
            // by the new menu id.
            launchInfo.put(MENU_ID, launchTarget.getNewMenuId());
            launchInfo.put("cache_sel_appId", launchTarget.getNewAppId());
            newDetailMap.put(launchTarget.getNewMenuId(), isMap ? launchInfo : SerializationUtils.toJsonString(launchInfo));
            detailChanged = true;
        }
        if (detailChanged) {
            // The rebuilt detail map is stored back under the config key as a JSON string, and
            // only when at least one entry moved.
            config.put("config", SerializationUtils.toJsonString(newDetailMap));
        }
        return changed || detailChanged;
    }
}
