package kd.bos.portal.service;

import java.util.Map;
import java.util.Set;

public interface IPortalAppMenuExtService {

    /**
     * 获取需要隐藏的菜单
     * @param userId 用户id
     * @param appIdAndMenuIdMap 应用id及待隐藏的菜单id
     * @return appIdAndHiddenMenuIdMap 应用id及过滤后待隐藏的菜单id
     */
    default Map<String,Set<String>> getHideMenuIdsByBizAppIds(Long userId, Map<String,Set<String>> appIdAndMenuIdMap) {
        return null;
    }
}
