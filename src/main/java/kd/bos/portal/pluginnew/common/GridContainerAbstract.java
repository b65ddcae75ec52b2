/*
 * Runs a portal home page made of a grid of cards. It picks the layout scheme (a portal_scheme
 * record) the current user should see, sends its layout to the grid container control and opens
 * each card's form inside the grid. Users can enter design mode, add cards or mark them for
 * deletion, then save the layout as a personal, system or group scheme, or switch, delete and set
 * default schemes. Shared state lives in the page cache: current scheme id and type, layout JSON,
 * card config and card page maps, pending deletions and hidden card ids. Clicks reach itemClick,
 * dialog answers reach confirmCallBack or closedCallBack, and saves end in editEnd.
 */
package kd.bos.portal.pluginnew.common;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.ext.form.container.GridContainer;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.FloatMenu;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.model.AdminType;
import kd.bos.portal.constant.SchemeType;
import kd.bos.portal.model.CardInfo;
import kd.bos.portal.pluginnew.CardUtils;
import kd.bos.portal.service.PortalMenuService;
import kd.bos.portal.service.PortalSchemeService;
import kd.bos.portal.service.dto.CardResult;
import kd.bos.portal.service.factory.PortalSchemeServiceFactory;
import kd.bos.service.ServiceFactory;
import kd.bos.service.metadata.MetadataService;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;

/**
 * Registered in registerListener as the tab-select listener for two tab controls and as the
 * item-click listener for both the float menu and the grid container, so one itemClick switch
 * serves menu items and grid events.
 */
public class GridContainerAbstract extends AbstractFormPlugin implements TabSelectListener, ClickListener, ItemClickListener{
    /**
     * Used in two ways: as the parameter key under which the client sends a layout JSON string
     * with an item click, and as a page cache key holding the design-mode layout that new cards
     * are appended to.
     */
    public static final String LAYOUT = "layout";
    /**
     * Resource project name passed to every ResManager.loadKDString call in this class.
     */
    public static final String BOS_PORTAL_PLUGIN = "bos-portal-plugin";

    /**
     * 移动应用首页appmiantab,H5首页tabpageap
     */
    private static final String APPMIANTAB = "appmiantab";
    /**
     * Together with APPMIANTAB, this is one of the only two tab keys that make tabSelected ask the
     * client grid to refresh.
     */
    private static final String TABPAGEAP = "tabpageap";
    /**
     * 云星瀚系统
     */
    private static final String GLAXY_MODE = "2";

    private static Log logger = LogFactory.getLog(GridContainerAbstract.class);
    /**
     * Action id shared by the card picker's close callback and the config dialogs' close
     * callbacks; closedCallBack treats both results the same way.
     */
    public static final String CALLBACK_SHOWNEWCARDTYPEFORM = "CallBack_showAddCardForm";
    /**
     * Action id for the scheme list opened by showSchemeSwitchList; its selection is handled in
     * closedCallBack.
     */
    public static final String CALLBACK_GETSCHEME = "CallBack_getScheme";
    public static final String CACHE_CARDCONFIG = "cache_cardConfig";
    /**
     * Page cache key for a JSON object mapping card id to that card's config, itself a JSON
     * string; read by getAllCardConfigMap and written by setAllCardConfigCache.
     */
    public static final String CACHE_ALLCARDCONFIG = "cache_allCardConfig";
    /**
     * Page cache key for a JSON object mapping card id to the pageId of the form opened for that
     * card.
     */
    public static final String CACHE_CARDID_PAGEID_MAP = "cache_CardId_PageId_Map";
    /**
     * Page cache key for a JSON list of card ids the user removed in design mode; they stay in the
     * config map until editEnd applies them.
     */
    public static final String CACHE_TEMPDEL = "cache_TempDel";
    public static final String CACHE_GRID_LAYOUT = "cache_grid_layout";

    /**
     * Form opened modally by showNewCardTypeForm to let the user choose card types.
     */
    public static final String FORM_NEWCARDTYPE = "bos_card_addnew";

    public static final String BTN_ADDCARD = "addCard";
    public static final String BTN_EDITEND = "editEnd";
    public static final String BTN_EDITCANCEL = "editCancel";
    public static final String BTN_DELETECARD = "deleteCard";

    /**
     * Grid container control key; also the target key for cards opened InContainer and part of the
     * page cache key for the grid column count.
     */
    public static final String CTRL_GRIDCONTAINER = "gridcontainerap";
    /**
     * Float menu item keys; showItemControl and showItemOnlyModify switch their visibility, and
     * itemClick dispatches on them.
     */
    public static final String FLOATMENU_DESIGNMODE = "adjustlayout";
    public static final String FLOATMENU_RESET = "reset";
    public static final String FLOATMENU_SAVE_AS = "saveas";
    public static final String FLOATMENU_SWITCH = "switch";
    public static final String FLOATMENU_PANEL = "floatmenu";
    public static final String FLOATMENU_REFRESH = "refresh";
    public static final String FLOATMENU_SETDEFAULT = "setdefault";
    /**
     * Confirm callback ids; each one names a dialog raised here and is dispatched by
     * confirmCallBack, which acts on the cached layout and current scheme.
     */
    public static final String CONFIRMCALLBACKID_RESET = "confirm_reset";
    public static final String CONFIRMCALLBACKID_SET_DEFAULT = "confirm_setDefault";
    public static final String CONFIRMCALLBACKID_MODIFY_OR_NEWCUSTOM = "confirm_modifyOrNewCustom";
    public static final String CONFIRMCALLBACKID_MODIFY_CUSTOM = "confirmcallbackid_modify_custom";
    public static final String CONFIRMCALLBACKID_MODIFY_SYS = "confirmcallbackid_modify_sys";
    public static final String CONFIRMCALLBACKID_DELETE_USER = "confirmcallbackid_delete_user";
    public static final String CONFIRMCALLBACKID_DISABLE_ALLSYS = "confirmcallbackid_disable_allsys";
    public static final String CONFIRMCALLBACKID_DISABLE_ALLCUSTOM = "confirmcallbackid_disable_allcustom";
    /**
     * Page cache key holding the scheme id between the delete confirmation dialog and the
     * confirmed deletion in deleteScheme().
     */
    private static final String DELETE_USER_SCHEME_ID = "delete_userSchemeId";

    /**
     * Page cache key set in getCurUserSuitableScheme to "true" or "false" from
     * CardUtils.isMainPage.
     */
    public static final String PGCACHE_ISMAINPAGE = "IS_MainPage_Type";

    public static final String PGCACHE_ISCUSTOM_MAINPAGE = "pgCache_IsCustomMainPage";

    /**
     * Built in initialize around this plugin's page cache and used only to look up menus the user
     * lacks permission for.
     */
    private PortalMenuService menuService;

    /**
     * 方案分组顺序：系统、个性、分组
     */
    private static List<String> schemeTypes = Arrays.asList(new String[]{SchemeType.SysDefScheme.getValue(),
            SchemeType.UserScheme.getValue(), SchemeType.GroupScheme.getValue()});

    /**
     * Used in refreshGridContainer to filter card info by permission and to strip hidden cards
     * from the layout.
     */
    private PortalSchemeService portalSchemeService = PortalSchemeServiceFactory.createPortalSchemeService();

    @Override
    public void initialize() {
        // The menu service needs the page cache, so it is built here once the view is available
        // rather than as a field initializer.
        menuService = new PortalMenuService(getPageCache());
    }


    /**
     * True only when the top-level form is "home_page". Without a main view, the root page's view
     * is used, or its parent view when it has one; the root page id must resolve to a view in the
     * current session.
     */
    private boolean isNewPortal(){
        IFormView mainView = this.getView().getMainView();
        if (mainView == null) {
            String rootPageId = this.getView().getFormShowParameter().getRootPageId();
            IFormView rootView = SessionManager.getCurrent().getView(rootPageId);
            mainView = rootView.getParentView();
            if(mainView == null){
                mainView = rootView;
            }
        }
        String formId = mainView.getFormShowParameter().getFormId();
        return "home_page".equals(formId);
    }

    @Override
    public void tabSelected(TabSelectEvent event) {
        String tabKey = event.getTabKey();
        // Other tab keys are ignored; for the two home tabs the client grid's "refresh" method is
        // invoked with an empty argument map.
        if (APPMIANTAB.equals(tabKey) || TABPAGEAP.equals(tabKey)) {
            IClientViewProxy proxy = (IClientViewProxy) this.getView().getService(IClientViewProxy.class);
            Map<String,Object> dataMap = new HashMap<>(0);
            proxy.invokeControlMethod(CTRL_GRIDCONTAINER, "refresh", dataMap);
        }
    }

    // 确认回调事件可能会有多个，针对每个callBackId进行特殊处理
    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        // The layout comes from pgCache_grid_layout, which doFinish and saveAsScheme write before
        // showing their dialogs. With no current scheme id or type cached, every branch is
        // skipped, including reset.
        super.confirmCallBack(e);

        String callBackId = e.getCallBackId();
        String layout = getPageCache().get("pgCache_grid_layout");
        String curSchemeType = getPageCache().get("pgCache_currentSchemeType");
        String curSchemeId = getPageCache().get("pgCache_currentScheme");
        if(curSchemeType == null || curSchemeId == null){
            logger.info("confirmCallBack curSchemeType or curSchemeId is null");
            return;
        }

