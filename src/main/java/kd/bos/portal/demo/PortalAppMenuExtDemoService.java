/*
 * Sample menu-hiding extension that returns, for each app id, a set of menu ids to hide; this one
 * hides one menu in each of two apps.
 */
package kd.bos.portal.demo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.portal.service.IPortalAppMenuExtService;

/**
 * 覆盖更新菜单目录服务
 */
public class PortalAppMenuExtDemoService implements IPortalAppMenuExtService {
    @Override
    public Map<String, Set<String>> getHideMenuIdsByBizAppIds(Long userId, Map<String, Set<String>> appAndMenuMap) {
        // 按应用ID返回需要隐藏的菜单ID
        Map<String, Set<String>> map = new HashMap<>();
         // Each app id maps to its own set, so more menu ids can be added to one app without
         // touching the other.
         Set<String> hideMenus1 = new HashSet<>();
        hideMenus1.add("1715116190663334912");
         map.put("3CB4=UTSOT52", hideMenus1);


        Set<String> hideMenus2 = new HashSet<>();
         hideMenus2.add("1720941393377112064");
         map.put("18XR3MJ0W0ET", hideMenus2);

        return map;

    }


}
