/*
 * Drives the favorites and recently-used panels of the app navigation menu. It fills both lists
 * from menuService, filtered to the apps the current user may access, and handles clicks that
 * open, add or remove favorites. getHasPerApps fetches the permitted apps once per page and caches
 * their JSON under "pagecache_myhasperapp", so the two refresh methods, which both call it, share
 * one lookup. getAppIdByJson flattens that nested array into plain app ids before the service
 * calls. After a favorite is added or removed, refreshData redraws either the two panels or the
 * whole menu, depending on which area the click came from.
 */
package kd.bos.portal.pluginnew.newmainpage;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.portal.pluginnew.common.MyMarksAbstract;
import kd.bos.portal.util.PortalUsableFuncUtil;
import kd.svc.control.AppNavigationMenu;
import kd.svc.control.events.AppNavigationMenuEvent;

import org.apache.commons.lang3.StringUtils;

public class MyAppMarksPlugin extends MyMarksAbstract {
    @Override
    public boolean isNewPortal() {
        return true;
    }

    @Override
    public String getSetMarksFormId() {
        return "portal_collect_setting";
    }

    @Override
    public void afterCreateNewDataDo() {
        refreshMyCurentUseMenu();
        refreshMarksMenu();
    }

    @Override
    public JSONArray getHasPerApps() {
        // A non-blank cached value is reused. An empty result is cached as "[]", which is not
        // blank, so for a user with no apps sendNoAppAction runs only on the first call per page.
        String myHasPerApp = this.getView().getPageCache().get("pagecache_myhasperapp");
        if (StringUtils.isNotBlank(myHasPerApp)) {
            return JSONObject.parseArray(myHasPerApp);
        }
        PortalUsableFuncUtil portalUsableFuncUtil = new PortalUsableFuncUtil(logger, this.getView());
        JSONArray jsonArray = portalUsableFuncUtil.getUserHasPerApp();
        // A null or empty result is replaced by an empty array after sendNoAppAction, so callers
        // never get null from here.
        if (null == jsonArray || jsonArray.isEmpty()) {
            sendNoAppAction();
            jsonArray = new JSONArray();
        }
        this.getView().getPageCache().put("pagecache_myhasperapp", jsonArray.toString());
        return jsonArray;
    }

    /**
     * 区域菜单点击事件，收藏区域、我最近使用区域
     *
     * @param evt
     */
    public void favoriteItemClick(final AppNavigationMenuEvent evt) {
        Map<String, Object> arg = evt.getArgs();
        // Missing keys become empty strings, so the blank check below catches both absent and
        // empty values.
        String id = arg.get("id") == null ? "" : arg.get("id").toString();
        String appId = arg.get("appId") == null ? "" : arg.get("appId").toString();
        if (StringUtils.isBlank(id) || StringUtils.isBlank(appId)) {
            this.getView().getMainView().showTipNotification(ResManager.loadKDString("请求参数为空。", "MyMarksAbstract_0", "bos-portal-plugin"));
            return;
        }
        gotoMenu(id, appId);
        // The slide panel closes only after gotoMenu has run, and only when both ids were present.
        closeSlide();
    }

