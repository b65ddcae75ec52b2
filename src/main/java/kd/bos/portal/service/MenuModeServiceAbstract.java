/*
 * Opens a portal application or one of its menu pages for the current user, after the user passes
 * access checks. openApp wraps the request in an OpenPageContext and runs the app/menu permission
 * check and the filter-scheme check. It then shows activity messages and hands control to the
 * subclass hook openAppMenuProcess. The subclass uses the protected helpers showAppWithOpenType
 * and doOpenMenu to pick a window style or to open a tab. Each tab page is keyed by an id made of
 * an app number or menu id plus the main page id, so a page that is already open is activated
 * instead of opened twice. Menu parameters arrive as JSON and are copied into a FormShowParameter
 * by reflection.
 */
package kd.bos.portal.service;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.base.parameter.ParameterService;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.list.ListFilterParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.utils.BeanUtils;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.model.PermResult;
import kd.bos.permission.model.perm.req.CheckPermissionReq;
import kd.bos.permission.model.perm.req.user.CheckUserBizAppReq;
import kd.bos.portal.model.BrandUpEnum;
import kd.bos.portal.plugin.trace.MenuTraceService;
import kd.bos.portal.pluginnew.CardUtils;
import kd.bos.portal.service.bo.OpenPageContext;
import kd.bos.portal.util.CollectAppAndMenuUtil;
import kd.bos.portal.util.MyCurrentAppUtil;
import kd.bos.portal.util.OpenPageUtils;
import kd.bos.portal.util.PortalMessageUtils;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.smc.ManageServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;

import org.apache.commons.lang3.StringUtils;

public abstract class MenuModeServiceAbstract {
    private static Log logger = LogFactory.getLog(MenuModeServiceAbstract.class);

    private static final String TABAP = "tabap";
    private static final String FILTER_SCHEME_ID = "filterSchemeId";
    private static final String APPNAME = "appname";
    private static final String APPMAINNUMBER = "appmainnumber";
    private static final String APPIMAGEURL = "appImageUrl";
    private static final String FORMNUMBER = "formnumber";
    private static final String PARAMETER = "parameter";
    private static final String WFTASK = "wftask";
    private static final String PARAMETERTYPE = "parametertype";
    private static final String APPID = "appid";
    private static final String TIME = "---time:";
    private static final String MESSAGE_ID = "messageId";
    private static final String TAB_TYPE = "tabType";
    private static final String OPEN_PAGE = "openPage";
    private static final String BILL_FORM_ID = "billFormId";
    private static final String SPLIT_STR = "@";

    private static final String NEW_WINDOW = "1";

    private static final String MODAL = "2";

    private static final String CUSTOMPARAMETERS = "customparameters";

    /**
     * App ids that get special handling in activatePage: the plugin-bearing view is fetched and
     * refreshed after activation. Only the yzjAppId entry of the request map is compared against
     * this list.
     */
    private static final String[] YZJ_APPS = { "wklw", "puin", "knct", "sche", "wkrt", "mtas", "feed", "drep" };

    /**
     * Page-cache key on the main page that holds a running count of opened tabs. doOpenApp reads
     * it as 3 when absent and writes the incremented value back as a string.
     */
    protected static final String HOMEPAGE_TABAP_COUNT = "homepage_tabap_count";
    protected static final String BOS_PORTAL_PLUGIN = "bos-portal-plugin";
    /**
     * Only traceMenu uses this pool, so menu-trace calls run off the request thread and a slow
     * trace service does not delay opening the page.
     */
    private static ThreadPool pool = ThreadPools.newCachedThreadPool("trace_user_menu_1", 0, 3);

    /**
     * Subclass supplies the key of the container that receives NewTabPage opens; showFormParameter
     * and openUrlWhenTypeIsUrl both target it.
     */
    protected abstract String getShowFormTargetKey();

    /**
     * Subclass performs the actual show of an already-built parameter; openMenuPage and
     * openUrlWhenTypeIsUrl call it as their last step.
     */
    protected abstract void showMenuPage(OpenPageContext openPageContext, FormShowParameter showParameter);

    /**
     * Hook that openApp runs only after both permission checks pass and the activity message has
     * been sent; the subclass decides from the context whether to open the app or a menu.
     */
    protected abstract void openAppMenuProcess(OpenPageContext openPageContext);

    /**
     * Consulted only when no existing page with the computed id is found; returning false stops
     * the new page from opening. isAppPage is true when called from doOpenApp and false when
     * called from doOpenMenu.
     */
    protected abstract boolean limitOpenPageNumber(OpenPageContext openPageContext, boolean isAppPage);

    /**
     * Entry point; the checks run before anything is shown, so a denied user sees only the check's
     * own message. Any exception thrown along the way is logged and reported on myappView as an
     * error notification instead of reaching the caller.
     */
    public void openApp(String appId, String menuId, Map<String, Object> map, IFormView myappView, String selfAppName) {
        try {
            OpenPageContext openPageContext = new OpenPageContext(appId, menuId, map, myappView, selfAppName);

            boolean result = checkPermission(openPageContext);
            if (!result) {
                return;
            }

            result = checkListFilterSchemePerm(openPageContext);
            if (!result) {
                return;
            }

            showAppFeatureMsg(openPageContext);

            openAppMenuProcess(openPageContext);

            AppInfo app = openPageContext.getAppInfo();

            // Reached only when no exception occurred, so the app and menu are recorded as in
            // current use only after the open path completes.
            MyCurrentAppUtil.putMyCurrentUseAppMenu(app.getId(), menuId);

        } catch (Exception e) {
            logger.error("openApp error", e);
            myappView.showErrorNotification(e.getMessage());
        }
    }