        // Each branch acts only on Yes, except the modify-or-new dialog, where No saves a new
        // personal scheme and Cancel does nothing.
        if(CONFIRMCALLBACKID_RESET.equals(callBackId)){
            if (e.getResult().equals(MessageBoxResult.Yes)) {
                reset();
            }
        }else if(CONFIRMCALLBACKID_SET_DEFAULT.equals(callBackId)){
            if (e.getResult().equals(MessageBoxResult.Yes)) {
                editEnd(SchemeType.SysDefScheme, layout, null);
            }
        }else if(CONFIRMCALLBACKID_MODIFY_OR_NEWCUSTOM.equals(callBackId)){
            if (e.getResult().equals(MessageBoxResult.Yes)) {
                // Yes here means the current scheme: it is saved again with its own cached type
                // and id.
                editEnd(SchemeType.getSchemeType(curSchemeType), layout, Long.valueOf(curSchemeId));
            }else if(e.getResult().equals(MessageBoxResult.No)){
                // 是否具备保存个性方案的权限
                if(CardUtils.checkCurSchemeCustomable(curSchemeId, this.getView())){
                    editEnd(SchemeType.UserScheme, layout, null);
                }
            }
        }else if(CONFIRMCALLBACKID_MODIFY_CUSTOM.equals(callBackId)){
            if (e.getResult().equals(MessageBoxResult.Yes)) {
                editEnd(SchemeType.UserScheme, layout, null);
            }
        }else if(CONFIRMCALLBACKID_MODIFY_SYS.equals(callBackId)){
            if (e.getResult().equals(MessageBoxResult.Yes)) {
                editEnd(SchemeType.SysDefScheme, layout, null);
            }
        }else if(CONFIRMCALLBACKID_DELETE_USER.equals(callBackId)){
            if (e.getResult().equals(MessageBoxResult.Yes)) {
                // The no-argument overload deletes the id stashed under DELETE_USER_SCHEME_ID when
                // the dialog was raised.
                deleteScheme();
            }
        }else if(CONFIRMCALLBACKID_DISABLE_ALLSYS.equals(callBackId)){
            if (e.getResult().equals(MessageBoxResult.Yes)) {
                saveAsSchemeWithDisable(SchemeType.SysDefScheme, layout);
            }
        }else if(CONFIRMCALLBACKID_DISABLE_ALLCUSTOM.equals(callBackId)){
            if (e.getResult().equals(MessageBoxResult.Yes)) {
                saveAsSchemeWithDisable(SchemeType.UserScheme, layout);
            }
        }
    }

    /**
     * Reached only after the many-schemes dialog. When more than one visible scheme of the type
     * exists, every one of them is disabled first; the new layout is then saved with a null id, so
     * none of the disabled ones is the target.
     */
    private void saveAsSchemeWithDisable(SchemeType schemeType, String layout){
        List<DynamicObject> schemeDatas = getCurrentUserScheme(schemeType);
        if(schemeDatas != null && schemeDatas.size() > 1){
            disableScheme(schemeDatas);
        }
        this.editEnd(schemeType, layout, null);
    }

    public boolean checkCanEdit(){
        // The cached id may be null when no scheme has been loaded yet; CardUtils decides what
        // that means.
        String curSchemeId = getPageCache().get("pgCache_currentScheme");
        return CardUtils.checkCurSchemeCustomable(curSchemeId, getView());
    }

    /**
     * 检查该方案是否被限制编辑
     * @param showTip
     * @return
     */
    private boolean checkCanEditAndShowTip(boolean showTip){
        String curSchemeId = getPageCache().get("pgCache_currentScheme");
        // Same check as checkCanEdit, but lets CardUtils show the reason to the user when showTip
        // is true.
        return CardUtils.checkCurSchemeCustomable(curSchemeId, getView(),showTip);
    }


    /**
     * 切换当前生效的首页方案
     */
    private void showSchemeSwitchList() {
        // 方案列表
        ListShowParameter lsp = ShowFormHelper.createShowListForm("portal_scheme", false);

        // The list holds one combined filter, so the list form shows only enabled schemes of this
        // page type that the user may see.
        List<QFilter> rangeFilterList = getCurrentUserSchemeFilters();

        // 只显示当前用户可见的方案
        lsp.setListFilterParameter(new ListFilterParameter(rangeFilterList,null));
        lsp.setCloseCallBack(new CloseCallBack(this, CALLBACK_GETSCHEME));
        lsp.setCustomParam("schemeSwitchF7", "true");

        // 当前所选的方案ID
        String curSchemeId = getPageCache().get("pgCache_currentScheme");
        if(StringUtils.isNotEmpty(curSchemeId)){
            // Preselects the active scheme; the cached id must be a numeric string.
            lsp.setSelectedRow(Long.valueOf(curSchemeId));
        }

        // The chosen row comes back through closedCallBack under CALLBACK_GETSCHEME.
        getView().showForm(lsp);
    }

    /**
     * @param isShowChangeDesignItem 显示“个性化”，隐藏布局调整(编辑模式)
     */
    public void showItemControl(Boolean isShowChangeDesignItem) {
        //编辑模式下，个性化按钮只在编辑模式下可见，为了让其他按钮不可见
        getView().setVisible(isShowChangeDesignItem, FLOATMENU_DESIGNMODE);
        //“重置”恢复至默认设置，仅个性化方案显示
        String schemeType = getPageCache().get("pgCache_currentSchemeType");
        // The reset item is shown only while a personal scheme is active, because reset deletes
        // the user's personal scheme.
        if(SchemeType.UserScheme.getValue().equals(schemeType)){
            getView().setVisible(true, FLOATMENU_RESET);
        }else{
            getView().setVisible(false, FLOATMENU_RESET);
        }
        //“另存为”加入首页方案管理权限判断
        Long userId = RequestContext.get().getCurrUserId();
        // Save-as is offered only outside design mode (argument true) and only to users with the
        // scheme-modify right or external administrators; in design mode hasRight stays false. The
        // Boolean argument is unboxed, so it must not be null.
        boolean hasRight = false;
        //在布局调整下不展示另存为按钮
        if(!isShowChangeDesignItem){
            hasRight = CardUtils.checkHasModifySchemeRight(userId);
            // 外部管理员具有权限
            if(isOutAdmin()){
                hasRight=true;
            }
        }
        getView().setVisible(hasRight,FLOATMENU_SAVE_AS);
        //以下按钮公共显示
        getView().setVisible(true, FLOATMENU_SWITCH);
        getView().setVisible(true, FLOATMENU_REFRESH);
        getView().setVisible(true, FLOATMENU_SETDEFAULT);
    }

    /**
     * 只显示布局调整按钮
     */
    public void showItemOnlyModify() {
        // Used when no scheme could be found, leaving layout adjustment as the only float menu
        // action.
        getView().setVisible(true, FLOATMENU_DESIGNMODE);
        //隐藏其他按钮
        getView().setVisible(false, FLOATMENU_RESET);
        getView().setVisible(false,FLOATMENU_SAVE_AS);
        getView().setVisible(false, FLOATMENU_SWITCH);
        getView().setVisible(false, FLOATMENU_REFRESH);
        getView().setVisible(false, FLOATMENU_SETDEFAULT);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        // Local copies of the BTN_ constants; switch cases need compile-time constants, and these
        // strings match the values the grid sends.
        final String EVTKEY_ADDCARD = "addCard";
        final String EVTKEY_EDITEND = "editEnd";
        final String EVTKEY_EDITCANCEL = "editCancel";
        final String EVTKEY_DELETECARD = "deleteCard";
        String key = evt.getItemKey();
        Map<String,Object> paramMap = evt.getParamsMap();
        switch(key){
            case FLOATMENU_DESIGNMODE:
                changeToDesignMode();
                break;
            case EVTKEY_ADDCARD:
                //设计模式下上一轮所添加的卡片
                if(paramMap.get(LAYOUT) != null){
                    // Caches the unsaved design layout so showNewAddCardForm can place new cards
                    // after the ones already on the grid.
                    getPageCache().put(LAYOUT, paramMap.get(LAYOUT).toString());
                }
                // A null index opens a fresh picker; closedCallBack reopens it with an index when
                // the picker asks to.
                showNewCardTypeForm(null);
                break;
            case EVTKEY_EDITEND: // 点击完成时，将当前布局保存
                //获取编辑后的当前布局
                String layout = (String)paramMap.get(LAYOUT);
                //设置为首页
                boolean isSetDefault = (boolean)paramMap.get("isSetDefault");
                //完成
                doFinish(layout,isSetDefault);
                break;
            case EVTKEY_EDITCANCEL:
                editCancel();
                break;
            case EVTKEY_DELETECARD:
                String cardId = (String)paramMap.get("cardId");
                deleteCard(cardId);
                break;
            case FLOATMENU_RESET:
                // Confirming leads to reset() through confirmCallBack, and only when a current
                // scheme is cached.
                getView().showConfirm(ResManager.loadKDString("当前布局将重置为默认布局，确定重置？", "GridContainerPlugin_0", BOS_PORTAL_PLUGIN, new Object[0]), MessageBoxOptions.OKCancel, new ConfirmCallBackListener(CONFIRMCALLBACKID_RESET, this));
                break;
            //另存为
            case FLOATMENU_SAVE_AS:
                // Opened modally with no close callback, so nothing in this class reacts when it
                // closes.
                FormShowParameter fsp = new FormShowParameter();
                fsp.setFormId("pc_main_scheme_saveas");
                fsp.getOpenStyle().setShowType(ShowType.Modal);
                getView().showForm(fsp);
                break;
            //方案切换
            case FLOATMENU_SWITCH:
                showSchemeSwitchList();
                break;
            //刷新
            case FLOATMENU_REFRESH:
                clickFreshGridContainer();
                break;
            //设为首页默认方案按钮弹框
            case FLOATMENU_SETDEFAULT:
                setDefaultMainpage();
                break;
            //通知触发
            case "trigger":
                // Reloads the chosen scheme from scratch and refreshes the new-portal scheme
                // panel.
                this.trigger();
                break;
            case "edit":
                // 进入编辑模式
                toDesignMode();
                break;
            case "switchScheme":
                // 切换方案
                switchScheme((String)paramMap.get("schemeId"));
                break;
            case "setDefaultScheme":
                // 设置默认方案
                setDefaultScheme((String)paramMap.get("schemeId"));
                break;
            case "saveAsSchemeType":
                // 另存为为指定类型的方案
                String schemeLayout = (String)paramMap.get(LAYOUT);
                String type = (String)paramMap.get("type");
                // The client names the target scheme type; saveAsSchemeType ignores types it does
                // not recognise.
                saveAsSchemeType(type, schemeLayout);
                break;
            case "deleteScheme":
                deleteScheme((String)paramMap.get("schemeId"));
                break;
            case "save":
                saveCurrentScheme((String)paramMap.get(LAYOUT));
                break;
            default:
                break;
        }
    }

    /**
     * 设为首页默认方案按钮弹框
     */
    private void setDefaultMainpage() {
        //currentSchemeId
        String schemeId = this.getPageCache().get("pgCache_currentScheme");
        // An empty cached id ends in an error notification inside setDefaultScheme.
        setDefaultScheme(schemeId);
    }

    /**
     * 重置
     */
    private void reset(){
        // Runs inside a required transaction. It deletes the user's personal scheme for this page
        // kind, card configs before the scheme row, then clears pending deletions and the cached
        // scheme and reselects a scheme. Any exception, including one from the refresh, marks the
        // whole transaction for rollback and shows the message; the handle is closed in finally.
        TXHandle txHandle = TX.required();
        try {
            Long userId = RequestContext.get().getCurrUserId();
            DynamicObject userMainPageLayout = CardUtils.loadScheme(SchemeType.UserScheme, userId, "id", CardUtils.isMainPage(getView()),this.getView());
            if(userMainPageLayout != null){
                DeleteServiceHelper.delete("bos_mainpagecardconfig", new QFilter[]{new QFilter("mainpagelayout", "=", userMainPageLayout.get("id"))});
                DeleteServiceHelper.delete("portal_scheme", new QFilter[]{new QFilter("id", "=", userMainPageLayout.get("id"))});
            }

            // 清空临时删除卡片集合及当前方案缓存
            updateTempDelIds(new ArrayList<>());
            // Dropping the cached id and type makes getCurUserSuitableScheme walk its fallback
            // chain instead of reloading the deleted scheme.
            getPageCache().remove("pgCache_currentScheme");
            getPageCache().remove("pgCache_currentSchemeType");
            refreshGridContainer();
        } catch(Exception e) {
            txHandle.markRollback();
            logger.error(e);
            this.getView().showErrorNotification(String.format(ResManager.loadKDString("删除用户的布局信息失败:%s",
                    "GridContainerPlugin_1",
                    BOS_PORTAL_PLUGIN,
                    new Object[0]), e.getMessage()));
        } finally {
            txHandle.close();
        }
    }

    /**
     * Each control is looked up by key and may not exist on every form using this plugin, hence
     * the null checks before adding listeners.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Tab apptabs = (Tab)this.getView().getControl("_submaintab_");
        if (apptabs != null) {
            apptabs.addTabSelectListener(this);
        }

        Tab tab = (Tab)this.getView().getControl("tabap");
        if (tab != null) {
            tab.addTabSelectListener(this);
        }

        FloatMenu floatMenu = (FloatMenu)this.getControl("floatmenu");
        if(floatMenu != null){
            floatMenu.addItemClickListener(this);
        }

        GridContainer gc = (GridContainer)this.getControl(CTRL_GRIDCONTAINER);
        if (gc != null) {
            gc.addItemClickListener(this);
        }

    }


    @Override
    public void afterCreateNewData(EventObject e){
        super.afterCreateNewData(e);
        // Order matters: refreshGridContainer caches the current scheme id that
        // initNewPortalScheme then reads to build the scheme panel.
        refreshGridContainer();
        initNewPortalScheme();
    }

    /**
     * 显示新增卡片界面
     * @param cardTypeIndex
     */
    public void showNewCardTypeForm(String cardTypeIndex) {
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId(FORM_NEWCARDTYPE);
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        fsp.setCloseCallBack(new CloseCallBack(this, CALLBACK_SHOWNEWCARDTYPEFORM));
        // The index is handed to the picker only when present; for a null or empty index the
        // picker opens without it.
        if (StringUtils.isNotEmpty(cardTypeIndex)) {
            fsp.setCustomParam("event_rtn_addcard", cardTypeIndex);
        }

        this.getView().showForm(fsp);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        // The picker returns null when cancelled, a single map for one card, or a list of maps for
        // several. A map carrying event_rtn_addcard reopens the picker with that index instead of
        // adding anything; any other return type leaves the list empty, so the grid gets no new
        // cards.
        Object retDataObj = e.getReturnData();
        String actionId = (e.getActionId());
        if (actionId.equals(CALLBACK_SHOWNEWCARDTYPEFORM)) {
            if (retDataObj == null) { // 如果取消了选择，则直接返回
                return;
            }

            List<Map<String, Object>> list = new ArrayList<>(20);
            if (retDataObj instanceof Map) { // 用户选择的是单个卡片
                Object rtnCardIndex = ((Map<String, Object>) retDataObj).get("event_rtn_addcard");
                if (rtnCardIndex != null) { // 如果是新增卡片事件返回,则重新弹出选择卡片界面
                    String cardTypeIndex = (String) rtnCardIndex;
                    showNewCardTypeForm(cardTypeIndex);
                    return;
                }
                list.add((Map<String, Object>) retDataObj);
            }
            else if (retDataObj instanceof List) { // 用户选择的是多个卡片
                list = (List<Map<String, Object>>) retDataObj;
            }

            showNewAddCardForm(list);
        }
        else if (actionId.equals(CALLBACK_GETSCHEME) && retDataObj instanceof ListSelectedRowCollection) {
            ListSelectedRowCollection selectRow = (ListSelectedRowCollection)retDataObj;
            // Only the first selected row is used; its primary key is parsed as a long and the
            // full scheme is loaded before refreshing.
            Long schemeId = Long.parseLong(selectRow.getPrimaryKeyValues()[0].toString());
            DynamicObject schemeObj = BusinessDataServiceHelper.loadSingle(schemeId, "portal_scheme");
            this.refreshGridContainer(schemeObj);
        }
    }

    /**
     * 根据返回的Map重设表单的id
     * @param fsp
     * @param pReturnMap
     */
    private void setFormId(FormShowParameter fsp, Map<String, Object> pReturnMap){
        // Custom cards open the form named in their "cardformnum" entry; every other card opens
        // the form whose id equals its cardType. cardType must not be null here.
        String cardType = (String) pReturnMap.get("cardType");
        if (cardType.equals("bos_card_custom")) {
            String formNum = (String) pReturnMap.get("cardformnum");
            fsp.setFormId(formNum);
        }
        else{
            fsp.setFormId(cardType);
        }
    }

    /**
     * 设置表单类型，新建表单时需要传fspList（需要显示的表单集合）、cardInfoMaps（已有表单信息）、newCardIdPageIdMap（存储[cardId, PageId]映射）
     *
     * @param fspList 新增表单显示参数
     * @param pReturnMap 选中卡片的配置信息
     * @param cardInfoMaps 新增卡片信息,步骤：新增索引、显示位置及卡片类型
     * @param newCardIdPageIdMap 新增卡片与pageId对应map
     */
    private void showNewAddCardForm(List<FormShowParameter> fspList, Map<String, Object> pReturnMap,
                                    List<Map<String, Object>> cardInfoMaps, Map<String, String> newCardIdPageIdMap){
        // Entries without a cardType are skipped entirely: no form is opened and nothing is
        // recorded.
        String cardType = (String) pReturnMap.get("cardType");
        if (StringUtils.isEmpty(cardType)) {
            return;
        }

        FormShowParameter fsp = new FormShowParameter();
        setFormId(fsp, pReturnMap);

        // Passing a null index makes setShowType generate an id for grid card types; config types
        // return null and open as modal dialogs instead.
        String cardId = setShowType(fsp, cardType, null, true);
        setCustomParam(fsp, cardType, pReturnMap);

        // Only grid card types reach this block, so dialog-only types never touch the layout, the
        // config cache or the card page map.
        if(StringUtils.isNotEmpty(cardId)){
            // 更新cardConfig
            Map<String, String> allCardConfigMap = getAllCardConfigMap();
            // The card's config is stored now under its new id so that editEnd saves it with the
            // layout.
            allCardConfigMap.put(cardId, SerializationUtils.toJsonString(pReturnMap));
            this.setAllCardConfigCache(allCardConfigMap);

            Map<String, Object> config = new HashMap<>(16);
            // Runs only when a design-mode layout is cached; otherwise config stays an empty map
            // and the grid receives no position. The new card asks for a slot 4 wide and 1 high in
            // a grid of getGridCols columns, 12 when nothing else is known.
            if(getPageCache().get(LAYOUT) != null){
                String layout = getPageCache().get(LAYOUT);
                int cols = getGridCols();
                config = CardUtils.getLayoutForNewCard(layout, 4, 1, cols);
                JSONArray jsonArr = JSONArray.parseArray(layout);

                JSONObject jsonObj = new JSONObject();
                jsonObj.put("w", config.get("w"));
                jsonObj.put("h", config.get("h"));
                jsonObj.put("x", config.get("x"));
                jsonObj.put("y", config.get("y"));
                // "i" links the layout item to the card id used as the config key; new items start
                // neither moved nor static.
                jsonObj.put("i", cardId);
                jsonObj.put("moved", false);
                jsonObj.put("static", false);

                jsonArr.add(jsonObj);
                String newLayout = jsonArr.toJSONString();
                // The grown layout goes back into the cache, so when several cards are added in
                // one batch each later card is placed around the earlier ones.
                getPageCache().put(LAYOUT, newLayout);
            }

            Map<String, Object> dataMap = new HashMap<>(16);
            dataMap.put("formId", "");
            dataMap.put("cardId", cardId);
            dataMap.put("config", config);

            cardInfoMaps.add(dataMap);
            // The pageId lets later code find the form opened for this card.
            newCardIdPageIdMap.put(cardId, fsp.getPageId());
        }

        // Added even for dialog-only types, so config dialogs are opened as well.
        fspList.add(fsp);
    }

    private int getGridCols(){
        // The grid's column count is cached per form id under "<formId>_gridcontainerap_cols". On
        // a miss it reads the form's client metadata and searches for the grid item; if none is
        // found or loading fails, 12 is used and cached too, so the metadata is read at most once
        // per cache. A non-numeric cached value makes parseInt throw.
        String defaultGridCols = "12";

        String formId = this.getView().getFormShowParameter().getFormId();
        String cols = this.getPageCache().get(formId + "_" + CTRL_GRIDCONTAINER + "_cols");
        if(StringUtils.isEmpty(cols)){
            try {
                MetadataService metadataService = (MetadataService) ServiceFactory.getService(MetadataService.class);
                String meta = metadataService.loadClientFormMeta(formId);

                Map<String, Object> data = getGridRuntimeMeta(CTRL_GRIDCONTAINER, SerializationUtils.fromJsonString(meta, Map.class));
                if(data != null){
                    cols = data.get("cols").toString();
                }else{
                    cols = defaultGridCols;
                }
            } catch (Exception e){
                logger.error("getGridCols error", e);

                cols = defaultGridCols;
            }

            this.getPageCache().put(formId + "_" + CTRL_GRIDCONTAINER + "_cols", cols);
        }

        return Integer.parseInt(cols);
    }

    /**
     * Depth-first search over nested "items" lists, returning the first map whose id equals gridId
     * and that has a "cols" entry, or null. Example: {items:[{id:"panel",
     * items:[{id:"gridcontainerap", cols:24}]}]} finds the inner map, giving 24 columns.
     */
    private Map<String, Object> getGridRuntimeMeta(String gridId, Map<String, Object> meta){
        if(meta != null && meta.containsKey("items") && meta.get("items") instanceof List){
            List<Map<String, Object>> items = (List<Map<String, Object>>)meta.get("items");
            if(items == null || items.isEmpty()){
                return null;
            }
            for(Map<String, Object> item : items){
                if(item.containsKey("id") && item.containsKey("cols") && Objects.equals(gridId, item.get("id"))){
                    return item;
                }

                Map<String, Object> metadata = getGridRuntimeMeta(gridId, item);
                if(metadata != null){
                    return metadata;
                }
            }
        }
        return null;
    }

    /**
     * 批量添加卡片
     * @param pListReturnMap 选中卡片的配置信息列表
     */
    private void showNewAddCardForm(List<Map<String, Object>> pListReturnMap) {
        // Builds every card first, then records the page ids, then hands all new entries to the
        // grid in one call, and only after that opens the forms that target the grid.
        List<FormShowParameter> fspList = new ArrayList<>();
        List<Map<String, Object>> cardInfoMaps = new ArrayList<>();
        Map<String, String> newCardIdPageIdMap = new HashMap<>(16);
        for(Map<String, Object> map:pListReturnMap){
            this.showNewAddCardForm(fspList, map, cardInfoMaps, newCardIdPageIdMap);
        }

        updateCardPageMap(newCardIdPageIdMap);

        GridContainer gc = (GridContainer)this.getView().getControl(CTRL_GRIDCONTAINER);
        gc.addCards(cardInfoMaps);

        for(FormShowParameter fsp:fspList){
            this.getView().showForm(fsp);
        }
    }

    /**
     * 设置卡片表单的显示方式，返回卡片ID
     * @param fsp
     * @param cardType
     * @param pNewCardIndex
     * @param ifDesignMode is 是否处于设计模式
     * @return
     */
    private String setShowType(FormShowParameter fsp, String cardType, String pNewCardIndex, boolean ifDesignMode) {
        // The custom parameter map is created if absent because the grid branch below writes
        // cardId and ifDesignMode into it.
        Map<String, String> custParam = fsp.getOpenStyle().getCustParam();
        if(custParam == null){
            custParam = new HashMap<>(16);
            fsp.getOpenStyle().setCustParam(custParam);
        }

        String strNewCardIndex = pNewCardIndex;
        // Config types open as modal dialogs whose close result returns under
        // CALLBACK_SHOWNEWCARDTYPEFORM; display types open inside the grid with their card id and
        // a design flag of "1" or "0"; other types are left as they are. The return value is the
        // card id for display types (generated when none was passed) and otherwise the index
        // given, for example null for a new config dialog.
        switch (cardType) {
            case "bos_card_usercenterconfig":
                fsp.getOpenStyle().setShowType(ShowType.Modal);
                // The callback is addressed by class name, so the dialog's return data comes back
                // to closedCallBack like a picker result.
                fsp.setCloseCallBack(new CloseCallBack(this.getClass().getName(),
                        CALLBACK_SHOWNEWCARDTYPEFORM));
                break;
            case "bos_card_billstatsconfig":
            case "bos_card_workflowconfig":
            case "bos_card_qingconfig":
            case "bos_card_custom_config":
            case "bos_card_yzjconifg":
                fsp.getOpenStyle().setShowType(ShowType.Modal);
                fsp.setCloseCallBack(new CloseCallBack(this.getClass().getName(),
                        CALLBACK_SHOWNEWCARDTYPEFORM));
                break;

            case "bos_card_usercenter":
            case "bos_card_custom":
            case "bos_card_quicklaunch":
            case "bos_card_billstats":
            case "bos_card_billstats_list":
            case "bos_card_workflow":
            case "bos_card_msgcenter":
            case "bos_card_qing":
            case "bos_card_yzj_subscribe":
                fsp.getOpenStyle().setShowType(ShowType.InContainer);
                if (strNewCardIndex == null) {
                    strNewCardIndex = getNewCardIndex();
                }
                fsp.getOpenStyle().setTargetKey(CTRL_GRIDCONTAINER);
                fsp.getOpenStyle().getCustParam().put("cardId", strNewCardIndex);
                String strIfDesignMode = null;
                if (ifDesignMode) {
                    strIfDesignMode = "1";
                }
                else {
                    strIfDesignMode = "0";
                }
                fsp.getOpenStyle().getCustParam().put("ifDesignMode", strIfDesignMode);
                break;
            default:
                break;
        }

        return strNewCardIndex;
    }

    private void setCustomParam(FormShowParameter fsp, String cardType, Map<String, Object> pReturnMap){
        // isFreshClick is read from this form's own show parameter, where clickFreshGridContainer
        // sets it, and passed on to the two bill statistics card types. Quick launch cards get
        // cardRefresh "false" in their open-style parameters; other types get nothing extra.
        Object isFreshClick = this.getView().getFormShowParameter().getCustomParam("isFreshClick");
        boolean isFreshClickFlag = false;
        if(isFreshClick != null && Boolean.parseBoolean(isFreshClick.toString())){
            isFreshClickFlag = true;
        }
        switch (cardType) {
            case "bos_card_quicklaunch":
                fsp.getOpenStyle().getCustParam().put("cardRefresh", "false");
                break;
            case "bos_card_billstats":
                fsp.setCustomParam("isFreshClick", isFreshClickFlag);
                break;
            case "bos_card_billstats_list":
                fsp.setCustomParam("isFreshClick", isFreshClickFlag);
                break;
            default:
                break;
        }
    }

    /**
     * 显示卡片，初始加载完后显示所有卡片,修改已有布局中的内容
     * @param allCardConfigMap
     * @param ifDesignMode is 是否处于设计模式
     */
    public void showAllCardForm(Map<String, String> allCardConfigMap, boolean ifDesignMode){
        Map<String, String> newCardPageMap = new HashMap<>(16);
        // Cards listed in pgCache_hideCardIds, written by the permission filtering in
        // refreshGridContainer, are skipped.
        String hideCardIdStr = getPageCache().get("pgCache_hideCardIds");
        Set<String> hideCardIds = null;
        if(StringUtils.isNotEmpty(hideCardIdStr)){
            hideCardIds = (Set<String>)SerializationUtils.fromJsonString(hideCardIdStr, Set.class);
        }

        // Computed once for all cards rather than per card; null when no bill statistics cards are
        // present.
        Map<String, Set<String>> noPermMenuMap = this.getUserNoPermMenuByAppIds(allCardConfigMap);

        for(Map.Entry<String, String> entry : allCardConfigMap.entrySet()){
            String cardId = (String)entry.getKey();
            // 是否被隐藏
            if(CollectionUtils.isNotEmpty(hideCardIds) && hideCardIds.contains(cardId)){
                continue;
            }

            String strConfigMap = entry.getValue();
            Map<String, Object> configMap = SerializationUtils.fromJsonString(strConfigMap,Map.class);
            String cardType = (String)configMap.get("cardType");

            FormShowParameter fsp = new FormShowParameter();
            fsp.setSendToClient(true);
            this.setFormId(fsp, configMap);
            this.setShowType(fsp, cardType, cardId, ifDesignMode);
            this.setCustomParam(fsp, cardType, configMap);

            if ("bos_card_billstats".equals(cardType)||"bos_card_billstats_list".equals(cardType)) {
                fsp.setCustomParam("noPermMenuMap", noPermMenuMap);
            }
            // A card whose form fails to open is logged and the loop goes on; its page id is still
            // recorded below.
            try{
                this.getView().showForm(fsp);
            }catch (Exception e){
                logger.error("显示表单出现异常！", e);
            }

            newCardPageMap.put(cardId, fsp.getPageId());
        }

        // All page ids are merged into the cached map in one write after the loop.
        this.updateCardPageMap(newCardPageMap);
    }

    /**
     * 获取卡片涉及应用下用户无权限的菜单
     * @param allCardConfigMap
     * @return
     */
    private Map<String, Set<String>> getUserNoPermMenuByAppIds(Map<String, String> allCardConfigMap) {
        // Gathers app numbers: a bill statistics card carries one "appnum", a bill statistics list
        // card carries several detail configs, each with its own. Numbers are turned into app ids
        // and the menu service returns the menus the user lacks permission for, per app. Example:
        // two bill statistics cards with the same app number give one app id.
        Set<String> appNums = new HashSet<>(10);
        allCardConfigMap.values().forEach(cardInfo -> {
            Map<String, String> cardConfigMap = (Map<String, String>) SerializationUtils.fromJsonString(cardInfo, Map.class);
            if ("bos_card_billstats".equals(cardConfigMap.get("cardType"))) {
                String appNum = (String) cardConfigMap.get("appnum");
                appNums.add(appNum);
            } else if ("bos_card_billstats_list".equals(cardConfigMap.get("cardType"))) {
                Map<String, Object> configMap = CardUtils.getDetailConfigMap(cardConfigMap);
                if (configMap == null) {
                    // Returning from the lambda skips only this card when it has no detail config.
                    return;
                }
                Set<String> cardAppNums = configMap.values().stream()
                        .map(cardInfoObj -> {
                            Map<String, String> cardInfoMap = (Map) cardInfoObj;
                            return cardInfoMap.get("appnum");
                        }).collect(Collectors.toSet());
                appNums.addAll(cardAppNums);
            }
        });
        long userId = RequestContext.get().getCurrUserId();
        logger.info("getUserNoPermMenuByAppIds appNums size:" + appNums.size());
        if (appNums.isEmpty()) {
            // No relevant cards means no lookup at all and a null result.
            return null;
        }
        Set<String> appIds = appNums.stream().map(BizAppServiceHelp::getAppIdByAppNumber).collect(Collectors.toSet());
        Map<String, Set<String>> userNoPermMenus = this.menuService.getNoPermMenuByAppIds(userId, appIds);
        logger.info("getUserNoPermMenuByAppIds end");
        return userNoPermMenus;
    }

    public void resetGridContainerLayout(String layout) {
        GridContainer gc = (GridContainer)this.getView().getControl(CTRL_GRIDCONTAINER);
        // A null layout clears the grid, as refreshGridContainer does when no scheme exists.
        gc.reset(layout);
    }

    /**
     * 获取当前用户首页方案
     * @param userId
     * @return
     */
    private DynamicObject getCurUserSuitableScheme(Long userId){
        // Fallback order: the cached current scheme; the user's default for this page type, app
        // and entity; the user's own personal scheme for the current mode; a group scheme; the
        // system scheme for the current mode; and, in mode "2" only, the system scheme for mode
        // "1". Returns null when all of these fail. Only id, layout, schemetype and ismultiorg are
        // loaded.
        DynamicObject schemeObj = null;
        String selFields = "id,layout,schemetype,ismultiorg";

        boolean isMainPage = CardUtils.isMainPage(this.getView());
        // Side effect: records whether this is the main page for other readers of the cache.
        this.getPageCache().put(PGCACHE_ISMAINPAGE, Boolean.toString(isMainPage));

        // 当前所选的方案ID
        String strSchemeId = this.getPageCache().get("pgCache_currentScheme");
        if(StringUtils.isNotEmpty(strSchemeId)){
            DynamicObject curScheme = BusinessDataServiceHelper.loadSingleFromCache(Long.parseLong(strSchemeId),
                    "portal_scheme", selFields);
            if(curScheme != null){
                return curScheme;
            }
        }

        // 其他逻辑
        // 1.3、个性化首页
        String bizAppId = CardUtils.getAppIdFromView(this.getView());
        String entityId = this.getView().getEntityId();
        String pageType = CardUtils.getPageType(this.getView());
        // 获取用户设置的默认布局id;
        Long defaultSchemeId = CardUtils.getDefaultSchemeId(pageType, bizAppId, entityId, this.getView());
        if(defaultSchemeId != null){
            return BusinessDataServiceHelper.loadSingleFromCache(defaultSchemeId, "portal_scheme", selFields);
        }
        // 根据用户ID，场景模式和首页类型选择用户个性化的方案
        String modeType = CardUtils.convertModeType();
        List<QFilter> modeTypeFilter = Collections.singletonList(new QFilter("ismultiorg", "=", modeType));
        schemeObj = CardUtils.loadScheme(SchemeType.UserScheme, userId, selFields, modeTypeFilter, isMainPage,this.getView());
        if(schemeObj != null){
            return schemeObj;
        }
        // 1.4、分组首页
        Long schemeId = CardUtils.getGroupSchemeId(userId, this.getView());
        if(schemeId != null){
            return BusinessDataServiceHelper.loadSingleFromCache(schemeId, "portal_scheme", selFields);
        }
        //1.5、系统首页
        schemeObj = CardUtils.loadScheme(SchemeType.SysDefScheme, userId, selFields, modeTypeFilter, isMainPage,this.getView());
        // 成功版->云星瀚系统
        if(schemeObj == null && GLAXY_MODE.equals(modeType)){
            List<QFilter> ccsFilter = Collections.singletonList(new QFilter("ismultiorg", "=", "1"));
            schemeObj = CardUtils.loadScheme(SchemeType.SysDefScheme, userId, selFields, ccsFilter, isMainPage,this.getView());
        }

        return schemeObj;
    }

    public void clickFreshGridContainer(){
        // Flags the show parameter so bill statistics cards opened next receive isFreshClick true.
        this.getView().getFormShowParameter().setCustomParam("isFreshClick", Boolean.TRUE);
        String curSchemeId = this.getPageCache().get("pgCache_currentScheme");
        // The cached scheme is reread by id. If it still exists and is enabled it is simply
        // reloaded and the method stops; otherwise the user is told, the id is dropped and full
        // scheme selection runs, followed by a refresh of the new-portal panel.
        if(StringUtils.isNotEmpty(curSchemeId)){
            DynamicObject schemeObj = BusinessDataServiceHelper.loadSingle("portal_scheme",
                    new QFilter[]{new QFilter("id", "=", Long.parseLong(curSchemeId))});
            if(schemeObj != null){
                boolean enable = schemeObj.getBoolean("enable");
                if(enable){
                    refreshGridContainer(schemeObj);
                    return;
                }else{
                    this.getView().showTipNotification(ResManager.loadKDString("您读取的首页方案已被禁用，已为您跳转其他方案。", "GridContainerPlugin_25", BOS_PORTAL_PLUGIN, new Object[0]));
                }
            }else{
                this.getView().showTipNotification(ResManager.loadKDString("您读取的首页方案已被删除，已为您跳转其他方案。", "GridContainerPlugin_24", BOS_PORTAL_PLUGIN, new Object[0]));
            }
            this.getPageCache().remove("pgCache_currentScheme");
        }

        refreshGridContainer();
        updateNewPortalScheme();
    }
    /**
     * 刷新布局到卡片
     */
    public void refreshGridContainer(DynamicObject schemeObj){
        // A null scheme caches id "0" and an empty type. A scheme without a layout stops after
        // caching its id and type and resetting the menu, leaving grid and card cache as they
        // were. Otherwise card configs are loaded, cards the user may not see are stripped from
        // the layout, the grid is reset, the layout and card configs are cached, and a client
        // callback opens the cards.
        String layout = null;
        Long schemeId = 0L;
        String schemeType ="";
        if(schemeObj != null){
            layout = schemeObj.getString("layout");
            schemeId = schemeObj.getLong("id");
            schemeType = schemeObj.getString("schemetype");
        }

        // 缓存当前方案ID
        this.getPageCache().put("pgCache_currentScheme", String.valueOf(schemeId));
        this.getPageCache().put("pgCache_currentSchemeType", schemeType);

        this.showItemControl(true);

        if(StringUtils.isEmpty(layout)){
            return;
        }

        DynamicObject[] arrDObj = CardUtils.loadAllMainPageCardConfig(schemeId);

        layout = CardUtils.replaceBackSlach(layout);

        Map<String, CardResult> cardResults = null;
        try{
            // A failure in permission filtering is logged and treated as no filtering, so every
            // card is shown.
            cardResults = this.portalSchemeService.getPermFilterCardInfo(arrDObj);
        }catch (Exception e){
            logger.error(e);
        }

        // Both keys are cleared before recomputing so values from a previously loaded scheme do
        // not survive.
        this.getPageCache().remove("pgCache_hideCardIds");
        this.getPageCache().remove("pgCache_permFilterCardInfo");
        if(cardResults != null && cardResults.size()>0){
            Set<String> hideCardIds = this.portalSchemeService.getHideCardIds(cardResults);
            if(CollectionUtils.isNotEmpty(hideCardIds)){
                layout = this.portalSchemeService.hideCards(layout, hideCardIds);
                this.getPageCache().put("pgCache_hideCardIds", SerializationUtils.toJsonString(hideCardIds));
            }

            // The whole result map is kept as a Base64 serialization, not as JSON.
            this.getPageCache().put("pgCache_permFilterCardInfo", SerializationUtils.serializeToBase64(cardResults));
        }

        resetGridContainerLayout(layout);

        this.getPageCache().put("pgCache_grid_layout", layout);

        //缓存所有的卡片
        Map<String, String> allCardConfig = new HashMap<>(16);
        for (DynamicObject cardObj : arrDObj) {
            String cardId = cardObj.getString("cardid");
            String configStr = cardObj.getString("config");
            Map<String, String> configMap = null;
            // Configs that are not valid JSON get one retry after CardUtils.convertToPureJson; if
            // that also fails the card is left out of the config cache, so no form opens for it
            // even though the layout still lists it.
            try{
                configMap = SerializationUtils.fromJsonString(configStr, Map.class);
            }catch (Exception e){
                logger.info("configStr serialize fail:" + configStr);
                try{
                    configStr = CardUtils.convertToPureJson(configStr);
                    configMap = SerializationUtils.fromJsonString(configStr, Map.class);
                }catch (Exception ex){
                    logger.error("卡片配置存在问题，导致加载为空：", ex);
                    continue;
                }
            }

            String mapEntryStr = "";
            String cardTitleInCfgStr = configMap.get("cardtitle");  // 配置中有标题时按zh_CN多语格式包装，否则取卡片标题字段
            // An empty string or "[]" counts as no title. Example: cardtitle "Sales" becomes
            // "[zh_CN=Sales]"; otherwise the localized title field of the record is turned into
            // the same bracketed form.
            if(StringUtils.isNotEmpty(cardTitleInCfgStr) && !"[]".equals(cardTitleInCfgStr)){
                mapEntryStr = "[zh_CN=" + cardTitleInCfgStr + "]";
            }else{
                OrmLocaleValue ormLocaleValue = (OrmLocaleValue) cardObj.get("cardtitle");
                mapEntryStr = CardUtils.getMapEntryStrFromOrmLocaleValue(ormLocaleValue);
            }
            configMap.put("cardtitle", mapEntryStr);
            configStr = SerializationUtils.toJsonString(configMap);
            allCardConfig.put(cardId, configStr);
        }
        this.setAllCardConfigCache(allCardConfig);

        // Card forms are opened in a later round trip, when the client calls back with
        // "showAllCardForm".
        this.getView().addClientCallBack("showAllCardForm");
    }

    @Override
    public void clientCallBack(ClientCallBackEvent e) {
        // "showAllCardForm" opens every cached card in normal mode; "refreshSchemeList" rebuilds
        // the new-portal scheme panel.
        if("showAllCardForm".equals(e.getName())){
            Map<String, String> allCardConfig = getAllCardConfigMap();
            showAllCardForm(allCardConfig, false);
        }else if("refreshSchemeList".equals(e.getName())){
            initNewPortalScheme();
        }
    }

    /**
     * 刷新布局到卡片
     */
    public void refreshGridContainer(){
        Long userId = RequestContext.get().getCurrUserId();

        DynamicObject schemeObj = getCurUserSuitableScheme(userId);
        try {
            // With no scheme at all the grid is cleared and only layout adjustment stays in the
            // menu. If clearing throws, the error is logged and control falls through to
            // refreshGridContainer(null), which caches id "0".
            if(schemeObj == null){
                //重置为空
                resetGridContainerLayout(null);
                showItemOnlyModify();
                return;
            }
        } catch (Exception exception) {
            logger.info("没有首页方案，重置为空失败，原因："+exception.getMessage());
        }

        refreshGridContainer(schemeObj);
    }

    private void setAllCardConfigCache(Map<String, String> allCardConfigMap){
        String jsonStr = SerializationUtils.toJsonString(allCardConfigMap);
        this.getPageCache().put(CACHE_ALLCARDCONFIG, jsonStr);
    }

    /**
     * 获取卡片索引
     * @return
     */
    private String getNewCardIndex() {
        // A fresh long id from the ORM generator for bos_mainpagecardconfig, returned as a decimal
        // string and used as the new card's id.
        long lNewCardId = ORM.create().genLongId("bos_mainpagecardconfig");
        String newCardId = String.valueOf(lNewCardId);
        return newCardId;
    }

    public Map<String, String> getAllCardConfigMap(){
        // The returned map is parsed from the cache, so changes to it are lost unless the caller
        // writes it back with setAllCardConfigCache. An empty cache is first initialised with
        // "{}".
        Map<String, String> allCardConfigMap = null;

        String cacheStr = this.getPageCache().get(CACHE_ALLCARDCONFIG);
        if(StringUtils.isNotEmpty(cacheStr)){
            allCardConfigMap = SerializationUtils.fromJsonString(cacheStr, Map.class);
        }else{
            allCardConfigMap = new HashMap<>(16);
            this.setAllCardConfigCache(allCardConfigMap);
        }

        return allCardConfigMap;
    }

    public void deleteCard(String cardId){
        // Only records the id; a card marked twice is listed twice, and the second removal in
        // editEnd finds nothing and stores a null config, which doQingThing skips.
        List<String> tempDelIds = this.getTempDelIds();
        tempDelIds.add(cardId);
        this.updateTempDelIds(tempDelIds);
    }

    public List<String> getTempDelIds(){
        List<String> result = null;

        // Same pattern as getAllCardConfigMap: an absent entry is initialised to "[]" and the
        // parsed list must be written back with updateTempDelIds.
        String tempDelStr = this.getPageCache().get(CACHE_TEMPDEL);
        if(StringUtils.isEmpty(tempDelStr)){
            result = new ArrayList<>();
            this.getPageCache().put(CACHE_TEMPDEL, SerializationUtils.toJsonString(result));
        }else{
            result = SerializationUtils.fromJsonString(tempDelStr, List.class);
        }

        return result;
    }

    public void updateTempDelIds(List<String> tempDelIds){
        this.getPageCache().put(CACHE_TEMPDEL, SerializationUtils.toJsonString(tempDelIds));
    }

    public Map<String, String> getCardPageMap(){
        Map<String, String> result = null;

        // An absent entry is initialised to "{}"; callers write changes back with setCardPageMap.
        String cardPageMapStr = this.getPageCache().get(CACHE_CARDID_PAGEID_MAP);
        if(StringUtils.isEmpty(cardPageMapStr)){
            result = new HashMap<>(16);
            this.getPageCache().put(CACHE_CARDID_PAGEID_MAP, SerializationUtils.toJsonString(result));
        }else{
            result = SerializationUtils.fromJsonString(cardPageMapStr, Map.class);
        }

        return result;
    }

    public void setCardPageMap(Map<String, String> pCardPageMap){
        this.getPageCache().put(CACHE_CARDID_PAGEID_MAP, SerializationUtils.toJsonString(pCardPageMap));
    }


    /**
     * Works on another view's page cache, so code holding only a view reference can record a
     * card's page id in that view. Read, add and write back, replacing any earlier page id for the
     * same card.
     */
    public static void updateCardIdPageIdMap(IFormView pMainFormView, String cardId, String pageId) {
        IPageCache pageCache = (IPageCache) pMainFormView.getService(IPageCache.class);
        String cardPageMapStr = pageCache.get(CACHE_CARDID_PAGEID_MAP);
        Map<String, String> cardPageMap = null;
        if(StringUtils.isEmpty(cardPageMapStr)){
            cardPageMap = new HashMap<>(16);
            pageCache.put(CACHE_CARDID_PAGEID_MAP, SerializationUtils.toJsonString(cardPageMap));
        }else{
            cardPageMap = SerializationUtils.fromJsonString(cardPageMapStr, Map.class);
        }

        cardPageMap.put(cardId, pageId);

        pageCache.put(CACHE_CARDID_PAGEID_MAP, SerializationUtils.toJsonString(cardPageMap));
    }

    public void updateCardPageMap(String cardId, String pageId) {
        // Read-modify-write on the cached map; a later page id for the same card replaces the
        // earlier one.
        Map<String, String> cardPageMap = this.getCardPageMap();

        cardPageMap.put(cardId, pageId);

        this.setCardPageMap(cardPageMap);
    }

    public void updateCardPageMap(Map<String,String> newCardIdPageIdMap) {
        Map<String, String> cardPageMap = this.getCardPageMap();

        cardPageMap.putAll(newCardIdPageIdMap);

        this.setCardPageMap(cardPageMap);
    }

    public void changeToDesignMode() {
        // Stops, with a tip, when the current scheme may not be customised; nothing else changes.
        if(!this.checkCanEditAndShowTip(true)){
            return;
        }

        GridContainer gridContainer = (GridContainer)this.getView().getControl(CTRL_GRIDCONTAINER);
        gridContainer.setDesignMode(true);

        // 隐藏浮动菜单数据（保留个性化）
        this.showItemControl(false);

        // Cards are reopened with ifDesignMode "1" so their forms know they are being edited.
        showAllCardForm(this.getAllCardConfigMap(), true);

        this.showGuide();

        Long userId = RequestContext.get().getCurrUserId();
        // isSuperAdmin is computed only when hasPerm is true, so the default switch is hidden for
        // every user without the modify right, and for rights holders it is hidden only while a
        // system scheme is active.
        boolean isSuperAdmin = false;
        boolean hasPerm = CardUtils.checkHasModifySchemeRight(userId);
        if(hasPerm){
            isSuperAdmin = PermissionServiceHelper.isAdminUser(userId.longValue(), AdminType.Administrator);
        }

        // 无方案修改权限
        if(!hasPerm && !isSuperAdmin){
            gridContainer.setIsDefaultVisible(false);
        }else{
            String curSchemeType = this.getPageCache().get("pgCache_currentSchemeType");
            // 如果当前方案为系统方案，编辑界面不显示‘设置默认首页方案’开关
            if(StringUtils.isNotEmpty(curSchemeType) && SchemeType.SysDefScheme.getValue().equals(curSchemeType)){
                gridContainer.setIsDefaultVisible(false);
            }else{
                gridContainer.setIsDefaultVisible(true);
            }

        }
    }

    private void showGuide(){
        // One bos_user_isfirstlogin record per user holds a flag for the main page and one for app
        // pages. When the flag for this page kind is unset or false it is set and saved before the
        // guide image is sent, so the guide shows once per user and page kind; a missing record is
        // created on the spot.
        Long userId = RequestContext.get().getCurrUserId();
        DynamicObject dObj = null;
        dObj = BusinessDataServiceHelper.loadSingle("bos_user_isfirstlogin", "id,mainpage,appmainpage",
                new QFilter[]{new QFilter("user", "=", userId)});

        boolean isMainPage = CardUtils.isMainPage(this.getView());
        String fieldName = null;
        if(isMainPage){
            fieldName = "mainpage";
        }else{
            fieldName = "appmainpage";
        }

        if(dObj == null){
            dObj = BusinessDataServiceHelper.newDynamicObject("bos_user_isfirstlogin");
            dObj.set("user", userId);
            dObj.set("isfirstlogin", true);
        }
        if(dObj.get(fieldName) == null || (!dObj.getBoolean(fieldName))){
            dObj.set(fieldName, Boolean.TRUE);
            SaveServiceHelper.save(dObj.getDataEntityType(), new DynamicObject[]{dObj});

            String[] urls = new String[1];
            urls[0] = "/private/card_guide_GIF.png";

            Lang lang = RequestContext.get().getLang();
            // Users whose language is neither simplified nor traditional Chinese get the English
            // guide image.
            if(!Lang.zh_CN.equals(lang) && !Lang.zh_TW.equals(lang)){
                urls[0] = "/images/pc/other/card_guide_English-GIF.png-600×500.gif";
            }

            HashMap<String, Object> jo = new HashMap<>(16);
            jo.put("showToolbar", false);
            jo.put("canOperate", false);
            jo.put("urls", urls);
            jo.put("activeIndex", 0);
            jo.put("isStaticImage",true);

            IClientViewProxy proxy = (IClientViewProxy) this.getView().getService(IClientViewProxy.class);
            proxy.addAction("showPictureView", jo);
        }
    }

    public void trigger(){
        this.refreshGridContainer();
        initNewPortalScheme();
    }

    public void editEnd(SchemeType schemeType, String layout, Long modifyCurSchemeId) {
        // Pending deletions are removed from the config and page maps, then the layout and
        // remaining configs are saved. Only on success are the caches updated, pending deletions
        // cleared, cards reopened in normal mode and design mode left; on failure caches and
        // pending deletions stay, so the edit can be saved again. A null modifyCurSchemeId asks
        // CardUtils for a new scheme of the type, otherwise that scheme is updated.
        Map<String, String> allCardConfigMap = getAllCardConfigMap();
        // 将temp删除的卡片删除
        Map<String, String> deletedCardConfigMap = new HashMap<>(16);

        List<String> tempDelIds = this.getTempDelIds();
        Map<String, String> cardPageMap = this.getCardPageMap();
        for (String tempDelId : tempDelIds) {
            // remove returns null for an id that is not in the map; that null is kept and skipped
            // later by doQingThing.
            String cardConfig = allCardConfigMap.remove(tempDelId);
            deletedCardConfigMap.put(tempDelId, cardConfig);
            cardPageMap.remove(tempDelId);
        }

        // 保存布局及卡片配置信息
        CardUtils cardUtils = new CardUtils(this.getView(), this.getPageCache(), this.getModel(), logger);
        boolean result = cardUtils.saveMainPageInfo(schemeType, layout, allCardConfigMap, modifyCurSchemeId, null);
        if(result){
            this.setAllCardConfigCache(allCardConfigMap);
            this.setCardPageMap(cardPageMap);
            updateTempDelIds(new ArrayList<>());
            showAllCardForm(allCardConfigMap, false);
            // 隐藏设计界面
            GridContainer gridContainer = (GridContainer)this.getView().getControl(CTRL_GRIDCONTAINER);
            gridContainer.setDesignMode(false);

            // 显示功能按钮
            this.showItemControl(true);
            this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。",
                    "GridContainerPlugin_11",
                    BOS_PORTAL_PLUGIN,
                    new Object[0]));

            // 其他功能
            doOtherThing(deletedCardConfigMap);
        }

        // Runs whether or not the save succeeded, so the scheme panel reflects the latest stored
        // schemes.
        initNewPortalScheme();
    }

    /**
     * 获取当前指定方案是否被禁用
     * @param schemeType   首页方案类型
     * @param modifyCurSchemeId 指定被设定为首页的方案ID
     * @return
     */
    private boolean isSchemeDisabled(SchemeType schemeType, Long modifyCurSchemeId){
        if(modifyCurSchemeId == null && !SchemeType.UserScheme.name().equals(schemeType.name())){
            return false;
        }
        // 用户ID
        long userId = RequestContext.get().getCurrUserId();
        QFilter userFilter = new QFilter("creator", "=", userId);
        QFilter disableFilter = new QFilter("enable", "=", Boolean.FALSE);
        QFilter customFilter = new QFilter("schemetype", "=", SchemeType.UserScheme);
        //获取修改首页方案id
        if (modifyCurSchemeId != null) {
            QFilter curScheFilter = new QFilter("id", "=", modifyCurSchemeId);
            QFilter filter = disableFilter.copy().and(curScheFilter);
            boolean exists = QueryServiceHelper.exists("portal_scheme", new QFilter[]{filter});
            return exists;
        }
        //如果是新建首页找，找到本人所有个性化首页
        QFilter filter = disableFilter.and(customFilter).and(userFilter).and(new QFilter("pagetype", "=", CardUtils.getPageType(this.getView())));
        //应用首页
        if ("app".equals(CardUtils.getPageType(this.getView()))) {
            filter.and(new QFilter("bizapp", "=", CardUtils.getAppIdFromView(this.getView())));
        }
        //动态表单form
        else if ("custom".equals((CardUtils.getPageType(this.getView())))) {
            filter.and(new QFilter("formnum", "=", this.getView().getEntityId()));
        }
        boolean exists = QueryServiceHelper.exists("portal_scheme", new QFilter[]{filter});
        return exists;
    }

    /**
     * 完成
     * @param layout
     */
    private void doFinish(String layout, boolean isSetDefault) {
        // Cached first because the save may happen later in confirmCallBack, which reads the
        // layout from here.
        this.getPageCache().put("pgCache_grid_layout", layout);

        Long userId = RequestContext.get().getCurrUserId();
        String curSchemeType = this.getPageCache().get("pgCache_currentSchemeType");
        boolean hasModifyPerm = CardUtils.checkHasModifySchemeRight(userId);
        //设置首页的时候isSetDefault为true
        if(isSetDefault){
            getView().showConfirm(ResManager.loadKDString("确定要将当前布局设为全局方案吗？", "GridContainerPlugin_3", BOS_PORTAL_PLUGIN, new Object[0]),
                    MessageBoxOptions.YesNo,
                    new ConfirmCallBackListener(CONFIRMCALLBACKID_SET_DEFAULT, this));
        }else{
            // 有保存/编辑首页方案权限，且当前修改为系统方案或者分组方案，需要弹框进行询问处理
            if(hasModifyPerm && isSysOrGroupShemeType(curSchemeType)){
                // Yes, No and Cancel are relabelled current scheme, personal scheme and cancel;
                // confirmCallBack maps them back through the same MessageBoxResult values.
                Map<Integer,String> btnNameMaps = new HashMap<>(16);
                // 设置“当前方案”按钮为“是”
                btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("当前方案", "GridContainerPlugin_4", BOS_PORTAL_PLUGIN, new Object[0]));
                btnNameMaps.put(MessageBoxResult.No.getValue(), ResManager.loadKDString("个性方案", "GridContainerPlugin_5", BOS_PORTAL_PLUGIN, new Object[0]));
                btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("取消", "GridContainerPlugin_6", BOS_PORTAL_PLUGIN, new Object[0]));

                MessageBoxOptions options = MessageBoxOptions.YesNoCancel;
                String msg = ResManager.loadKDString("您有权设置首页布局，直接修改当前方案还是修改个性方案？", "GridContainerPlugin_7", BOS_PORTAL_PLUGIN, new Object[0]);
                getView().showConfirm(msg, "", options, ConfirmTypes.Save,
                        new ConfirmCallBackListener(CONFIRMCALLBACKID_MODIFY_OR_NEWCUSTOM, this), btnNameMaps);
            }else if(isOutAdmin() && SchemeType.GroupScheme.getValue().equals(curSchemeType)){
                Map<Integer,String> btnNameMaps = new HashMap<>(16);
                // 设置“当前方案”按钮为“是”
                btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("当前方案", "GridContainerPlugin_4", BOS_PORTAL_PLUGIN, new Object[0]));
                btnNameMaps.put(MessageBoxResult.No.getValue(), ResManager.loadKDString("个性方案", "GridContainerPlugin_5", BOS_PORTAL_PLUGIN, new Object[0]));
                btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("取消", "GridContainerPlugin_6", BOS_PORTAL_PLUGIN, new Object[0]));

                MessageBoxOptions options = MessageBoxOptions.YesNoCancel;
                String msg = ResManager.loadKDString("您有权设置首页布局，直接修改当前方案还是修改个性方案？", "GridContainerPlugin_7", BOS_PORTAL_PLUGIN, new Object[0]);
                getView().showConfirm(msg, "", options, ConfirmTypes.Save,
                        new ConfirmCallBackListener(CONFIRMCALLBACKID_MODIFY_OR_NEWCUSTOM, this), btnNameMaps);
            }else if(!hasModifyPerm && isSysOrGroupShemeType(curSchemeType)){
                List<DynamicObject> schemeDatas = getCurrentUserScheme(SchemeType.UserScheme);
                if(CollectionUtils.isEmpty(schemeDatas)){
                    // No personal scheme yet, so nothing is replaced and no confirmation is
                    // needed.
                    editEnd(SchemeType.UserScheme, layout, null);
                }else{
                    Map<Integer,String> btnNameMaps = new HashMap<>(16);
                    btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("确定", "GridContainerPlugin_12", BOS_PORTAL_PLUGIN, new Object[0]));
                    btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("取消", "GridContainerPlugin_6", BOS_PORTAL_PLUGIN, new Object[0]));

                    MessageBoxOptions options = MessageBoxOptions.OKCancel;
                    String msg = ResManager.loadKDString("此次修改的方案将会替换你已有的个性方案，是否继续保存？", "GridContainerPlugin_13", BOS_PORTAL_PLUGIN, new Object[0]);
                    getView().showConfirm(msg, "", options, ConfirmTypes.Save,
                            new ConfirmCallBackListener(CONFIRMCALLBACKID_MODIFY_CUSTOM, this), btnNameMaps);
                }
            }else{
                editEnd(SchemeType.UserScheme, layout, null);
            }
        }

    }

    private boolean isSysOrGroupShemeType(String curSchemeType){
        return SchemeType.SysDefScheme.getValue().equals(curSchemeType) ||
                SchemeType.GroupScheme.getValue().equals(curSchemeType);
    }

    /**
     * 是否为外部管理员
     */
    private boolean isOutAdmin() {
        // True only when the user's base type equals 200 and the user is in charge of at least one
        // business partner. A missing type entry fails the comparison and gives false.
        Long userId = RequestContext.get().getCurrUserId();
        // 判断外部用户管理
        List<Long> userIds = new ArrayList<>();
        userIds.add(userId);
        Map<Long, Integer> types = UserServiceHelper.getUserBaseTypeByIds(userIds);
        if (types != null && types.size() > 0) {
            Integer type = types.get(userId);
            logger.info("人员类型：" + type);
            if ("200".equals(String.valueOf(type))) {
                List<Long> bizPartners = UserServiceHelper.getInChargeOfBizPartnerByUserId(userId);
                if (bizPartners != null && bizPartners.size() > 0) {
                    logger.info("外部用户管理个数：" + bizPartners.size());
                    return true;
                }
            }
        }

        return false;
    }

    private void doOtherThing(Map<String, String> deletedCardConfigMap){
        doQingThing(deletedCardConfigMap);
    }

    /**
     * Collects the deleted configs whose cardType is bos_card_qing and passes them, keyed by card
     * id, to the "qing" app's QingService.removeCardFromHomepage in one call. Null configs are
     * skipped and no call is made when none match.
     */
    private void doQingThing(Map<String, String> deletedCardConfigMap){
        // 清理轻分析卡片
        Map<String, String> deletedQingCardConfig = new HashMap<>(16);
        for(Iterator<Map.Entry<String, String>> it = deletedCardConfigMap.entrySet().iterator(); it.hasNext();){
            Map.Entry<String, String> entry = (Map.Entry<String, String>)it.next();
            String cardConfigJson = entry.getValue();
            if(null == cardConfigJson){
                continue;
            }
            Map<String, String> oneCardConfigMap = (Map<String, String>) SerializationUtils.fromJsonString(cardConfigJson, Map.class);
            String cardType = oneCardConfigMap.get("cardType");
            if("bos_card_qing".equals(cardType)){
                deletedQingCardConfig.put(entry.getKey(), cardConfigJson);
            }
        }

        if(deletedQingCardConfig.size() > 0){
            DispatchServiceHelper.invokeBOSService("qing", "QingService", "removeCardFromHomepage",
                    new Object[]{deletedQingCardConfig});
        }

    }

    /**
     * 取消编辑，清空临时删除的卡片并刷新布局
     */
    public void editCancel(){
        // Discards pending deletions and reloads the stored scheme, so unsaved layout changes are
        // dropped.
        this.updateTempDelIds(new ArrayList<>());
        // 显示浮动菜单数据（保留个性化）
        this.showItemControl(true);
        refreshGridContainer();
    }

    /**
     * 添加卡片信息到首页，如：表格统计、快速分析等
     * @param cardType 卡片类型
     * @param cardInfoList 新增表单列表信息
     * @param view
     */
    public void dynamicAddCards(final String cardType, final List<CardInfo> cardInfoList, final IFormView view){
        // Publishes cards from another form onto the home page. Only whitelisted display card
        // types are accepted, and a main view is required. The main page's cached layout and
        // configs are first saved as a personal scheme; then the current scheme, or else the
        // user's personal scheme, gets the new cards appended, is saved with owner and
        // modification fields, and gains one config record per card.
        boolean isNull = StringUtils.isEmpty(cardType) || cardInfoList == null
                || cardInfoList.isEmpty() || view == null;
        if(isNull){
            return;
        }
        List<String> typeList = new ArrayList<>();
        typeList.add("bos_card_quicklaunch");
        typeList.add("bos_card_billstats");
        typeList.add("bos_card_billstats_list");
        typeList.add("bos_card_yzj_subscribe");
        typeList.add("bos_card_workflow");
        typeList.add("bos_card_qing");
        typeList.add("bos_card_custom");

        typeList.add("bos_card_usercenter");
        if(!typeList.contains(cardType)){
            return;
        }
        //获取首页时主表单的模型对象
        IFormView mainView;
        mainView = view.getMainView();
        if(mainView == null) {
            view.showMessage(ResManager.loadKDString("当前页面下无法获取到首页的FormView！ 设计器中预览表单会出现此情况，请在菜单下使用当前表单！",
                    "GridContainerPlugin_8",
                    BOS_PORTAL_PLUGIN,
                    new Object[0]));
            logger.error("获取首页FormView失败，无法发布卡片到首页！");
            return;
        }
        IPageCache mainPageCache = (IPageCache) mainView.getService(IPageCache.class);
        CardUtils cardUtils = new CardUtils(mainView, mainPageCache, mainView.getModel(), logger);
        String layoutStr = CardUtils.getNewLayoutInMainpageCache(mainView);
        // The config map comes from the main view's page cache, not this plugin's, because the
        // plugin instance may not belong to the home page.
        cardUtils.saveMainPageInfo(SchemeType.UserScheme, layoutStr,
                (Map<String, String>)SerializationUtils.fromJsonString(mainPageCache.get(CACHE_ALLCARDCONFIG), Map.class),
                null, null);

        // 获取当前布局方案
        Long userId = RequestContext.get().getCurrUserId();
        String curSchemeId = mainPageCache.get("pgCache_currentScheme");
        DynamicObject layoutObj = StringUtils.isEmpty(curSchemeId) ? null : BusinessDataServiceHelper.loadSingle(Long.valueOf(curSchemeId), "portal_scheme");
        if(layoutObj == null){
            // Fallback when no scheme id is cached: any personal scheme created by this user, with
            // no page type filter.
            layoutObj = BusinessDataServiceHelper.loadSingle("portal_scheme", "layout,user,pagetype,schemetype,modifier,modifytime",
                    new QFilter[]{new QFilter("creator", "=", userId),
                            new QFilter("schemetype", "=", SchemeType.UserScheme)});
        }
        if(layoutObj == null){
            logger.error("dynamicAddCards: portal scheme not found");
            return;
        }

        // 获取当前布局字符串
        StringBuilder layout = new StringBuilder(layoutObj.getString("layout"));
        // 添加新卡片到布局中,已有卡片位置不变
        List<Long> cardIdList = this.addCardsToLayout(layout, cardInfoList);

        // 保存新布局
        layoutObj.set("layout", layout.toString());
        layoutObj.set("user", userId);
        // The saved scheme is stamped as a main-page scheme and marked as edited.
        layoutObj.set("pagetype", "main");
        layoutObj.set("isedit", Boolean.TRUE);
        layoutObj.set("modifier", userId);
        layoutObj.set("modifytime", TimeServiceHelper.now());
        SaveServiceHelper.save(layoutObj.getDataEntityType(), new DynamicObject[]{layoutObj});

        // 保存卡片配置信息
        Object[] cardsConfig = new Object[cardInfoList.size()];
        IDataEntityType type = null;
        for(CardInfo cardInfo : cardInfoList){
            String configStr = SerializationUtils.toJsonString(cardInfo.getConfig());
            DynamicObject newDObj = null;
            newDObj = BusinessDataServiceHelper.newDynamicObject("bos_mainpagecardconfig");
            // Each record takes the generated id at the same list position as its CardInfo, so
            // layout items and config records share card ids.
            newDObj.set("cardid", cardIdList.get(cardInfoList.indexOf(cardInfo)));
            newDObj.set("user", userId);
            newDObj.set("cardtype", cardType);
            newDObj.set("config", configStr);
            newDObj.set("mainpagelayout", layoutObj.getLong("id"));
            cardsConfig[cardInfoList.indexOf(cardInfo)] = newDObj;
            type = newDObj.getDataEntityType();
        }
        // The entity type is taken from the last record; all records belong to
        // bos_mainpagecardconfig.
        SaveServiceHelper.save(type, cardsConfig);

        // 显示新增卡片
        GridContainer grid = (GridContainer)mainView.getControl(CTRL_GRIDCONTAINER);
        grid.triggerContainer();

        // Sends the main view's pending actions through the calling view so the client refreshes
        // the home page.
        view.sendFormAction(mainView);
    }

    /**
     * 将多个卡片添加到布局中
     * @param layout 当前个性化布局
     * @param cardInfoList 新增卡片信息
     */
    private List<Long> addCardsToLayout(StringBuilder layout, List<CardInfo> cardInfoList){
        String layoutStr  = layout.toString();
        List<Long> cardIdList = new ArrayList<>(cardInfoList.size());
        // All ids are generated in one batch before the loop. Each pass reparses the current
        // layout string, places the card by its own width and height, appends it and reserialises,
        // so the second card is placed around the first.
        long[] newCardIds = ORM.create().genLongIds("bos_mainpagecardconfig", cardInfoList.size());
        int i = 0;
        List<Map<String, Object>> cardList = null;
        for(CardInfo cardInfo : cardInfoList){
            cardList = SerializationUtils.fromJsonString(layoutStr, List.class);
            int w = cardInfo.getW();
            int h = cardInfo.getH();
            // 获取卡片在布局中的位置
            HashMap<String, Object> cardConfig = CardUtils.getLayoutForNewCard(layoutStr, w, h);

            Map<String, Object> newCard = new HashMap<>(16);
            newCard.put("x", cardConfig.get("x"));
            newCard.put("y", cardConfig.get("y"));
            newCard.put("w", cardConfig.get("w"));
            newCard.put("h", cardConfig.get("h"));
            long newCardId = newCardIds[i];
            newCard.put("i", String.valueOf(newCardId));
            newCard.put("moved", false);
            newCard.put("static", false);

            cardList.add(newCard);
            cardIdList.add(Long.valueOf(newCardId));
            layoutStr = SerializationUtils.toJsonString(cardList);
            i++;
        }

        // replace mutates the caller's builder; reassigning the local parameter has no effect on
        // the caller.
        layout = layout.replace(0, layout.length(), layoutStr);
        return cardIdList;
    }

    /**
     * Only for the "home_page" portal: hides the float menu and its panel, sends the grid the
     * control metadata {"s":{"p":{"r":"0px"}}} and pushes the scheme panel data without tips.
     * Exceptions are logged and never escape.
     */
    private void initNewPortalScheme(){
        try{
            if(isNewPortal()){
                this.getView().setVisible(false, FLOATMENU_PANEL, "floatmenupanelap");
                Map<String,Object> r = new HashMap<>(16);
                r.put("r", "0px");
                Map<String,Object> p = new HashMap<>(16);
                p.put("p", r);
                Map<String,Object> s = new HashMap<>(16);
                s.put("s", p);

                this.getView().updateControlMetadata(CTRL_GRIDCONTAINER, s);
                IClientViewProxy proxy = (IClientViewProxy) this.getView().getService(IClientViewProxy.class);
                proxy.setFieldProperty(CTRL_GRIDCONTAINER, "portalScheme",
                        getPortalSchemeInfo(false));
            }
        }catch (Exception e){
            logger.error("initNewPortalScheme error",e);
        }
    }

    private void updateNewPortalScheme(){
        // Like initNewPortalScheme but only pushes the scheme panel data, leaving menus and grid
        // metadata alone.
        try{
            if(isNewPortal()){
                IClientViewProxy proxy = (IClientViewProxy) this.getView().getService(IClientViewProxy.class);
                proxy.setFieldProperty(CTRL_GRIDCONTAINER, "portalScheme",
                        getPortalSchemeInfo(false));
            }
        }catch (Exception e){
            logger.error("updateNewPortalScheme error",e);
        }
    }

    private Map<String,Object> getPortalSchemeInfo(boolean showTip){
        // Keys sent to the client: schemeGroup, defaultSchemeId, selectedSchemeId, canSave,
        // editable and saveSTList, the last being null when editing is not allowed.
        Map<String,Object> schemeMap = new HashMap<>(16);
        String currentSchemeId = this.getPageCache().get("pgCache_currentScheme");
        schemeMap.put("schemeGroup",getUserAvailSchemesGroup());
        // Concatenation turns a missing default into the string "null" rather than null.
        schemeMap.put("defaultSchemeId",getDefaultScheme()+"");
        schemeMap.put("selectedSchemeId",currentSchemeId);
        schemeMap.put("canSave", canSave());
        boolean editable = this.checkCanEditAndShowTip(showTip);
        schemeMap.put("editable", editable);
        Object saveList = null;
        if(editable){
            saveList = getSaveList();
        }
        schemeMap.put("saveSTList",saveList);
        return schemeMap;
    }

    /**
     * 当前方案是否可保存
     * @return
     */
    private boolean canSave(){
        //有保存权限，或者为方案创建人
        Long useId = RequestContext.get().getCurrUserId();
        // Modify-right holders can always save. Others can save only the scheme they created; a
        // scheme that no longer exists gives false, and no cached scheme id gives true.
        boolean hasPerm = CardUtils.checkHasModifySchemeRight(useId);
        if(!hasPerm){
            String curSchemeId = this.getPageCache().get("pgCache_currentScheme");
            if(curSchemeId != null){
                DynamicObject scheme = BusinessDataServiceHelper.loadSingleFromCache(Long.valueOf(curSchemeId), "portal_scheme");
                if(scheme == null){
                    return false;
                }
                DynamicObject creator = scheme.getDynamicObject("creator");
                Long creatorId = creator.getLong("id");
                return useId.equals(creatorId);
            }
        }

        return true;
    }

    private List<Map<String,Object>> getUserAvailSchemesGroup(){
        // 方案类型 系统 分组 个性
        List<QFilter> filters = getCurrentUserSchemeFilters();
        // Queries the schemes visible to the user, groups them by integer schemetype and emits
        // groups in the fixed order system, personal, group, skipping empty groups. Only personal
        // schemes are flagged deletable, but deleteScheme still checks the preset flag and the
        // creator.
        DynamicObjectCollection schemeList = QueryServiceHelper.query("portal_scheme",
                "id, number, name, schemetype, ispreset, creator", filters.toArray(new QFilter[0]));
        if(schemeList == null){
            return null;
        }
        Map<Integer, List<DynamicObject>> schemeDataGroup = schemeList.stream().collect(Collectors.groupingBy(data->{
            return data.getInt("schemetype");
        }));

        List<Map<String,Object>> schemeGroupList = new ArrayList<>();
        for(String schemeType : schemeTypes){
            Integer type = Integer.valueOf(schemeType);
            List<DynamicObject> schemes = schemeDataGroup.get(type);
            if(CollectionUtils.isEmpty(schemes)){
                continue;
            }
            // 单个方案组
            Map<String,Object> schemeGroup = new HashMap<>(16);
            schemeGroup.put("type", type);
            schemeGroup.put("name", SchemeType.getSchemeType(type + "").getName());
            // 单个方案组的方案列表
            List<Map<String,Object>> schemeDataList = new ArrayList<>(schemes.size());
            for(DynamicObject dy : schemes){
                Map<String,Object> schemeDataMap = new HashMap<>(16);
                schemeDataMap.put("name",dy.getString("name"));
                schemeDataMap.put("id",dy.getString("id"));
                schemeDataMap.put("canDelete", SchemeType.getSchemeType(type + "") == SchemeType.UserScheme? true:false);
                // 这里不做处理，显示都可以设为默认
                schemeDataMap.put("canSetAsDefault", true);
                schemeDataList.add(schemeDataMap);
            }
            schemeGroup.put("items", schemeDataList);
            schemeGroupList.add(schemeGroup);
        }

        return schemeGroupList;
    }

    /**
     * 获取用户在当前页面的默认首页id
     * @return
     */
    private Long getDefaultScheme(){
        // Same lookup as the second step of getCurUserSuitableScheme; null when the user has no
        // default here.
        String bizAppId = CardUtils.getAppIdFromView(this.getView());
        String entityId = this.getView().getEntityId();
        String pageType = CardUtils.getPageType(this.getView());
        return CardUtils.getDefaultSchemeId(pageType, bizAppId, entityId, this.getView());
    }

    /**
     * 当前用户可另存的方案类型列表
     * @return
     */
    private Object getSaveList() {
        // External administrators may save only as group. With the modify right: system offers
        // group and personal, personal offers system and group, group offers all three. Without
        // it, system or group offers personal only, and a personal scheme offers nothing.
        List<Map<String,String>> saveList = new ArrayList<>();
        long userId = RequestContext.get().getCurrUserId();
        boolean hasPerm = CardUtils.checkHasModifySchemeRight(userId);
        String currentSchemeType = this.getPageCache().get("pgCache_currentSchemeType");
        if(isOutAdmin()){
            // 外部管理员--> 分组
            saveList.add(buildSaveMap(SchemeType.GroupScheme.getValue(), SchemeType.GroupScheme.getName()));
        }else if(hasPerm){
            if(SchemeType.SysDefScheme.getValue().equals(currentSchemeType)){
                // 系统--> 分组、个性
                saveList.add(buildSaveMap(SchemeType.GroupScheme.getValue(), SchemeType.GroupScheme.getName()));
                saveList.add(buildSaveMap(SchemeType.UserScheme.getValue(), SchemeType.UserScheme.getName()));
            }else if(SchemeType.UserScheme.getValue().equals(currentSchemeType)){
                // 个性--> 系统、分组
                saveList.add(buildSaveMap(SchemeType.SysDefScheme.getValue(), SchemeType.SysDefScheme.getName()));
                saveList.add(buildSaveMap(SchemeType.GroupScheme.getValue(), SchemeType.GroupScheme.getName()));
            }else if(SchemeType.GroupScheme.getValue().equals(currentSchemeType)){
                // 分组--> 系统、分组、个性
                saveList.add(buildSaveMap(SchemeType.SysDefScheme.getValue(), SchemeType.SysDefScheme.getName()));
                saveList.add(buildSaveMap(SchemeType.GroupScheme.getValue(), SchemeType.GroupScheme.getName()));
                saveList.add(buildSaveMap(SchemeType.UserScheme.getValue(), SchemeType.UserScheme.getName()));
            }
        }else{
            if(SchemeType.SysDefScheme.getValue().equals(currentSchemeType)
                    || SchemeType.GroupScheme.getValue().equals(currentSchemeType)){
                // 无权限人员->个性
                saveList.add(buildSaveMap(SchemeType.UserScheme.getValue(), SchemeType.UserScheme.getName()));
            }
        }

        return saveList;
    }

    private Map<String,String> buildSaveMap(String type, String name){
        Map<String,String> saveMap = new HashMap<>(16);
        saveMap.put("type", type);
        saveMap.put("name", name);

        return saveMap;
    }

    private void toDesignMode(){
        //检查当前是否允许修改
        if(!this.checkCanEditAndShowTip(true)){
            return;
        }

        GridContainer gridContainer = (GridContainer)this.getView().getControl(CTRL_GRIDCONTAINER);
        gridContainer.setDesignMode(true);

        // 隐藏浮动菜单数据（保留个性化）
        this.showItemControl(false);

        showAllCardForm(this.getAllCardConfigMap(), true);

        this.showGuide();
    }

    /**
     * 切换方案
     */
    private void switchScheme(String schemeId){
        // Selecting the active scheme does nothing. A missing scheme, or an enabled one outside
        // the user's visible range, gives the same "does not exist" tip; a disabled scheme gives
        // its own tip. The id must parse as a long.
        String curSchemeId = this.getPageCache().get("pgCache_currentScheme");
        if(Objects.equals(curSchemeId, schemeId)){
            return;
        }

        // 目标方案不存在或被禁用时提示用户
        DynamicObject schemeObj = BusinessDataServiceHelper.loadSingleFromCache(Long.valueOf(schemeId), "portal_scheme");
        if(schemeObj == null){
            this.getView().showTipNotification(ResManager.loadKDString("首页方案不存在，无法切换。", "GridContainerPlugin_23", BOS_PORTAL_PLUGIN, new Object[0]));
            return;
        }
        boolean enable = schemeObj.getBoolean("enable");
        if(enable){
            // 只允许切换到当前用户可见的方案
            if(!isVisibleScheme(schemeObj.getLong("id"))){
                this.getView().showTipNotification(ResManager.loadKDString("首页方案不存在，无法切换。", "GridContainerPlugin_23", BOS_PORTAL_PLUGIN, new Object[0]));
                return;
            }
            refreshGridContainer(schemeObj);
            initNewPortalScheme();
        }else{
            this.getView().showTipNotification(ResManager.loadKDString("首页方案已被禁用，无法切换。", "GridContainerPlugin_22", BOS_PORTAL_PLUGIN, new Object[0]));
        }
    }

    /**
     * 设置默认方案
     * @param schemeId
     */
    private void setDefaultScheme(String schemeId){
        // Empty ids and schemes the user may not see are rejected with the same message. The
        // default is stored for this page type, app and entity, the values getDefaultScheme reads.
        if(StringUtils.isEmpty(schemeId)){
            this.getView().showErrorNotification(ResManager.loadKDString("首页方案不存在，无法设为默认。", "GridContainerPlugin_10", BOS_PORTAL_PLUGIN, new Object[0]));
            return;
        }
        // 只允许将当前用户可见的方案设为默认
        if(!isVisibleScheme(Long.parseLong(schemeId))){
            this.getView().showErrorNotification(ResManager.loadKDString("首页方案不存在，无法设为默认。", "GridContainerPlugin_10", BOS_PORTAL_PLUGIN, new Object[0]));
            return;
        }
        String bizAppId = CardUtils.getAppIdFromView(this.getView());
        String entityId = this.getView().getEntityId();
        String pageType = CardUtils.getPageType(this.getView());
        CardUtils.setDefaultMainPageLayout(Long.parseLong(schemeId), pageType, bizAppId, entityId);
        this.getView().showSuccessNotification(ResManager.loadKDString("设置默认方案成功。", "GridContainerPlugin_9", BOS_PORTAL_PLUGIN, new Object[0]));

        if(isNewPortal()){
            updateNewPortalScheme();
        }
    }

    /**
     * 删除方案（个性方案）
     * @param schemeId
     */
    private void deleteScheme(String schemeId){
        // Deletion is allowed only for a personal, non-preset scheme created by the current user,
        // compared as the id string. The active scheme is refused; otherwise the id is cached and
        // the real delete waits for confirmation.
        long userId = RequestContext.get().getCurrUserId();
        DynamicObject scheme = BusinessDataServiceHelper.loadSingleFromCache(Long.valueOf(schemeId), "portal_scheme");
        boolean ispreset = scheme.getBoolean("ispreset");
        DynamicObject creatorDy = scheme.getDynamicObject("creator");
        String creator = "";
        if(creatorDy != null){
            creator = creatorDy.getString("id");
        }
        String schemeType = scheme.getString("schemetype");
        boolean isUserScheme = SchemeType.getSchemeType(schemeType) == SchemeType.UserScheme;
        // 不是预设，而且是个性化
        boolean canDelete = isUserScheme && !ispreset
                && creator.equals(userId + "");
        if(canDelete){
            // 不能删除正在使用的
            String curSchemeId = this.getPageCache().get("pgCache_currentScheme");

            if(schemeId.equals(curSchemeId)){
                this.getView().showTipNotification(ResManager.loadKDString("个性方案正在使用，无法删除。", "GridContainerPlugin_21", BOS_PORTAL_PLUGIN, new Object[0]));
                return;
            }

            this.getPageCache().put(DELETE_USER_SCHEME_ID, schemeId);
            Map<Integer,String> btnNameMaps = new HashMap<>(16);
            btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("确定", "GridContainerPlugin_12", BOS_PORTAL_PLUGIN, new Object[0]));
            btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("取消", "GridContainerPlugin_6", BOS_PORTAL_PLUGIN, new Object[0]));

            MessageBoxOptions options = MessageBoxOptions.OKCancel;
            String msg = ResManager.loadKDString("个性方案删除后不可恢复，确定要删除吗？", "GridContainerPlugin_15", BOS_PORTAL_PLUGIN, new Object[0]);
            getView().showConfirm(msg, "", options, ConfirmTypes.Save,
                    new ConfirmCallBackListener(CONFIRMCALLBACKID_DELETE_USER, this), btnNameMaps);

        }else{
            this.getView().showTipNotification(ResManager.loadKDString("当前页面只能删除个性方案。", "GridContainerPlugin_20", BOS_PORTAL_PLUGIN, new Object[0]));
        }
    }

    /**
     * 删除方案（个性方案）
     */
    private void deleteScheme(){
        // Deletes only the portal_scheme row with the stashed id, then refreshes the new-portal
        // panel; the grid keeps showing the active scheme.
        String schemeId = this.getPageCache().get(DELETE_USER_SCHEME_ID);
        DeleteServiceHelper.delete("portal_scheme", new QFilter[]{new QFilter("id", "=", Long.valueOf(schemeId))});
        this.getView().showSuccessNotification(ResManager.loadKDString("删除成功。", "GridContainerPlugin_16", BOS_PORTAL_PLUGIN, new Object[0]));
        updateNewPortalScheme();
    }

    /**
     * 保存
     * @param layout
     */
    private void saveCurrentScheme(String layout){
        //有更新权限就可以保存
        boolean hasPerm = canSave();
        // Two separate checks: canSave covers ownership or the modify right, checkCanEdit covers
        // whether the scheme may be customised at all.
        if (!hasPerm) {
            this.getView().showTipNotification(ResManager.loadKDString("无当前方案修改权限。", "GridContainerPlugin_17", BOS_PORTAL_PLUGIN, new Object[0]));
            return;
        }

        //检查当前是否允许修改
        boolean editable = this.checkCanEdit();
        if(editable){
            String schemeId = this.getPageCache().get("pgCache_currentScheme");
            String schemeType = this.getPageCache().get("pgCache_currentSchemeType");
            // No cached scheme means the layout is saved as a personal scheme through
            // saveAsScheme; otherwise the current scheme is saved in place with its own type and
            // id.
            if(schemeId == null || schemeType == null){
                // 另存为个性方案
                saveAsScheme(layout, SchemeType.UserScheme);
            }else{
                // 保存当前方案
                editEnd(SchemeType.getSchemeType(schemeType), layout, Long.valueOf(schemeId));
            }
        }
    }

    /**
     * 另存为指定类型的方案
     * @param schemeType 类型
     * @param layout 布局
     */
    private void saveAsSchemeType(String schemeType, String layout){
        String sysScheme = SchemeType.SysDefScheme.getValue();
        String groupScheme = SchemeType.GroupScheme.getValue();
        String userScheme = SchemeType.UserScheme.getValue();
        // System and personal types go through saveAsScheme; group opens the save-as form; any
        // other value is ignored.
        if(sysScheme.equals(schemeType) || userScheme.equals(schemeType)){
            saveAsScheme(layout, SchemeType.getSchemeType(schemeType));
        }else if(groupScheme.equals(schemeType)){
            showGroupSchemeSaveAs();
        }
    }

    /**
     * 显示分组方案另存为视图
     */
    private void showGroupSchemeSaveAs() {
        FormShowParameter fsp = new FormShowParameter();
        fsp.setFormId("pc_main_scheme_saveas");
        fsp.getOpenStyle().setShowType(ShowType.Modal);
        getView().showForm(fsp);
    }

    /**
     * 另存为方案
     * @param layout
     * @param schemeType
     */
    private void saveAsScheme(String layout, SchemeType schemeType){
        // Cached first for confirmCallBack. With no visible scheme of the type it saves at once;
        // with one it asks before saving; with several it warns that the others will be disabled.
        // Both dialogs end in editEnd with a null scheme id.
        this.getPageCache().put("pgCache_grid_layout", layout);
        List<DynamicObject> schemeDatas = getCurrentUserScheme(schemeType);
        if(CollectionUtils.isEmpty(schemeDatas)){
            editEnd(schemeType, layout, null);
        }else if(schemeDatas.size() == 1){
            Map<Integer,String> btnNameMaps = new HashMap<>(16);
            btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("确定", "GridContainerPlugin_12", BOS_PORTAL_PLUGIN, new Object[0]));
            btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("取消", "GridContainerPlugin_6", BOS_PORTAL_PLUGIN, new Object[0]));
            MessageBoxOptions options = MessageBoxOptions.OKCancel;
            getView().showConfirm(String.format(ResManager.loadKDString("您已有%s，确定要覆盖它吗？",
                    "GridContainerPlugin_19",
                    BOS_PORTAL_PLUGIN,
                    new Object[0]), schemeType.getName()), "", options, ConfirmTypes.Save,
                    new ConfirmCallBackListener(getSingleCallBackId(schemeType), this), btnNameMaps);
        }else{
            Map<Integer,String> btnNameMaps = new HashMap<>(16);
            btnNameMaps.put(MessageBoxResult.Yes.getValue(), ResManager.loadKDString("确定", "GridContainerPlugin_12", BOS_PORTAL_PLUGIN, new Object[0]));
            btnNameMaps.put(MessageBoxResult.Cancel.getValue(), ResManager.loadKDString("取消", "GridContainerPlugin_6", BOS_PORTAL_PLUGIN, new Object[0]));
            MessageBoxOptions options = MessageBoxOptions.OKCancel;
            String msg = String.format(ResManager.loadKDString("您已有多个%1$s方案，另存后将禁用其他%2$s方案，确定要操作吗？",
                    "GridContainerPlugin_18",
                    BOS_PORTAL_PLUGIN,
                    new Object[0]), schemeType.getName(), schemeType.getName());
            getView().showConfirm(msg, "", options, ConfirmTypes.Save,
                    new ConfirmCallBackListener(getMulitCallBackId(schemeType), this), btnNameMaps);
        }
    }

    private void disableScheme(List<DynamicObject> schemeDatas){
        // Sets enable to 0 on each loaded scheme and updates them in one batch; the objects were
        // loaded with only id and enable.
        if(CollectionUtils.isEmpty(schemeDatas)){
            return;
        }
        schemeDatas.forEach(scheme->{
            scheme.set("enable", 0);
        });
        SaveServiceHelper.update(schemeDatas.toArray(new DynamicObject[0]));
    }

    /**
     * Maps system and personal types to their overwrite-confirm ids; any other type gets "", which
     * no branch of confirmCallBack handles.
     */
    private String getSingleCallBackId(SchemeType schemeType){
        String callBackId = "";
        if(SchemeType.SysDefScheme == schemeType){
            callBackId = CONFIRMCALLBACKID_MODIFY_SYS;
        }else if(SchemeType.UserScheme == schemeType){
            callBackId = CONFIRMCALLBACKID_MODIFY_CUSTOM;
        }

        return callBackId;
    }

    /**
     * Same mapping for the dialog that disables existing schemes before saving.
     */
    private String getMulitCallBackId(SchemeType schemeType){
        String callBackId = "";
        if(SchemeType.SysDefScheme == schemeType){
            callBackId = CONFIRMCALLBACKID_DISABLE_ALLSYS;
        }else if(SchemeType.UserScheme == schemeType){
            callBackId = CONFIRMCALLBACKID_DISABLE_ALLCUSTOM;
        }

        return callBackId;
    }

    /**
     * 获取当前用户在当前页面可见的指定类型方案
     * @param schemeType
     * @return
     */
    private List<DynamicObject> getCurrentUserScheme(SchemeType schemeType){
        // Adds the requested scheme type to the user's visibility filter; only id and enable are
        // loaded.
        List<QFilter> filters = this.getCurrentUserSchemeFilters();

        QFilter customFilter = new QFilter("schemetype", "=", schemeType);
        filters.add(customFilter);

        Map<Object, DynamicObject> schemeDatas = BusinessDataServiceHelper.loadFromCache("portal_scheme", "id,enable",
                filters.toArray(new QFilter[0]));

        return new ArrayList<>(schemeDatas.values());
    }

    /**
     * 方案是否为当前用户可见
     */
    private boolean isVisibleScheme(long schemeId){
        // True when a scheme with this id passes the same visibility filter used for listing and
        // switching.
        List<QFilter> visibleFilters = getCurrentUserSchemeFilters();
        visibleFilters.add(new QFilter("id", "=", schemeId));
        return QueryServiceHelper.exists("portal_scheme", visibleFilters.toArray(new QFilter[0]));
    }

    /**
     * 获取当前用户所能看到的方案信息
     * @return
     */
    private List<QFilter> getCurrentUserSchemeFilters(){
        // Base clause: same page type and enabled, plus the app id for "app" pages or the form
        // number for "custom" pages. The result admits the user's own personal schemes and system
        // schemes under the base clause, shared group schemes by id, and anything the user created
        // under the base clause, with the ismultiorg mode clause appended last.
        String pageType = CardUtils.getPageType(this.getView());
        long userId = RequestContext.get().getCurrUserId();

        List<QFilter> rangeFilterList = new ArrayList<>();
        QFilter filter = null;
        QFilter curSituationfilter = new QFilter("pagetype", "=", pageType).and(new QFilter("enable", "=", Boolean.TRUE));
        // 应用
        if ("app".equals(pageType)){
            String bizappId = CardUtils.getAppIdFromView(this.getView());
            curSituationfilter = curSituationfilter.and(new QFilter("bizapp", "=", bizappId));
        }
        // 单据
        else if("custom".equals(pageType)){
            String formNum = this.getView().getEntityId();
            curSituationfilter = curSituationfilter.and(new QFilter("formnum", "=", formNum));
        }

        // A copy is taken because and() is relied on here to change the filter it is called on, as
        // the unassigned and() calls show, and curSituationfilter itself is extended with the
        // creator clause further down.
        QFilter curSituationfilter2 = curSituationfilter.copy();
        QFilter curUserScheme = new QFilter("creator", "=", userId).and(new QFilter("schemetype", "=", SchemeType.UserScheme.getValue()));
        QFilter sysDefScheme = new QFilter("schemetype", "=", SchemeType.SysDefScheme.getValue());
        filter = curSituationfilter2.and(curUserScheme.or(sysDefScheme));


        List<Long> groupSchemeIds = CardUtils.getShareSchemeIds(userId, this.getView());
        // The id clause is added only when shared group schemes exist, so no "in" filter with an
        // empty list is built.
        if (!CollectionUtils.isEmpty(groupSchemeIds)) {
            QFilter groupSchemeFilter = new QFilter("id", "in", groupSchemeIds);
            filter = filter.or(groupSchemeFilter);
        }

        QFilter curCreatorOrModifier = curSituationfilter.and(new QFilter("creator", "=", userId));
        filter = filter.or(curCreatorOrModifier);
        String modeType = CardUtils.convertModeType();
        filter.and("ismultiorg", "=", modeType);
        rangeFilterList.add(filter);

        return rangeFilterList;
    }

}