    /**
     * 添加收藏
     *
     * @param evt
     */
    public void addFavorite(final AppNavigationMenuEvent evt) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId(this.getSetMarksFormId());
        OpenStyle openStyle = new OpenStyle();
        openStyle.setShowType(ShowType.Modal);
        param.setOpenStyle(openStyle);
        // When the modal closes, the framework calls back to this plugin with the action id
        // "closecallback_setcommon".
        param.setCloseCallBack(new CloseCallBack(this, "closecallback_setcommon"));
        // If a menu map was cached under "pagecache_markeAppMenu_final", the settings form gets it
        // as custom params; otherwise the form opens without them.
        String jsonStr = this.getPageCache().get("pagecache_markeAppMenu_final");
        if (StringUtils.isNotBlank(jsonStr)) {
            Map<String, Object> appMenuMap =
                    (Map<String, Object>) SerializationUtils.fromJsonString(jsonStr, Map.class);
            param.setCustomParams(appMenuMap);
        }
        this.getView().showForm(param);
    }

    /**
     * <最近使用区域,收藏区域>面板菜单项点击事件
     *
     * @param evt
     */
    public void menuClick(final AppNavigationMenuEvent evt) {
        // 最近使用、收藏区域，菜单点击事件；添加收藏和取消收藏
        Map<String, Object> arg = evt.getArgs();
        // Null or empty args end the handler with no feedback, unlike favoriteItemClick, which
        // shows a tip.
        if (arg == null || arg.size() == 0) {
            return;
        }
        // type defaults to "" so the switch, which would throw on a null string, always gets a
        // value. menuId and appId stay null when absent and are passed to the service as they are.
        String type = arg.get("type") == null ? "" : arg.get("type").toString();
        String menuType = arg.get("menuType") == null ? "" : arg.get("menuType").toString();
        String menuId = arg.get("id") == null ? null : arg.get("id").toString();
        String appId = arg.get("appId") == null ? null : arg.get("appId").toString();
        Long userId = RequestContext.get().getCurrUserId();
        // Any type other than "favorite" or "cancelFavorite" matches no case and does nothing.
        switch (type) {
            case "favorite":
                // Menu ids ending in "#hpce" are refused with a tip saying the help center cannot
                // be favorited, before the service is called.
                if (menuId != null && menuId.endsWith("#hpce")) {
                    this.getView().showTipNotification(ResManager.loadKDString("帮助中心不支持收藏。", "BizAppHomePlugin_0", "bos-portal-plugin"));
                    return;
                }
                menuService.addMarkMenu(userId, menuId, appId);
                refreshData(menuType, userId, appId);
                break;
            case "cancelFavorite":
                // Removal needs only the user and menu id; appId is passed along only so
                // refreshData can reload the right app's menu.
                menuService.deleteMarkMenu(userId, menuId);
                refreshData(menuType, userId, appId);
                break;
        }
    }

    /**
     * The event itself is ignored; both panels are simply reloaded.
     */
    public void getFrequentData(final AppNavigationMenuEvent evt) {
        refreshMyCurentUseMenu();
        refreshMarksMenu();
    }

    /**
     * 刷新数据
     *
     * @param menuType
     */
    private void refreshData(String menuType, Long userId, String appId) {
        // Clicks from the recent-used or favorite panels redraw those two panels. Any other
        // menuType, including empty, reloads the full filtered menu of appId into the navigation
        // control.
        if ("recentUsed".equals(menuType) || "favorite".equals(menuType)) {
            refreshMyCurentUseMenu();
            refreshMarksMenu();
        } else {
            AppNavigationMenu appNavigationMenu = this.getControl("appnavigationmenuap");
            List<Map<String, Object>> resultData = menuService.getFilterMenuData(userId, appId);
            appNavigationMenu.setMenuData(resultData);
        }
    }

    /**
     * 刷新我的当前使用菜单
     */
    private void refreshMyCurentUseMenu() {
        Long userId = RequestContext.get().getCurrUserId();
        /**
         * 此处用户权限内应用是否需区分type("classic"|"mobile")?
         */
        JSONArray myHasPermApps = getHasPerApps();
        List<String> hasPermAppIds = getAppIdByJson(myHasPermApps);
        // When the user has no permitted apps, getAppIdByJson returns null, and that null goes to
        // the service unchanged.
        List<Map<String, Object>> currentUseMenuData = menuService.getCurrentUseMenuData(userId, hasPermAppIds);
        AppNavigationMenu appNavigationMenu = this.getControl("appnavigationmenuap");
        appNavigationMenu.setRecentlyUsedMenuData(currentUseMenuData);
    }

    /**
     * 刷新收藏数据
     */
    private void refreshMarksMenu() {
        Long userId = RequestContext.get().getCurrUserId();
        /**
         * 此处用户权限内应用是否需区分type("classic"|"mobile")?
         */
        JSONArray myHasPermApps = getHasPerApps();
        List<String> hasPermAppIds = getAppIdByJson(myHasPermApps);
        // Favorites are filtered by the same permitted-app id list as the recently used menus.
        List<Map<String, Object>> favoriteDatas = menuService.getFavoriteDatas(userId, hasPermAppIds);
        AppNavigationMenu appNavigationMenu = this.getControl("appnavigationmenuap");
        appNavigationMenu.setFavoriteData(favoriteDatas);
    }

    /**
     * Expects an array of arrays of JSON objects. For
     * [[{"id":"c1","iscloud":true},{"id":"a1"}],[{"id":""}]] the result is ["a1"]: entries with
     * any non-null iscloud are skipped, as are blank ids and elements of the wrong type.
     */
    private List<String> getAppIdByJson(JSONArray allApps) {
        if (allApps == null || allApps.size() == 0) {
            // Null or empty input yields null rather than an empty list.
            return null;
        }
        List<String> hasPermAppIds = new ArrayList<>();
        for (Object allApp : allApps) {
            if (!(allApp instanceof JSONArray)) {
                continue;
            }
            JSONArray cloudAndApp = (JSONArray) allApp;
            for (Object cloudAndAppObj : cloudAndApp) {
                if (!(cloudAndAppObj instanceof JSONObject)) {
                    continue;
                }
                JSONObject cloudOrApp = (JSONObject) cloudAndAppObj;
                if (cloudOrApp.get("iscloud") != null) {//云
                    continue;
                }
                String id = cloudOrApp.getString("id");
                if (StringUtils.isNotBlank(id)) {
                    hasPermAppIds.add(id);
                }
            }
        }
        return hasPermAppIds;
    }
}
