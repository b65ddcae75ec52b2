/*
 * Sample main-portal extension that returns a fixed app number and menu id, naming the page to
 * open first in the tab area.
 */
package kd.bos.portal.demo;

import java.util.HashMap;
import java.util.Map;

import kd.bos.portal.service.MainPortalMenuInfoExtService;

/**
 * 主页面定制打开+标签页第一个页面
 */
public class MainPortalDemo implements MainPortalMenuInfoExtService {
    @Override
    public Map<String, String> mainPortalMenuInfo() {
        // 返回的是应用编号、菜单ID

        HashMap<String, String> hashMap = new HashMap<>();
         // A new map is built on every call, so a caller may change the result without affecting
         // later calls.
         hashMap.put("appNumber","sysext");//应用编号
         hashMap.put("menuId","1723817277406713856");//菜单ID
        return hashMap;
    }
}
