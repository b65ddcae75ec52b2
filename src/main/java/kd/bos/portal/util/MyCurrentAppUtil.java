/*
 * Reads and records the current user's recently used portal apps. Reading loads the user's
 * bos_portal_current_app row and splits its currentapp field. Writing is passed to a portal menu
 * service that is created once when the class loads and shared by all calls.
 */
package kd.bos.portal.util;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.service.PortalMenuService;
import kd.bos.portal.service.factory.PortalMenuServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.lang.StringUtils;

/**
 * 我的功能工具类
 **/
public class MyCurrentAppUtil {

    private static PortalMenuService menuService = PortalMenuServiceFactory.createPortalMenuService();

    private static final Log logger = LogFactory.getLog(MyCurrentAppUtil.class);

    /**
     * Returns null when the user has no row or the field is empty. Otherwise it splits on
     * semicolons, and trailing empty parts are dropped, so "a;b;" gives [a, b].
     */
    public static List<String> getMyCurrentAppCache() {
        DynamicObject dynamicObject = loadCurrentApp(RequestContext.get().getCurrUserId());
        if (dynamicObject == null) {
            return null;
        }

        String currentApp = dynamicObject.getString("currentapp");
        if (StringUtils.isEmpty(currentApp)) {
            return null;
        }
        List<String> currentAppList = Stream.of(currentApp.split(";")).collect(Collectors.toList());
        return currentAppList;
    }


    public static void putMyCurrentAppCache(String appId) {
        menuService.addCurrentUseApp(appId);
    }

    public static void putMyCurrentUseAppMenu(String appId, String menuId) {
        menuService.addCurrentUseAppMenu(appId, menuId);
    }

    private static DynamicObject loadCurrentApp(long userID) {
        QFilter userFilter = new QFilter("user", "=", userID);
        QFilter[] filters = {userFilter};
        DynamicObject currentApp = BusinessDataServiceHelper.loadSingle("bos_portal_current_app",
                "currentapp", filters);
        return currentApp;
    }
}