    /**
     * Turns the PermResult into a boolean for openApp. On failure a request carrying the
     * openUserFixedApp key silently deletes the user's pinned entry for this app number instead of
     * showing a message, so a pinned app the user may no longer open is removed.
     */
    private boolean checkPermission(OpenPageContext openPageContext) {
        Long userId = RequestContext.get().getCurrUserId();
        PermResult permResult = checkAppMenuPermission(openPageContext);
        Map<String, Object> map = openPageContext.getParameter();

        if (!permResult.isOk()) {
            if (map.containsKey("openUserFixedApp")) {
                DeleteServiceHelper.delete("bos_portal_userfixedapp",
                        new QFilter[] { new QFilter("user", "=", userId),
                                new QFilter("bizapp", "=", openPageContext.getAppNumber()) });
            } else {
                openPageContext.getCurrentView().showMessage(permResult.getMsg());
            }
            return false;
        }

        return true;
    }

    /**
     * Checks run in a fixed order: disabled app first, then the all-user-app rules, then app-level
     * permission, then menu/form-level permission. The first failing step returns, and each step
     * can only narrow the result.
     */
    private PermResult checkAppMenuPermission(OpenPageContext openPageContext) {
        AppInfo app = openPageContext.getAppInfo();
        Map<String, Object> map = openPageContext.getParameter();
        String menuId = openPageContext.getMenuId();
        String appNumber = openPageContext.getAppNumber();
        logger.info("checkAppMenuPermission begin..., menuId:" + menuId);

        Long userId = RequestContext.get().getCurrUserId();

        PermResult permResult = PermResult.ok();

        // Computed for every app but read only inside the all-user-app branch.
        boolean isSuperAdmin = PermissionServiceHelper.isAdminUser(userId, "10");
        boolean isDisableApp = checkIsDisableApp(app.getId());
        if (isDisableApp) {
            return PermResult.fail(ResManager.loadKDString("应用已禁用，无权访问。", "OpenPageUtils_12", BOS_PORTAL_PLUGIN));
        }

        // May be null; it is compared against the registered form list and later decides whether a
        // bound form exists.
        String formNumber = (String) map.get(FORMNUMBER);
        boolean isAllUserApp = app.isAllUserApp();
        // For an all-user app, only forms registered for that app in getCheckPermAllUserAppEntMap
        // go on to further checks. For example, an app whose registered list lacks the requested
        // formnumber returns ok here without any app or menu permission lookup.
        if (isAllUserApp) {

            // Apps numbered wftask pass immediately, before the admin and blacklist checks.
            if (appNumber.equals(WFTASK)) {
                return PermResult.ok();
            }
            if (isSuperAdmin && !OpenPageUtils.isAllowAdminBizOperate()) {
                return PermResult.fail(ResManager.loadKDString("管理员不允许做业务操作。", "ADMIN_CANNOT_DOBUSI", BOS_PORTAL_PLUGIN));
            }
            Set<String> appBlackSet = PermissionServiceHelper.getAppBlackSet(RequestContext.get().getCurrUserId());
            if (appBlackSet.contains(app.getId())) {
                return PermResult.fail(
                        ResManager.loadKDString("当前应用存在于全员应用黑名单中。", "CURAPP_IS_ALLUSERAPPBLACK", BOS_PORTAL_PLUGIN));
            }
            Map<String, List<String>> checkPermAllUserAppEntMap = PermissionServiceHelper.getCheckPermAllUserAppEntMap();
            List<String> entNums = checkPermAllUserAppEntMap.get(app.getId());
            // 全员应用中仅登记过的表单需要继续校验
            if (entNums == null || !entNums.contains(formNumber)) {
                return PermResult.ok();
            }
        }

        // Reached by ordinary apps and by registered forms of all-user apps; a failure here ends
        // the check before any menu lookup.
        permResult = PermissionServiceHelper.checkUserBizApp(new CheckUserBizAppReq(userId, app.getId()));
        if (!permResult.isOk()) {
            return permResult;
        }

        // 校验菜单权限
        if (StringUtils.isNotBlank(menuId)) {
            boolean isNotSpecialMenu = true;
            AppMenuInfo menu = null;
            try {
                menu = AppMetadataCache.getAppMenuInfo(appNumber, menuId);
            } catch (Exception e) {
                logger.error("checkAppMenuPermission", e);
            }
            // Without a view in the map, or without menu metadata, the form-level check is skipped
            // and the app-level result stands.
            IFormView view = (IFormView) map.get("view");
            if (menu != null && view != null) {
                String menuType = menu.getMenuType();
                // Link menus open an external address rather than a form, so no form permission is
                // checked for them.
                if ("link".equals(menuType)) {
                    return PermResult.ok();
                }
                Short menuSeq = menu.getSeq();
                // A menu sequence of -1 skips the form-level check entirely, so permResult stays
                // as returned by checkUserBizApp.
                if (menuSeq == -1) {
                    isNotSpecialMenu = false;
                }
                if (isNotSpecialMenu) {
                    if (formNumber != null) {
                        String parameterType = "";
                        if (map.get(PARAMETERTYPE) != null) {
                            parameterType = (String) map.get(PARAMETERTYPE);
                        }

                        String permItem = map.get("permItem") == null ? null
                                : map.get("permItem").toString();

                        boolean isOnlyCheckView = false;
                        String formId = view.getFormShowParameter().getFormId();
                        // When the requesting view is one of these two statistic cards, the first
                        // permission item is always checked, ignoring both permItem and
                        // parameterType.
                        if ("bos_card_numstatisticcard".equals(formId)
                                || "bos_card_sumstatisticcard".equals(formId)) {
                            isOnlyCheckView = true;
                        }
                        if (isOnlyCheckView) {
                            permResult = PermissionServiceHelper.checkPermission(new CheckPermissionReq(userId, null,
                                    app.getId(), formNumber, "47150e89000000ac"));
                        } else {
                            // With no explicit permItem, the parameter type picks the item,
                            // compared case-insensitively. Bill and Base parameter types use the
                            // second item code. List, Report and Form types, and any other or
                            // empty type, use the first. An explicit permItem from the map is
                            // checked as given.
                            if (StringUtils.isBlank(permItem)) {
                                if ("ListShowParameter".equalsIgnoreCase(parameterType)
                                        || "ReportShowParameter".equalsIgnoreCase(parameterType)
                                        || "FormShowParameter".equalsIgnoreCase(parameterType)) {

                                    permResult = PermissionServiceHelper.checkPermission(new CheckPermissionReq(userId,
                                            null, app.getId(), formNumber, "47150e89000000ac"));
                                } else if ("BillShowParameter".equalsIgnoreCase(parameterType)
                                        || "BaseShowParameter".equalsIgnoreCase(parameterType)) {

                                    permResult = PermissionServiceHelper.checkPermission(new CheckPermissionReq(userId,
                                            null, app.getId(), formNumber, "47156aff000000ac"));
                                } else {
                                    permResult = PermissionServiceHelper.checkPermission(new CheckPermissionReq(userId,
                                            null, app.getId(), formNumber, "47150e89000000ac"));
                                }
                            } else {
                                permResult = PermissionServiceHelper.checkPermission(
                                        new CheckPermissionReq(userId, null, app.getId(), formNumber, permItem));
                            }
                        }
                    } else {
                        // A menu with no bound form fails the check and also shows a tip on the
                        // requesting view, so the user sees why nothing opened.
                        String openPageUtils_6 = ResManager.loadKDString("当前菜单未绑定表单，请在【开发平台】重新配置。", "OpenPageUtils_6",
                                BOS_PORTAL_PLUGIN);
                        view.showTipNotification(openPageUtils_6);
                        permResult = PermResult.fail(openPageUtils_6);
                    }
                }
            }
        }

        logger.info("checkAppMenuPermission end..., permResult:{}", permResult);

        return permResult;
    }

