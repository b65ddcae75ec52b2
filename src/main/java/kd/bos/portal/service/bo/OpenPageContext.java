/*
 * Resolves what is needed to open an app page from a menu: app metadata, a display name, the
 * portal's main view, the parameter map for the page, the target form number, and whether that
 * form is the app's home. All of this work happens in the constructor, in a fixed order;
 * afterwards the getters only read the results.
 */
package kd.bos.portal.service.bo;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.IFormView;
import kd.bos.portal.service.factory.MenuModeFactory;

import org.apache.commons.lang3.StringUtils;

public class OpenPageContext {

    private String appNumber;

    private String menuId;

    private Map<String, Object> parameter;

    private IFormView mainView;

    private IFormView currentView;

    private String appName;

    private AppInfo appInfo;

    private AppMenuInfo appMenuInfo;

    private boolean isAppHome = false;

    private String formNumber;

    /**
     * Order matters: appInfo loads first because the name fallback and both init methods read it,
     * mainView comes before initParameter, which reads its form id, and initParameter comes before
     * initMenuType, which reads formnumber from the map it builds.
     */
    public OpenPageContext(String appNumber, String menuId, Map<String, Object> parameter, IFormView currentView,
                           String customAppName) {
        this.appNumber = appNumber;
        this.appInfo = AppMetadataCache.getAppInfo(appNumber);
        this.menuId = menuId;
        this.currentView = currentView;
        this.appName = customAppName;
        // A blank custom name falls back to the app's name in the current locale; the later
        // changes in initParameter do not touch this field.
        if (StringUtils.isBlank(appName)) {
            this.appName = appInfo.getName().getLocaleValue();
        }
        this.mainView = getMainPageView(currentView);

        if (menuId != null) {
            this.appMenuInfo = AppMetadataCache.getAppMenuInfo(appNumber, menuId);
        }
        initParameter(parameter);
        initMenuType();
    }

    private void initParameter(Map<String, Object> map) {
        String appName = this.appName;
        String appMainNumber = this.appInfo.getHomeNum();
        if (StringUtils.isBlank(appName)) {
            appName = appInfo.getNumber();
        }
        String mainFormId = mainView.getFormShowParameter().getFormId();
        // In tile menu mode on the home_page main form, the local name is put into a localized
        // template, and only the parameter map receives the result.
        if (MenuModeFactory.tileMenuModeEnable() && "home_page".equals(mainFormId)) {
            appName = String.format(ResManager.loadKDString("%1$s工作台", "OpenPageContext_0",
                    "bos-portal-plugin", new Object[0]), appName);
        }

        // A caller-supplied map is used as it is, without view, appname or appmainnumber entries,
        // and the image put below changes it in place.
        if (map == null) {
            map = new HashMap<>();
            map.put("view", currentView);
            map.put("appname", appName);
            map.put("appmainnumber", appMainNumber);
        }
        map.put("appImageUrl", appInfo.getImage());
        this.parameter = map;
    }

    private void initMenuType() {
        String formNumber = (String) parameter.get("formnumber");
        String menuType = "page";
        // Without a menu id, or when the menu is not found, the type stays page.
        if (StringUtils.isNotBlank(menuId) && appMenuInfo != null) {
            menuType = appMenuInfo.getMenuType();
        }

        String appMainNumber = appInfo.getHomeNum();
        // Only page menus fall back to the home form: a blank formnumber becomes the app's home
        // number and marks the page as home, as does an exact match. Other menu types keep
        // formnumber as given, with isAppHome false.
        if ("page".equals(menuType)) {
            if (StringUtils.isBlank(formNumber)) {
                formNumber = appMainNumber;
                isAppHome = true;
            } else if (formNumber.equals(appMainNumber)) {
                isAppHome = true;
            }
        }
        this.formNumber = formNumber;
    }

    private IFormView getMainPageView(IFormView view) {
        IFormView mainPageView = view.getMainView();
        // If the view has no main view, the root page id from its show parameter is tried next; if
        // that also finds nothing, a KDException is thrown.
        if (mainPageView == null) {
            String rootPageId = view.getFormShowParameter().getRootPageId();
            mainPageView = view.getView(rootPageId);
            if (mainPageView == null) {
                throw new KDException(new ErrorCode("mainView is null", "mainView is null"));
            }
        }
        return mainPageView;
    }


    public AppInfo getAppInfo() {
        return appInfo;
    }


    public IFormView getMainView() {
        return mainView;
    }

    public IFormView getCurrentView() {
        return currentView;
    }

    public String getAppNumber() {
        return appNumber;
    }

    public String getMenuId() {
        return menuId;
    }

    public String getAppName() {
        return appName;
    }

    public Map<String, Object> getParameter() {
        return parameter;
    }

    public AppMenuInfo getAppMenuInfo() {
        return appMenuInfo;
    }

    public boolean isAppHome() {
        return isAppHome;
    }

    public String getFormNumber() {
        return formNumber;
    }
}
