/*
 * Sample menu-hiding extension mapping one app id to a single menu id to hide. It shares that app
 * id with PortalAppMenuExtDemoService but names a different menu.
 */
package kd.bos.portal.demo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.portal.service.IPortalAppMenuExtService;

public class PortalAppMenuExtDemoService1 implements IPortalAppMenuExtService {
    @Override
    public Map<String, Set<String>> getHideMenuIdsByBizAppIds(Long userId, Map<String, Set<String>> appAndMenuMap) {
        Map<String, Set<String>> map = new HashMap<>();
        Set<String> hideMenus1 = new HashSet<>();
        hideMenus1.add("1715114359279212544");
        map.put("3CB4=UTSOT52", hideMenus1);

        return map;

    }


}