    /**
     * Reads the menu's JSON parameter. When it names a filterSchemeId, the scheme must still exist
     * and the current user must have access to it. A missing parameter, a null parse result or an
     * empty scheme id passes.
     */
    private boolean checkListFilterSchemePerm(OpenPageContext openPageContext) {
        Map<String, Object> map = openPageContext.getParameter();
        IFormView currentView = openPageContext.getCurrentView();

        Object para = map.get(PARAMETER);
        if (para != null) {
            Map<String, Object> parameter = (Map<String, Object>) SerializationUtils.fromJsonString(para.toString(),
                    Map.class);
            String filterSchemeId = null;
            if (parameter != null) {
                filterSchemeId = (String) parameter.get(FILTER_SCHEME_ID);
            }
            if (StringUtils.isNotEmpty(filterSchemeId)) {
                boolean isHaveSchemeRecord = CardUtils.isHaveSchemeRecord(filterSchemeId);
                if (!isHaveSchemeRecord) {
                    currentView.showMessage(ResManager.loadKDString("当前方案已经被删除。", "OpenPageUtils_4", BOS_PORTAL_PLUGIN));
                    return false;
                }
                boolean isHaveSchemeAuth = OpenPageUtils.isHaveSchemeAuth(filterSchemeId,
                        RequestContext.get().getCurrUserId());
                if (!isHaveSchemeAuth) {
                    currentView.showMessage(ResManager.loadKDString("无当前方案权限。", "OpenPageUtils_5", BOS_PORTAL_PLUGIN));
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Sends activity messages for the app to the main page asynchronously. Only the exact string
     * "false" in the current form's showMessage custom param suppresses this; a missing param
     * still sends.
     */
    private void showAppFeatureMsg(OpenPageContext openPageContext) {
        IFormView mainPageView = openPageContext.getMainView();
        String appNumber = openPageContext.getAppNumber();
        IFormView currentView = openPageContext.getCurrentView();
        String showMessage = (String) currentView.getFormShowParameter().getCustomParam("showMessage");
        if (!"false".equals(showMessage)) {
            String mainPageId = mainPageView.getPageId();
            PortalMessageUtils.showActivityMessageAsync(mainPageId, appNumber);
        }
    }

    /**
     * The app's configured open type picks the style: "1" opens a new window, "2" opens a modal,
     * and any other value opens as a tab on the main page.
     */
    protected void showAppWithOpenType(OpenPageContext openPageContext) {

        AppInfo app = openPageContext.getAppInfo();

        String openType = app.getOpenType(); // 应用默认打开方式
        switch (openType) {
            case NEW_WINDOW:
                showFormWithNewWindow(openPageContext);
                break;
            case MODAL:
                showFormWithModal(openPageContext);
                break;
            default:
                // 默认的选项卡打开
                doOpenApp(openPageContext);
                break;
        }
    }

    /**
     * 新窗口模式打开
     */
    private void showFormWithNewWindow(OpenPageContext openPageContext) {
        String appNumber = openPageContext.getAppNumber();
        IFormView currentView = openPageContext.getCurrentView();
        String formNumber = openPageContext.getFormNumber();

        // These two app numbers are opened by URL with the form number as the formId query value;
        // every other app number is opened as a NewWindow form.
        if ("devportal".equals(appNumber) || "devnew".equals(appNumber)) {
            currentView.openUrl("?formId=" + formNumber);
        } else {
            FormShowParameter fsp = new FormShowParameter();
            fsp.setFormId(formNumber);
            fsp.getOpenStyle().setShowType(ShowType.NewWindow);
            currentView.showForm(fsp);
        }

    }

    /**
     * 模式窗口打开
     */
    private void showFormWithModal(OpenPageContext openPageContext) {
        IFormView currentView = openPageContext.getCurrentView();
        String formNumber = openPageContext.getFormNumber();
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId(formNumber);
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        currentView.showForm(fsp);
    }

    /**
     * 页签式打开应用
     */
    private void doOpenApp(OpenPageContext openPageContext) {
        IFormView mainPageView = openPageContext.getMainView();
        IFormView currentView = openPageContext.getCurrentView();
        String appNumber = openPageContext.getAppNumber();
        String mainPageId = mainPageView.getPageId();
        Map<String, Object> map = openPageContext.getParameter();

        Tab tab = (Tab) mainPageView.getControl(TABAP);
        for (Control ctrl : tab.getItems()) {
            if (ctrl.getKey().equals(appNumber)) {
                tab.activeTab(appNumber);
                // Forwards the main view's pending actions, such as the tab switch, through the
                // current view.
                currentView.sendFormAction(mainPageView);
                return;
            }
        }

        // This id format matches the one openAppPage builds, since it receives the app number as
        // appID, so later calls find the same page. For example, app "fi" on main page "rootabc"
        // gives "firootabc".
        String appPageId = appNumber + mainPageId;
        IFormView appPageView = mainPageView.getViewNoPlugin(appPageId);
        if (appPageView != null) {
            // 激活已打开应用页面
            activatePage(appPageId, currentView, map);
        } else {
            // 页签限定
            if (!limitOpenPageNumber(openPageContext, true)) {
                return;
            }
            // 如果页面第一次打开,打开页面
            openAppPage(appNumber, map);
            // 第一次打开页面要发送子页面事件
            Object newWindowPageId = map.get("newWindosPageId");
            if (newWindowPageId != null) {
                appPageView = mainPageView.getViewNoPlugin(appPageId);
                if (appPageView != null) {
                    IFormView formView = SessionManager.getCurrent().getView((newWindowPageId).toString());
                    if (formView != null) {
                        FormShowParameter formShowParameter = formView.getFormShowParameter();
                        formShowParameter.setRootPageId(mainPageId);
                        formShowParameter.setParentPageId(appPageId);
                        formShowParameter
                                .setPageId(formShowParameter.getPageId() + kd.bos.util.StringUtils.randomNumber(16));
                        appPageView.showForm(formShowParameter);
                        currentView.sendFormAction(appPageView);
                    }
                }
            }

            // 记录页签打开次数
            appPageView = mainPageView.getViewNoPlugin(appPageId);
            if (appPageView != null) {
                IPageCache homepagePageCache = mainPageView.getService(IPageCache.class);
                String homepageTabapCount = homepagePageCache.get(HOMEPAGE_TABAP_COUNT);
                int count = homepageTabapCount == null ? 3 : Integer.parseInt(homepageTabapCount);
                homepagePageCache.put(HOMEPAGE_TABAP_COUNT, ++count + "");
            }
        }
    }

    /**
     * 打开功能菜单
     */
    protected void doOpenMenu(OpenPageContext openPageContext) {

        String menuId = openPageContext.getMenuId();
        boolean isAppHome = openPageContext.isAppHome();

        // PC端应用首页不应该在此打开
        if (menuId == null || isAppHome) {
            return;
        }
        Map<String, Object> map = openPageContext.getParameter();
        String markId = menuId;
        Object parameterStr = map.get(PARAMETER);
        if (parameterStr != null) {
            Map<String, Object> parameter = (Map<String, Object>) SerializationUtils.fromJsonString(
                    parameterStr.toString(), Map.class);
            String filterSchemeId = null;
            if (parameter != null) {
                filterSchemeId = (String) parameter.get(FILTER_SCHEME_ID);
            }
            if (StringUtils.isNotEmpty(filterSchemeId)) {
                markId = menuId + SPLIT_STR + filterSchemeId;
            }
        }

        IFormView mainView = openPageContext.getMainView();
        String mainPageId = mainView.getPageId();
        String menuPageId = markId + mainPageId;

        IFormView menuFormView = mainView.getViewNoPlugin(menuPageId);
        // An existing page is only re-activated; the page limit is checked only before creating a
        // new page.
        if (menuFormView != null) {
            // 激活已打开菜单页面
            activatePage(menuPageId, openPageContext.getCurrentView(), map);
        } else {
            // 页签限定
            if (!limitOpenPageNumber(openPageContext, false)) {
                return;
            }
            // 如果页面第一次打开,打开页面
            openMenuPage(openPageContext);
        }
    }

    /**
     * 激活已打开页面
     */
    private void activatePage(String pageID, IFormView view, Map<String, Object> map) {

        List<String> yzjAppList = Arrays.asList(YZJ_APPS);
        Object yzjAppIdObj = map.get("yzjAppId");
        String zyjAppId = "";
        if (!ObjectUtils.isEmpty(yzjAppIdObj)) {
            zyjAppId = (String) yzjAppIdObj;
        }

        // The text before the first "root" in the page id serves only as the logged menu or app
        // id. For example, "firootabc" logs "fi".
        String menuId = pageID.split("root")[0];
        IFormView childView = view.getViewNoPlugin(pageID);
        // 工作流任务页面取带插件的视图
        if (childView != null && WFTASK.equals(childView.getFormShowParameter().getAppId())) {
            childView = view.getView(pageID);
        }

        // 云之家应用页面取带插件的视图
        if (yzjAppList.contains(zyjAppId)) {
            childView = view.getView(pageID);
        }

        if (childView != null) {
            if (!view.getPageId().equalsIgnoreCase(childView.getPageId())) {
                Map<String, Object> customparameters = (HashMap<String, Object>) map.get(CUSTOMPARAMETERS);

                // 修改子页面参数
                childView.getFormShowParameter().getCustomParams().remove(MESSAGE_ID);
                childView.getFormShowParameter().getCustomParams().remove(TAB_TYPE);
                childView.getFormShowParameter().getCustomParams().remove(OPEN_PAGE);
                childView.getFormShowParameter().getCustomParams().remove(BILL_FORM_ID);

                if (customparameters != null) {
                    if (customparameters.get(MESSAGE_ID) != null) {
                        childView.getFormShowParameter().setCustomParam(MESSAGE_ID,
                                customparameters.get(MESSAGE_ID));
                    }

                    if (customparameters.get(TAB_TYPE) != null) {
                        childView.getFormShowParameter().setCustomParam(TAB_TYPE, customparameters.get(TAB_TYPE));
                    }

                    if (customparameters.get(OPEN_PAGE) != null) {
                        childView.getFormShowParameter().setCustomParam(OPEN_PAGE, customparameters.get(OPEN_PAGE));
                    }

                    if (customparameters.get(BILL_FORM_ID) != null) {
                        childView.getFormShowParameter().setCustomParam(BILL_FORM_ID,
                                customparameters.get(BILL_FORM_ID));
                    }
                }
                // Access is marked as granted on the reused page, as openAppPage and openMenuPage
                // do for new pages.
                childView.getFormShowParameter().setHasRight(true);
                childView.activate();
                newPortalSelectAppTab(childView);
                // 工作流任务页面激活后刷新
                if (WFTASK.equals(childView.getFormShowParameter().getAppId())) {
                    childView.updateView();
                }

                // 云之家应用页面激活后刷新
                if (yzjAppList.contains(zyjAppId)) {
                    childView.updateView();
                }
                // Sends the child page's actions, including the activation and any refresh,
                // through the requesting view.
                view.sendFormAction(childView);
                String userId = RequestContext.get().getUserId();
                String time = new SimpleDateFormat(OpenPageUtils.YYY_MM_DD_HH_MM_SS).format(new Date(System.currentTimeMillis()));
                String debugInfo = "the ending of click APP debug info is: ---userID:" + userId + TIME + time
                        + "---menuId Or appId:" + menuId + "---PageID" + pageID;
                logger.info(debugInfo);
            }
        } else {
            logger.debug("the pageView of need activate is null, the pageID is: " + pageID);
            view.showTipNotification(
                    ResManager.loadKDString("系统已超时，请重新刷新登录。", "OpenPageUtils_10", BOS_PORTAL_PLUGIN));
        }
    }

    /**
     * 打开应用页面
     */
    private void openAppPage(String appID, Map<String, Object> map) {
        if (map.get(APPNAME) == null || map.get(APPMAINNUMBER) == null || map.get("view") == null) {
            logger.info("OpenPageUtils----openAppPage----appmainnumber or view in map is null [105]");
            return;
        }
        IFormView view = (IFormView) map.get("view");
        // Throws when neither the main view nor the root view can be found; openApp catches the
        // error and shows it.
        IFormView mainPageView = getMainPageView(view);
        String mainPageID = mainPageView.getPageId();
        String appName = map.get(APPNAME).toString();
        String appMainNumber = map.get(APPMAINNUMBER).toString();

        Map<String, Object> customMap = new HashMap<String, Object>();
        customMap.put(APPID, appID);
        customMap.put(APPNAME, appName);
        Object imageUrl = map.get(APPIMAGEURL);
        if (imageUrl != null) {
            customMap.put(APPIMAGEURL, getAppImgUrl(imageUrl.toString()));
        }

        // Caller-supplied custom parameters are merged last, so they can override appid, appname
        // and the image URL set just above.
        Map<String, Object> params = (Map<String, Object>) map.get(CUSTOMPARAMETERS);
        if (params != null) {
            customMap.putAll(params);
        }

        String appPageID = appID + mainPageID;
        FormShowParameter para = new FormShowParameter();
        para.setAppId(appID);
        para.setCustomParams(customMap);
        para.getOpenStyle().setTargetKey(TABAP);
        para.getOpenStyle().setShowType(ShowType.NewTabPage);
        para.setFormId(appMainNumber);
        para.setCaption(appName);
        para.setPageId(appPageID);
        para.setHasRight(true);// 必须添加
        // 打开页面的超时时间
        para.setInvokeTimeout(300);
        // Only the string "true" keeps focus on the current tab; a Boolean true in the map does
        // not match.
        if("true".equals(map.get("noSwitchFocus"))){
            para.getOpenStyle().setNoSwitchFocus(true);
        }
        // Applies to the requesting view, not to the new app page.
        setBrandUpApp(view);
        // If the request came from the main page itself, it shows the form directly. Otherwise the
        // form is shown on the main page and its actions are forwarded through the requesting
        // view.
        if (mainPageView.getPageId().equals(view.getPageId())) {
            view.showForm(para);
        } else {
            mainPageView.showForm(para);
            view.sendFormAction(mainPageView);
        }
        String userId = RequestContext.get().getUserId();
        String time = new SimpleDateFormat(OpenPageUtils.YYY_MM_DD_HH_MM_SS).format(new Date(System.currentTimeMillis()));
        String debugInfo = "the ending of click APP debug info is: ---userID:" + userId + TIME + time + "---appID:"
                + appID + "---appName:" + appName + "---appPageID:" + appPageID;
        logger.info(debugInfo);

    }

    /**
     * 打开功能菜单页面
     */
    private void openMenuPage(OpenPageContext openPageContext) {

        Map<String, Object> map = openPageContext.getParameter();
        String appNumber = openPageContext.getAppNumber();
        String menuId = openPageContext.getMenuId();
        IFormView mainPageView = openPageContext.getMainView();

        IFormView view = (IFormView) map.get("view");
        if (view == null) {
            logger.info("OpenPageUtils----openMenuPage----view in map is error [143]");
            return;
        }

        AppMenuInfo appMenuInfo = openPageContext.getAppMenuInfo();
        if (Objects.nonNull(appMenuInfo) && "link".equals(appMenuInfo.getMenuType())) {
            logger.info("OpenPageUtils----openMenuPage---- menu type is link");
            openUrlWhenTypeIsUrl(openPageContext);
            return;
        }

        // 解析菜单参数
        Map<String, Object> parameter = new HashMap<>();
        Object parameterStr = map.get(PARAMETER);
        if (parameterStr != null) {
            // With no parameter string the map stays empty. If the JSON parses to null, parameter
            // becomes null and showFormParameter must cope with null.
            parameter = (Map<String, Object>) SerializationUtils.fromJsonString(parameterStr.toString(), Map.class);
        }
        String filterSchemeId = null;
        if (parameter != null) {
            filterSchemeId = (String) parameter.get(FILTER_SCHEME_ID);
        }
        String markId;
        if (StringUtils.isNotEmpty(filterSchemeId)) {
            markId = menuId + SPLIT_STR + filterSchemeId;
        } else {
            markId = menuId;
        }
        String menuPageId = markId + mainPageView.getPageId();

        // doOpenMenu checks with getViewNoPlugin, but a view can still hold this id here. In that
        // case a random 16-digit suffix gives the new page a distinct id instead of replacing the
        // old one.
        boolean existView = mainPageView.existView(menuPageId);
        if (existView) {
            menuPageId = menuPageId + "_" + kd.bos.login.utils.StringUtils.randomNumber(16);
        }
        // Checked after the link branch, so link menus need no form number.
        if (map.get(FORMNUMBER) == null) {
            logger.info("OpenPageUtils----openMenuPage----form number is null [144]");
            return;
        }
        String formNumber = map.get(FORMNUMBER).toString();

        String parameterType = "";
        Object objParamType = map.get(PARAMETERTYPE);
        if (objParamType == null) {
            parameterType = "FormShowParameter";
        } else {
            parameterType = objParamType.toString();
        }

        // Requires a non-null form number; the parameter map may be empty or null.
        FormShowParameter fsp = showFormParameter(formNumber, parameterType, parameter, map);
        fsp.setHasRight(true);// 必须添加

        // 设置应用id
        fsp.setAppId(appNumber);

        // 添加自定义参数
        Map<String, Object> params = (Map<String, Object>) map.get(CUSTOMPARAMETERS);
        // Replaces the whole custom map, including the JSON parameter map that showFormParameter
        // set, instead of merging into it.
        if (params != null) {
            fsp.setCustomParams(params);
        }

        Map<String, Object> customMap = fsp.getCustomParams();
        if (customMap == null) {
            customMap = new HashMap<>();
        }
        // 新版首页AI语音全屏展示
        Boolean isAIVoiceRequest = (Boolean) customMap.get("isAIVoiceRequest");
        if (isAIVoiceRequest != null && isAIVoiceRequest.booleanValue()) {
            Map<String, String> openStyleCustParam = fsp.getOpenStyle().getCustParam() != null
                    ? fsp.getOpenStyle().getCustParam() : new HashMap<>();
            openStyleCustParam.put("isFullScreen", "true");
            fsp.getOpenStyle().setCustParam(openStyleCustParam);
        }

        // 菜单配置为模态时以模态打开
        if (appMenuInfo != null && "Modal".equals(appMenuInfo.getOpenType())) {
            fsp.getOpenStyle().setShowType(ShowType.Modal);
        }

        // The app number is written after any replacement above, so the opened page always carries
        // appid.
        customMap.put(APPID, appNumber);
        fsp.setCustomParams(customMap);
        fsp.setPageId(menuPageId);
        // showform
        showMenuPage(openPageContext, fsp);
        // 记录菜单访问
        traceMenu(appNumber, menuId, formNumber);

        // 方便定位问题
        String userId = RequestContext.get().getUserId();
        String time = new SimpleDateFormat(OpenPageUtils.YYY_MM_DD_HH_MM_SS).format(new Date(System.currentTimeMillis()));
        String debugInfo = "the ending of click MENU debug info is: ---userID:" + userId + TIME + time + "---menuID:"
                + menuId + "---menuPageID:" + menuPageId;
        logger.info(debugInfo);

        // 分类收集功能菜单
        JSONObject menuInfo = new JSONObject();
        menuInfo.put("type", "menu");
        menuInfo.put("id", menuId);
        menuInfo.put("name", map.get("menuname"));
        menuInfo.put(APPID, appNumber);
        menuInfo.put("appname", openPageContext.getAppName());
        // Runs on a pooled thread with a copy of the request context, since the collector needs
        // the current user after this request returns.
        CollectAppAndMenuUtil menuThread = new CollectAppAndMenuUtil(RequestContext.get(), menuInfo);
        ThreadPools.executeOnceIncludeRequestContext("manageMenuInfo", menuThread);
    }

    /**
     * 菜单类型为链接时，以页签打开链接地址
     */
    private boolean openUrlWhenTypeIsUrl(OpenPageContext openPageContext) {
        AppMenuInfo menu = openPageContext.getAppMenuInfo();
        IFormView currentView = openPageContext.getCurrentView();
        if (menu == null) {
            return false;
        }
        String linkUrl = menu.getLinkUrl();
        if (StringUtils.isEmpty(linkUrl)) {
            currentView.showMessage(
                    ResManager.loadKDString("找不到菜单页面，请检查菜单配置。", "OpenPageUtils_14", BOS_PORTAL_PLUGIN));
            return false;
        } else {
            FormShowParameter fsp = new FormShowParameter();
            IFormView mainPageView = openPageContext.getMainView();
            String pageId = menu.getId() + mainPageView.getPageId();
            fsp.setCaption(menu.getName().getLocaleValue());
            fsp.setPageId(pageId);
            fsp.setCustomParam("linkUrl", linkUrl);
            fsp.setFormId("bos_open_url");
            fsp.getOpenStyle().setShowType(ShowType.NewTabPage);
            fsp.getOpenStyle().setTargetKey(getShowFormTargetKey());
            showMenuPage(openPageContext, fsp);
        }
        return true;
    }

    /**
     * A null set from the management service counts as no disabled apps, so the app is treated as
     * enabled.
     */
    private boolean checkIsDisableApp(String appId) {
        Set<String> disabledAppIds = ManageServiceHelper.getDisabledAppIds();
        boolean disableApp = disabledAppIds != null && disabledAppIds.contains(appId);
        return disableApp;
    }

    /**
     * Counts rows where the scheme matches and the scheme is fixed, owned by the user, or shared
     * with the user; any count above zero grants access. The three parameters fill the positional
     * placeholders in the order the SQL lists them.
     */
    private boolean isHaveSchemeAuth(String schemeId, Long userId) {
        SqlParameter[] params = new SqlParameter[] {
                new SqlParameter(":FSCHEMEID", java.sql.Types.VARCHAR, schemeId),
                new SqlParameter(":FUSERID", java.sql.Types.BIGINT, userId),
                new SqlParameter(":FBASEDATAID", java.sql.Types.BIGINT, userId) };
        String sql = "SELECT COUNT(1) FROM T_BAS_FILTERSCHEME T1 LEFT JOIN T_BAS_SHAREFILTERSCHEME T3 ON T1.FSCHEMEID = T3.FSCHEMEID LEFT JOIN T_BAS_SCHEMESHAREUSERS T4 ON T3.FID = T4.FID WHERE T1.FSCHEMEID = ? AND (T1.FISFIXED = '1' OR T1.FUSERID = ? OR T4.FBASEDATAID = ?)";
        ResultSetHandler<Boolean> action = new ResultSetHandler<Boolean>() {
            @Override
            public Boolean handle(ResultSet rs) throws SQLException {
                // An empty result set gives false, the same as a zero count.
                if (rs.next() && rs.getInt(1) > 0) {
                    return Boolean.TRUE;
                }
                return Boolean.FALSE;
            }
        };
        Boolean isHaveSchemeAuth = DB.query(DBRoute.basedata, sql, params, action);
        return isHaveSchemeAuth;
    }

    /**
     * An empty URL falls back to the default icon path, and one leading slash is stripped. For
     * example, "/img/a.png" becomes "img/a.png", while "/" alone stays as is.
     */
    private String getAppImgUrl(String url) {
        if (kd.bos.dataentity.utils.StringUtils.isEmpty(url)) {
            return "icons/pc/entrance/default_48_48.png";
        } else if (url.startsWith("/") && url.length() > 1) {
            url = url.substring(1);
        }
        return url;
    }

    /**
     * When the view's appNumber custom param is known to BrandUpEnum, it sets isHideHomeTab to
     * false on that same view; unknown or empty numbers change nothing.
     */
    private void setBrandUpApp(IFormView view) {
        if (view != null) {
            String appNumber = (String) view.getFormShowParameter().getCustomParam("appNumber");
            if (kd.bos.util.StringUtils.isNotEmpty(appNumber)) {
                if (BrandUpEnum.getAppNumbers(appNumber) != null) {
                    view.getFormShowParameter().setCustomParam("isHideHomeTab", false);
                }
            }
        }
    }

    /**
     * 新版门户打开应用,设置默认显示APP触发设置
     */
    private void newPortalSelectAppTab(IFormView formView) {

        boolean isNewPortal = ParameterService.isSupportNewPortal();
        if (!isNewPortal) {
            return;
        }

        if (!WFTASK.equals(formView.getFormShowParameter().getAppId())) {
            Tab tab = (Tab) formView.getControl("_submaintab_");
            if (tab != null) {
                tab.activeTab("appmiantab");
            }
        }
    }

    /**
     * Builds the show parameter for a menu form. List types are marked as lists and get billFormId
     * filled when the form's entity is a bill; other types get formId defaulted to the form
     * number. Fields are then copied by reflection, and the open style is set. An isModal of "1"
     * opens modal without a title, "0" opens a tab, and otherwise the map's openType "Modal"
     * decides.
     */
    private FormShowParameter showFormParameter(String formNumber, String parameterType,
            Map<String, Object> parameter, Map<String, Object> map) {
        FormShowParameter sp = null;
        if ("ListShowParameter".equalsIgnoreCase(parameterType) && Objects.nonNull(parameter)) {
            parameter.put("type", "list");
            String billFormId = (String) parameter.get(BILL_FORM_ID);
            if (billFormId == null) {
                // Forms whose entity type id is "empty" are skipped, so billFormId stays unset for
                // them.
                String entityId = FormMetadataCache.getFormConfig(formNumber).getEntityTypeId();
                if (!"empty".equalsIgnoreCase(entityId)) {
                    MainEntityType dt = EntityMetadataCache.getDataEntityType(entityId);
                    if (dt instanceof BillEntityType) {
                        parameter.put(BILL_FORM_ID, formNumber);
                    }
                }
            }
            sp = FormShowParameter.createFormShowParameter(parameter);
        } else {
            if (Objects.nonNull(parameter) && parameter.get("formId") == null)
                parameter.put("formId", formNumber);
            sp = FormShowParameter.createFormShowParameter(parameter);
        }
        // 设置参数列表
        setParameterValue(sp, parameter);
        // With a null parameter map, the parameter is returned without an open style or custom
        // params.
        if (Objects.isNull(parameter)) {
            return sp;
        }
        String isModal = (String) parameter.get("isModal");
        if ("1".equals(isModal)) {
            sp.getOpenStyle().setShowType(ShowType.Modal);
            sp.setShowTitle(false);
        } else if ("0".equals(isModal)) {
            sp.getOpenStyle().setShowType(ShowType.NewTabPage);
            sp.getOpenStyle().setTargetKey(getShowFormTargetKey());
        } else {
            // For example, with no isModal and a map openType of "Modal", the page opens modal;
            // any other or missing openType opens a tab at the subclass's target key.
            Object openType = null;
            if (map != null) {
                openType = map.get("openType");// 清单的显示方式
            }
            String openTypeStr = null;
            if (openType != null) {
                openTypeStr = openType.toString();
            }
            if ("Modal".equals(openTypeStr)) {
                sp.getOpenStyle().setShowType(ShowType.Modal);
            } else {
                sp.getOpenStyle().setShowType(ShowType.NewTabPage);
                sp.getOpenStyle().setTargetKey(getShowFormTargetKey());
            }
        }
        // The whole parameter map, including type, formId and billFormId, also becomes the page's
        // custom params.
        sp.setCustomParams(parameter);
        return sp;
    }

    /**
     * Any reflection or parse error is only logged, so fields set before the error keep their
     * values and later fields are left untouched.
     */
    private void setParameterValue(FormShowParameter showParameter, Map<String, Object> params) {
        if (params != null) {
            Class<?> clazz = showParameter.getClass();
            try {
                exeClass(showParameter, params, clazz);
            } catch (Exception e) {
                logger.error(e);
            }
        }
    }

    /**
     * Walks the class and then each superclass up to Object. For every non-final field it takes
     * the first map key equal to the field name ignoring case, converts the value, and writes it
     * into the field. For example, key "showtitle" with Boolean false becomes "false" and sets a
     * boolean field showTitle to false.
     */
    @SuppressWarnings("unchecked")
    private void exeClass(FormShowParameter showParameter, Map<String, Object> params, Class<?> clazz)
            throws IllegalArgumentException, IllegalAccessException, IOException {
        if (clazz == Object.class) {
            return;
        }
        Field[] fields = clazz.getDeclaredFields();
        A: for (Field field : fields) {
            // 忽略final字段
            if (Modifier.isFinal(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            // 对类身上的属性字段进行操作
            String paramName = field.getName();
            // The generic type name, such as "java.lang.String", "int" or a parameterised Map, is
            // matched by suffix below, so the order of the checks matters.
            String type = field.getGenericType().getTypeName();
            // 参数map,放的数据和形参要一样
            for (Iterator<Map.Entry<String, Object>> it = params.entrySet().iterator(); it.hasNext();) {
                Map.Entry<String, Object> entry = it.next();
                String pName = entry.getKey();
                // A status entry must be a String holding an integer, which is mapped through
                // OperationStatus.forValue.
                if (pName.equalsIgnoreCase("status") && paramName.equalsIgnoreCase(pName)) {
                    int paramValue = Integer.parseInt((String) entry.getValue());
                    field.set(showParameter, OperationStatus.forValue(paramValue));
                    continue A;
                }
                // A listFilterParameter entry is treated as a filter string and wrapped in a new
                // ListFilterParameter.
                if (pName.equalsIgnoreCase("listFilterParameter") && paramName.equalsIgnoreCase(pName)) {
                    String paramValue = (String) params.get(pName);
                    ListFilterParameter filterParameter = new ListFilterParameter();
                    filterParameter.setQFilter(paramValue);
                    field.set(showParameter, filterParameter);
                    continue A;
                }
                if (!paramName.equalsIgnoreCase(pName)) {
                    continue;
                }
                // Values that are not a LinkedHashMap, String, Boolean or Number leave paramValue
                // empty. A String field then receives "", and numeric parsing of "" throws.
                String paramValue = "";
                if (params.get(pName) instanceof LinkedHashMap) {
                    LinkedHashMap paramLinkedHashMap = (LinkedHashMap) params.get(pName);
                    // A LinkedHashMap value is read as a localized string and reduced to its text
                    // for the current locale.
                    LocaleString captionName = LocaleString.fromMap(paramLinkedHashMap);
                    String captionLocalName = captionName.getLocaleValue();
                    paramValue = captionLocalName;
                } else if (params.get(pName) instanceof String) {
                    paramValue = (String) params.get(pName);
                } else if (params.get(pName) instanceof Boolean || params.get(pName) instanceof Number) {
                    paramValue = String.valueOf(params.get(pName));
                }
                // 根据属性字段的类型来强制转换属性值,设置类字段,Object类型用字符串传送
                // 可以自己判断字段类型来做具体的参数转换
                if (type.endsWith("Object")) {
                    field.set(showParameter, paramValue);
                } else if (type.endsWith("String")) {
                    field.set(showParameter, paramValue);
                } else if (type.endsWith("int") || type.endsWith("Integer")) {
                    field.set(showParameter, Integer.parseInt(paramValue));
                } else if (type.endsWith("double") || type.endsWith("Double")) {
                    field.set(showParameter, Double.parseDouble(paramValue));
                } else if (type.endsWith("boolean") || type.endsWith("Boolean")) {
                    field.set(showParameter, Boolean.parseBoolean(paramValue));
                } else if (type.endsWith("float") || type.endsWith("Float")) {
                    field.set(showParameter, Float.parseFloat(paramValue));
                } else if (type.endsWith("short") || type.endsWith("Short")) {
                    field.set(showParameter, Short.parseShort(paramValue));
                } else if (type.endsWith("long") || type.endsWith("Long")) {
                    field.set(showParameter, Long.parseLong(paramValue));
                } else if (type.endsWith("byte") || type.endsWith("Byte")) {
                    field.set(showParameter, Byte.parseByte(paramValue));
                } else if (type.endsWith("Map<java.lang.String, java.lang.Object>")) {
                    field.set(showParameter, SerializationUtils.fromJsonString(paramValue, Map.class));
                }
                // 只取第一个匹配的参数
                continue A;
            }
        }
        // 把父类也反射赋值
        Class<?> clazzs = clazz.getSuperclass();
        exeClass(showParameter, params, clazzs);

    }

    /**
     * Records the menu visit on the shared pool with the request context. The app's cloud id and a
     * trace service bean looked up by name are passed on. Any failure is only logged and never
     * affects the opened page.
     */
    private void traceMenu(String appNumber, String menuid, String formNumber) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final AppInfo app = AppMetadataCache.getAppInfo(appNumber);
                    MenuTraceService menuTraceService = (MenuTraceService) BeanUtils
                            .getBean("kd.bos.ais.core.sync.AisMenuTraceServiceImpl");
                    menuTraceService.traceMenu(app.getCloudId(), appNumber, formNumber, menuid, true, null, null);
                } catch (Exception e) {
                    logger.error("traceMenu error", e);
                }
            }
        }, RequestContext.get());
    }

    /**
     * Prefers the view's main view and falls back to the view under its root page id. When neither
     * exists it throws a KDException, which openApp turns into an error notification.
     */
    private IFormView getMainPageView(IFormView myappView) {
        IFormView mainPageView = myappView.getMainView();
        if (mainPageView == null) {
            // 主页面都没有打开,则获取根页面view;
            logger.info("OpenPageUtils----openApp----mainView is null");
            String rootPageId = myappView.getFormShowParameter().getRootPageId();
            mainPageView = myappView.getView(rootPageId);
            if (mainPageView == null) {
                logger.info("OpenPageUtils----openApp----getViewByRootPageId is null");
                throw new KDException(new ErrorCode("mainView is null", "mainView is null"), new Object[0]);
            }
        }
        return mainPageView;
    }
}
