/*
 * Sets up the main portal console form and decides what it opens first. When new data is created,
 * it saves the requested scheme and a runtime status in the page cache and invalidates the home
 * page. Unless a specific app or page was requested, it then sends the isLittleKInit result to a
 * custom control and activates the subclass's custom home tab. After data binding it opens the
 * requested app, or that app plus a page still held in the session. Failing that, it opens the app
 * and menu supplied by the first registered menu extension plugin. Before the form opens, it
 * cancels it if the user lacks permission for the requested app.
 */
package kd.bos.portal.pluginnew.common;

import com.alibaba.fastjson.JSONArray;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.container.Tab;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.widget.events.WidgetContainerDesignerListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.portal.service.MainPortalMenuInfoExtService;
import kd.bos.portal.util.DevportalUtil;
import kd.bos.portal.util.OpenPageUtils;
import kd.bos.portal.util.SystemParamConfigUtils;
import kd.bos.servicehelper.DispatchServiceHelper;

/**
 * Subclasses decide whether the portal is new, how the home page is invalidated, and which tab key
 * counts as the custom home page.
 */
public abstract class MainConsoleDesignerAbstract extends AbstractFormPlugin
        implements WidgetContainerDesignerListener {
    protected static Log logger = LogFactory.getLog(MainConsoleDesignerAbstract.class);

    public abstract boolean isNewPortal();

    public abstract void invalidHomePage();

    public abstract String getCustomHomePageId();

    @Override
    public void afterCreateNewData(final EventObject e) {
        // switchschemeid is written only when the caller passed a schemeId, while operationstatus
        // is set to runtime on every call.
        final String schemeId = (String) this.getView().getFormShowParameter().getCustomParam("schemeId");
        if (schemeId != null)
            this.getPageCache().put("switchschemeid", schemeId);
        this.getPageCache().put("operationstatus", "runtime");
        // Any exception from the home-page steps is logged by message only, so the form still
        // opens; a failure in invalidHomePage skips every later step.
        try {
            this.invalidHomePage();
            final String isOpenPage = (String) this.getView().getFormShowParameter().getCustomParam("isOpenPage");
            final String appNumber = (String) this.getView().getFormShowParameter().getCustomParam("appNumber");

            // 打开指定应用或者单据时不展示其他页面
            if ((StringUtils.isNotEmpty(isOpenPage) && Boolean.parseBoolean(isOpenPage)) || StringUtils.isNotEmpty(appNumber)) {
                return;
            }

            // 是否初始化过小K 影响首页展示内容
            if (SystemParamConfigUtils.getGPTHomeSwitch()) {
                sendXiaoKAvailableInfoToClient();
            }

            // 自定义首页
            if (activeCustomHomePage()) {
                return;
            }

        } catch (final Exception ex) {
            logger.error(ex.getMessage());
        }
    }

    /**
     * Returns false and leaves the current tab when the key is blank, the tabap control is missing
     * or has no items, or no item key matches the key (the last case is logged).
     */
    private boolean activeCustomHomePage() {
        String tabKey = getCustomHomePageId();
        Tab tab = getView().getControl("tabap");
        if (StringUtils.isNotBlank(tabKey) && tab != null && !CollectionUtils.isEmpty(tab.getItems())) {
            if (tab.getItems().stream().anyMatch(a -> a.getKey().equals(tabKey))) {
                tab.activeTab(tabKey);
                return true;
            } else {
                logger.info("MainConsoleDesignerAbstract afterCreateNewData activeHomePage not match custom home page");
            }
        }
        return false;
    }

    private void sendXiaoKAvailableInfoToClient() {
        // Starts as false so the control still gets a flag when the remote call throws; otherwise
        // the service's return value is passed through unchanged.
        Object isShowMessageTab = false;
        try {
            isShowMessageTab = DispatchServiceHelper.invokeBizService("ai", "cbp", "CbpService",
                    "isLittleKInit", new Object[]{RequestContext.get().getAccountId(), RequestContext.get().getTenantId()});
            logger.info("MainConsoleDesignerAbstract afterCreateNewData isShowMessageTab = {}", isShowMessageTab);
        } catch (Throwable e) {
            logger.error("MainConsoleDesignerAbstract sendXiaoKAvailableInfoToClient e", e);
        }
        // A missing customcontrolap control would raise a NullPointerException here, which the
        // catch in afterCreateNewData logs.
        final CustomControl ctr = this.getControl("customcontrolap");
        Map<String, Object> showMessageMap = new HashMap<>();
        showMessageMap.put("isShowMessageTab", isShowMessageTab);
        ctr.setData(showMessageMap);
    }

    @Override
    public void afterBindData(final EventObject e) {
        final String appNumber = (String) this.getView().getFormShowParameter().getCustomParam("appNumber");
        final String isOpenPage = (String) this.getView().getFormShowParameter().getCustomParam("isOpenPage");
        final String pageId = (String) this.getView().getFormShowParameter().getCustomParam("pageId");
        // Null when appNumber is blank, the app is not in the metadata cache, or the app has no
        // home id, and that null steers the branches below.
        final Map<String, Object> appParameter = getAppInfo(appNumber);

        // A page opens only when isOpenPage is true, appNumber and pageId are non-empty, the app
        // resolves and the page's view is still in the current session; if the view is gone
        // nothing opens and the fallback is not tried.
        if ((StringUtils.isNotEmpty(isOpenPage) && Boolean.parseBoolean(isOpenPage)) && StringUtils.isNotEmpty(appNumber)
                && StringUtils.isNotEmpty(pageId) && appParameter != null) {
            final IFormView formView = SessionManager.getCurrent().getView(pageId);
            if (formView != null) {
                // 打开应用及指定页面
                OpenPageUtils.openAppAndPage(appNumber, pageId, appParameter, this.getView());
            } else {
                return;
            }
            return;
        } else {
            // Reached when the page conditions fail; a resolvable app is opened at its home with
            // no menu.
            if (appParameter != null) {
                OpenPageUtils.openApp(appNumber, null, appParameter, this.getView());
                return;
            }
        }
        // 默认获取第一个找到的插件
        final Map<String, String> appInfo = getMenuInfoExt();
        // Continues only when the map holds a non-empty appNumber; a non-empty menuId then opens
        // that menu, otherwise the app home opens.
        if (!(appInfo.isEmpty() || !StringUtils.isNotEmpty(appInfo.get("appNumber")))) {
            final Map<String, Object> app = getAppInfo(appInfo.get("appNumber"));
            if (!(appInfo.isEmpty() || !StringUtils.isNotEmpty(appInfo.get("menuId")))) {
                openMenu(appInfo, app);
            } else {
                OpenPageUtils.openApp(appInfo.get("appNumber"), null, app, this.getView());
            }
        }
    }

    private Map<String, Object> getAppInfo(final String appNumber) {
        if (StringUtils.isBlank(appNumber)) {
            return null;
        }
        final AppInfo app = AppMetadataCache.getAppInfo(appNumber);
        if (app == null) {
            return null;
        }
        final String homeId = app.getHomeId();
        if (StringUtils.isBlank(homeId)) {
            this.getView().showTipNotification(ResManager.loadKDString("应用首页没有配置，请配置后再试！", "MainConsoleDesignerPlugin_0", "bos-portal-plugin", new Object[]{}), 3000);
            return null;
        }
        // openMenu merges this map last, so its view, appname and appmainnumber entries replace
        // any same-named menu entries.
        final Map<String, Object> appParameter = new HashMap<String, Object>();
        appParameter.put("view", this.getView());
        appParameter.put("appname", app.getName().getLocaleValue());
        appParameter.put("appmainnumber", app.getHomeNum());
        return appParameter;
    }

    private void openMenu(final Map<String, String> appInfo, final Map<String, Object> appParameter) {
        final String menuId = appInfo.get("menuId");
        final String appNumber = appInfo.get("appNumber");
        final AppMenuInfo menu = AppMetadataCache.getAppMenuInfo(appNumber, menuId);
        // Returns silently when the menu is not cached or the app did not resolve, so nothing
        // opens.
        if (menu == null || appParameter == null) {
            return;
        }

        final Map<String, Object> map = new HashMap<String, Object>();
        map.put("view", this.getView());
        map.put("formnumber", menu.getFormId());
        map.put("parametertype", menu.getParamType());
        map.put("parameter", JSONArray.parseObject(menu.getParams()));
        map.put("menuname", menu.getName());
        map.put("openType", menu.getOpenType());
        map.put("permItem", menu.getPermission());
        map.putAll(appParameter);

        OpenPageUtils.openApp(appNumber, menuId, map, this.getView());
    }

    /**
     * Takes only the first plugin of the BOS_SVC_MAIN_PORTAL_MENU extension point; no plugins or
     * any exception yields an empty map, which afterBindData treats as nothing to open.
     */
    private Map<String, String> getMenuInfoExt() {
        try {
            final PluginProxy<MainPortalMenuInfoExtService> pluginProxy = PluginProxy.create(null,
                    MainPortalMenuInfoExtService.class, "BOS_SVC_MAIN_PORTAL_MENU", null);
            final List<MainPortalMenuInfoExtService> plugins = pluginProxy.getPlugins();
            if (plugins != null && plugins.size() > 0) {
                final MainPortalMenuInfoExtService menuInfoExtService = plugins.get(0);
                return menuInfoExtService.mainPortalMenuInfo();
            }
        } catch (final Exception e) {
            logger.error("MainConsoleDesignerAbstract===>", e);
        }
        return Collections.emptyMap();
    }

    @Override
    public void preOpenForm(final PreOpenFormEventArgs e) {
        final FormShowParameter param = (FormShowParameter) e.getSource();
        final String appNumber = (String) param.getCustomParam("appNumber");
        // Forms without an appNumber parameter open without any permission check.
        if (appNumber == null) {
            return;
        }
        final boolean checkAppPermission = DevportalUtil.checkAppPermission(appNumber);
        // A failed check cancels the open and shows a message asking the user to have an
        // administrator authorise the app.
        if (!checkAppPermission) {
            e.setCancelMessage(ResManager.loadKDString("请通知管理员对该应用授权。", "MainConsoleDesignerPlugin_1", "bos-portal-plugin", new Object[]{}));
            e.setCancel(true);
        }
    }
}
