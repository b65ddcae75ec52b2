/*
 * Drives an application's home form. It builds the left navigation tree from the menus the current
 * user is permitted to see, and opens a menu's form when a node is clicked. It also stores
 * per-user marked menus in the portal_usermarkedmenu entity and handles the toolbar actions of the
 * sub-tab control that hosts the opened pages. initialize must run first so that menuService
 * exists. afterCreateNewData then renders the tree, and afterBindData pushes the stored marks and
 * the toolbar flags to the client. Values that must survive between requests, such as the
 * new-feature URL and the share-form JSON, are kept in the page cache.
 */
package kd.bos.portal.plugin;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import kd.bos.common.BaseAppParameterServiceHelper;
import kd.bos.context.RequestContext;
import kd.bos.data.collect.model.DataCollect;
import kd.bos.data.collect.service.DataCollectServiceHelper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.tree.TreeMenuNode;
import kd.bos.exception.KDException;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.TreeMenu;
import kd.bos.form.control.events.ClickEvent;
import kd.bos.form.control.events.TabCloseEvent;
import kd.bos.form.control.events.TabCloseListener;
import kd.bos.form.control.events.TabOperationEvent;
import kd.bos.form.control.events.TabOperationListener;
import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;
import kd.bos.form.control.events.TreeMenuClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.inte.api.EnabledLang;
import kd.bos.lang.Lang;
import kd.bos.login.utils.ParametersUtils;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.portal.pluginnew.CardUtils;
import kd.bos.portal.pluginnew.common.BizAppHomeAbstract;
import kd.bos.portal.pluginnew.common.MainPageAbstract;
import kd.bos.portal.service.PortalMenuService;
import kd.bos.portal.util.DateUtils;
import kd.bos.portal.util.DevportalUtil;
import kd.bos.portal.util.ImageUtil;
import kd.bos.portal.util.OpenPageUtils;
import kd.bos.portal.util.PortalMessageUtils;
import kd.bos.portal.util.ShortCutUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.bos.sysint.cache.PortalAppFeaturesCache;
import kd.bos.threads.ThreadPools;
import kd.bos.url.UrlService;
import kd.bos.util.StringUtils;

import org.apache.commons.lang.reflect.MethodUtils;

/**
 * Form plugin that listens to the navigation tree and the sub-tab control and turns their events
 * into server-side lookups plus client actions sent through IClientViewProxy.
 */
public class BizAppHomePlugin extends BizAppHomeAbstract
  implements TabSelectListener, TreeMenuClickListener, TabCloseListener, TabOperationListener
{

  /**
   * Key of the Tab control that holds the application's own main tab and every page opened from
   * the menu. afterBindData sends its metadata flags to it, and showHotQuestion anchors its action
   * to it.
   */
  public static final String SUBMAINTAB = "_submaintab_";

  public static final String VIEWFEATURE = "viewfeature";

  public static final String APPFEATUREFLEXPANEL = "appfeatureflexpanel";
  
  /**
   * Serves two purposes: it is the metadata flag that tells the client whether to show the
   * team-work button, and it is the name of the client action that showTeamWork sends.
   */
  public static final String SHOW_TEAM_WORK = "showTeamWork";
  
  public static final String APPID = "appid";
  
  public static final String TITLE = "title";
  
  public static final String BOS_PORTAL_PLUGIN = "bos-portal-plugin";
  
  public static final String PICTUREFIELD = "picturefield";
  
  public static final String PAGE_ID = "pageId";
  
  public static final String QING = "&qing";	
  
  public static final String QING_MENU_ID = "qingMenuId";
  
  public static final String QING_MENU_NAME = "qingMenuName";
  
  public static final String IMAGE_URL = "imageUrl";
  
  public static final String PARENT_ID = "parentId";
  
  /**
   * Serves two purposes: it is the metadata flag for the insight button, and it is the name of the
   * client action that showInsight sends.
   */
  public static final String SHOW_INSIGHT = "showInsight";
  
  public static final String IS_ENABLE_AI_INSIGHT = "is_enable_ai_insight";
  
  public static final String CONTROL_KEY = "controlKey";
  
  /**
   * Key of the application's own main tab. When it is the current tab, no bill page has focus, so
   * team work and insight fall back to form-level data.
   */
  public static final String APPMIANTAB = "appmiantab";
  
  public static final String BILL_FORM_ID = "billFormId";
  
  public static final String BILL_NAME = "billName";
  
  public static final String USERNAME = "username";
  
  public static final String TYPE_NAME = "typeName";
  
  /**
   * Page-cache key under which showTeamWork stores the JSON that showShareForm reads. Share
   * therefore has something to open only after team work has run for a loaded record.
   */
  public static final String TO_SHARE_FORM = "toShareForm";
  
  public static final String SHARE_FORM_ID = "shareFormId";
  
  public static final String SHARE_PK_ID = "sharePkId";
  
  public static final String SHARE_BILL_NAME = "shareBillName";
  
  public static final String FLOATMENU = "floatmenu";
  
  private static final String CONS_NAVIGATIONBAR = "navigationbar";

  /**
   * Created in initialize over this page's cache. It supplies both the permitted menu list and the
   * qing menu list.
   */
  private PortalMenuService menuService;

  public void initialize() {
    this.menuService = new PortalMenuService(getPageCache());
  }

  public void registerListener(EventObject e)
  {
    super.registerListener(e);
    // The tree control may be missing from some layouts, so every listener registration is guarded
    // by a null check.
    TreeMenu navigationBar = (TreeMenu)getView().getControl(CONS_NAVIGATIONBAR);

    if (navigationBar != null) {
      navigationBar.addTreeMenuClickListener(this);
    }

    addClickListeners(new String[] { CONS_NAVIGATIONBAR });

    // The sub-tab control feeds four handlers: tabSelected, click (toolbar keys), tabClose and
    // tabReOpen.
    Tab apptabs = (Tab)getView().getControl(SUBMAINTAB);
    if (apptabs != null) {
      apptabs.addTabSelectListener(this);
      apptabs.addClickListener(this);
      apptabs.addTabCloseListener(this);
      apptabs.addTabReOpenListener(this);
    }
    addItemClickListeners(new String[] { "toolbarap" });
    addClickListeners(new String[] { "viewfeature" });
    addClickListeners(new String[] { "closeAppFeature" });

  }

  public void afterCreateNewData(EventObject e)
  {
    // Asks the client to call back with "handleAppFeature" once it is ready. clientCallBack then
    // runs handleAppFeature, which may show the feature panel.
    getView().addClientCallBack("handleAppFeature");

    // The panel starts hidden. It becomes visible only when handleAppFeature finds the user's
    // feature flag set.
    getView().setVisible(Boolean.valueOf(false), new String[] { "appfeatureflexpanel" });

    JSONArray menus = getMenuArray();

    // Only regular menus are rendered here; no qing array is passed.
    renderNavigation(menus, null);
  }

  public void afterBindData(EventObject e)
  {
    super.afterBindData(e);

    long userId = RequestContext.get().getCurrUserId();

    String appNum = getView().getFormShowParameter().getAppId();

    // Marks are reloaded from storage on every bind, so the tree always reflects the rows saved
    // for this user and app.
    List markedMenuList = loadUserMarkedMenus(userId, appNum);

    TreeMenu treeMenu = (TreeMenu)getControl("navigationbar");

    if (treeMenu != null) {
      treeMenu.setTreeMenusMarked(markedMenuList);
    }

    // Collects the flags that are sent to the sub-tab control's metadata in one update at the end
    // of this method.
    Map map = new HashMap();

    Object isSearch = BaseAppParameterServiceHelper.getParameterFromCache("knowledge_search");
    // A missing knowledge_search parameter counts as enabled. Only an explicit false-like value
    // hides the help entry.
    if ((isSearch == null) || (Boolean.parseBoolean(isSearch.toString()))) {
      map.put("showHelp", Boolean.valueOf(true));
    }

    Account currentCenter = AccountUtils.getAccountById(RequestContext.get().getAccountId());

    Map params = ParametersUtils.getCommonParameters(currentCenter);
    // Both flags default to false. Team work becomes true only when the parameter is a Boolean
    // true. Insight becomes true when its parameter is absent or is a Boolean true. A String
    // "true" therefore leaves both flags false.
    map.put(SHOW_TEAM_WORK, false);
    map.put(SHOW_INSIGHT, false);
    if (params != null) {
      if ((params.get("is_enable_team_work") instanceof Boolean) && (((Boolean)params.get("is_enable_team_work")).booleanValue()))
      {
        map.put(SHOW_TEAM_WORK, true);
      }
      if ((params.get("is_enable_ai_insight") == null) || (((params.get("is_enable_ai_insight") instanceof Boolean)) && (((Boolean)params
        .get("is_enable_ai_insight")).booleanValue())))
      {
        map.put(SHOW_INSIGHT, true);
      }
    }
    try {
      // The app id "ssc" always turns insight off, whatever the system parameter says.
      if ((null != getView().getFormShowParameter()) && (StringUtils.isNotEmpty(getView().getFormShowParameter().getAppId())) && ("ssc"
        .equals(getView().getFormShowParameter().getAppId())))
      {
        map.put(SHOW_INSIGHT, false);
      }
    }
    catch (Exception e1) {
      this.logger.error(e1);
    }
    String parentFormId = getView().getFormShowParameter().getParentFormId();
    // Embedded under home_page, the client is told to hide its own navigation.
    if ("home_page".equals(parentFormId)) {
      map.put("hideNav", Boolean.valueOf(true));
    }
    getView().updateControlMetadata(SUBMAINTAB, map);
    
    updateFloatMenuUi();
  }

/**
 * Moves the float menu to top "58" only when the form sits inside home_page. Otherwise the float
 * menu metadata is left untouched.
 */
private void updateFloatMenuUi() {
	String parentFormId = getView().getFormShowParameter().getParentFormId();
	if ("home_page".equals(parentFormId)) {
		   Map floatMap = new HashMap();
		   floatMap.put("top", "58");
	       getView().updateControlMetadata(FLOATMENU, floatMap);
	}
}

  /**
   * Dispatches client callbacks by name and ignores unknown names. Both help callbacks end in the
   * same knowledge search, because getHelpInfo does not use its argument.
   */
  public void clientCallBack(ClientCallBackEvent e)
  {
    if ("helpInfo_article".equals(e.getName()))
      getHelpInfo("article");
    else if ("helpInfo_course".equals(e.getName()))
      getHelpInfo("course");
    else if ("handleAppFeature".equals(e.getName()))
      handleAppFeature();
  }

  /**
   * Resolves the app id from the "appid" custom parameter, falling back to the app that owns the
   * form's entity type. It then reads the user's feature flag from PortalAppFeaturesCache. When
   * the flag is set, it fills the title, caches the feature URL for viewFeatureClick, shows the
   * panel and records a view event. Any exception is only logged, so the panel stays hidden.
   */
  private void handleAppFeature()
  {
    try
    {
      FormShowParameter showParameter = getView().getFormShowParameter();
      String appId = (String)showParameter.getCustomParam("appid");
      String formId = showParameter.getFormId();
      if (kd.bos.dataentity.utils.StringUtils.isEmpty(appId)) {
        String entityTypeId = showParameter.getFormConfig().getEntityTypeId();
        appId = BizAppServiceHelp.getAppIdByFormNum(entityTypeId);
      }
      AppInfo app = AppMetadataCache.getAppInfo(appId);
      String appNumber = app.getNumber();
      long userId = RequestContext.get().getCurrUserId();

      PortalAppFeaturesCache portalAppFeaturesCache = new PortalAppFeaturesCache();
      boolean flag = portalAppFeaturesCache.getUserAppFeatureFlag(userId, appNumber);
      if (flag) {
        Map appFeature = portalAppFeaturesCache.getAppFeatrue(appNumber);
        String featureId = (String)appFeature.get("id");
        String url = (String)appFeature.get("url");
        String title = (String)appFeature.get("title");

        Label label = (Label)getView().getControl("featuretitle");
        label.setText(title);
        // The key is prefixed with the page id, so app pages that share a cache keep separate
        // URLs. viewFeatureClick reads the same key back.
        getPageCache().put(getView().getPageId() + "viewfeature", url);
        getView().setVisible(Boolean.valueOf(true), new String[] { "appfeatureflexpanel" });

        Map cusMap = new HashMap();
        cusMap.put("NewFeatures_id", featureId);
        // Data collection runs on a pool thread so the response is not delayed. The lambda
        // captures only the effectively final locals computed above.
        ThreadPools.executeOnce(
          "newFeaturesDataCollect", 
          () -> newFeaturesDataCollect("NewFeatures_view", appNumber, formId, cusMap));
      }
    }
    catch (Exception e) {
      this.logger.error("handleAppFeature error", e);
    }
  }

  /**
   * Builds one DataCollect record with fixed project and store ids and the given event name.
   * Failures are logged and swallowed, so collection problems never reach the user.
   */
  private void newFeaturesDataCollect(String eventName, String appId, String formId, Map<String, String> cusMap)
  {
    DataCollect data = new DataCollect();
    data.setAppId(appId);
    data.setFormId(formId);
    data.setProjectId("cosmic");
    data.setStoreId("server_beacon");
    data.setEventName(eventName);
    data.setCreatTime(new Date());
    data.setCusData(cusMap);
    try {
      DataCollectServiceHelper.addData(data, getView());
    } catch (Exception e) {
      this.logger.error("newFeaturesDataCollect error", e);
    }
  }

  /**
   * Routes clicks by control key. Anything unmatched goes to menuMarkClick, which returns at once
   * when the params carry no isMark entry.
   */
  public void click(EventObject evt)
  {
    if (!(evt instanceof ClickEvent)) {
      return;
    }
    ClickEvent clickEvent = (ClickEvent)evt;

    Map paramsMap = clickEvent.getParamsMap();

    Control c = (Control)evt.getSource();

    String clickKey = c.getKey();
    // A sub-tab click without params skips appTabClick and falls through to menuMarkClick with
    // null, which then does nothing.
    if ((SUBMAINTAB.equals(clickKey)) && (null != paramsMap)) {
      appTabClick(paramsMap);
    } else if ("viewfeature".equals(clickKey))
      viewFeatureClick();
    else if ("closeappfeature".equals(clickKey))
      closeAppFeature("closeappfeature");
    else
      menuMarkClick(paramsMap);
  }
  
  /**
   * The client sends the toolbar item in "controlKey". Any key not listed here is treated as an
   * item of the custom help menu.
   */
  private void appTabClick(Map<String, Object> paramsMap){
	  Object controlKey = paramsMap.get("controlKey");
	  if(controlKey == null){
		  return;
	  }
	  String key = controlKey.toString();
		switch (key) {
		case "pageHelp":
			getHelpInfo("knowledge");
			// The knowledge search runs first, then the custom help menu for the sub-tab control
			// is loaded.
			getPageHelpCustomMenu(SUBMAINTAB);
			break;
		case "pageTeamWork":
			showTeamWork();
			break;
		case "pageInsight":
			showInsight();
			break;
		case "clickShare":
			showShareForm();
			break;
		case "newGuide":
			newGuide();
			break;
		case "shortcutsSetting":
			ShortCutUtils.showAdvancesetting(getView());
			break;
		case "helpArticle":
			// "number" carries the help article number chosen on the client.
			doCustomHelpClick((String)paramsMap.get("number"));
			break;
		default:
			pageHelpCustomMenuClick(controlKey+"");
			break;
		}
  }
  
  /**
   * Uses the URL that handleAppFeature cached for this page. The panel is closed first, which also
   * clears the user's feature flag and records a click with the content "viewfeature". Only after
   * that is the URL opened.
   */
  private void viewFeatureClick(){
	  String viewFeatureUrl = getPageCache().get(getView().getPageId() + "viewfeature");
	  try
	  {
		  closeAppFeature("viewfeature");
		  this.getView().openUrl(viewFeatureUrl);
	  }
	  catch (Exception e) {
		  this.logger.error("新特性跳转链接异常:" + viewFeatureUrl, e);
	  }
  }
  
  /**
   * isMark true adds the menu to the user's marks for this app, and false removes it. Ids ending
   * in "#hpce" are refused before storage is touched. The tree always receives the reloaded list
   * afterwards, including the case where saving failed.
   */
  private void menuMarkClick(Map<String, Object> paramsMap){
	  if ((null != paramsMap) && (null != paramsMap.get("isMark")))
	      {
	        boolean isMark = ((Boolean)paramsMap.get("isMark")).booleanValue();

	        String menuId = paramsMap.get("menuId") == null ? null : paramsMap.get("menuId").toString();

	        // Menus whose id carries the "#hpce" suffix cannot be marked, so the user gets a tip
	        // and nothing is stored.
	        if ((menuId != null) && (menuId.endsWith("#hpce"))) {
	          getView().showTipNotification(
	            ResManager.loadKDString("帮助中心不支持收藏。", "BizAppHomePlugin_0", "bos-portal-plugin", new Object[0]));

	          this.logger.info("菜单ID为" + menuId + "的菜单不允许设为收藏菜单");
	          return;
	        }

	        long userId = RequestContext.get().getCurrUserId();

	        String appNum = getView().getFormShowParameter().getAppId();

	        // Reloading here lets a repeated mark request be detected against stored rows rather
	        // than against client state.
	        List markedMenuList = loadUserMarkedMenus(userId, appNum);
	        try
	        {
	          if (isMark) {
	            // An already-marked menu creates no second row and shows no notification.
	            if (!markedMenuList.contains(menuId)) {
	              DynamicObject objForSave = BusinessDataServiceHelper.newDynamicObject("portal_usermarkedmenu");

	              objForSave.set("user", Long.valueOf(userId));
	              objForSave.set("bizapp", appNum);
	              objForSave.set("menu", menuId);
	              objForSave.set("createtime", TimeServiceHelper.now());

	              SaveServiceHelper.save(new DynamicObject[] { objForSave });

	              // The local list is updated after the save, so the tree shows the new mark
	              // without another query.
	              markedMenuList.add(menuId);

	              getView().showSuccessNotification(
	                ResManager.loadKDString("收藏成功。", "BizAppHomePlugin_1", "bos-portal-plugin", new Object[0]));
	            }

	          }
	          else {
	            DeleteServiceHelper.delete("portal_usermarkedmenu", 
	              new QFilter[] { new QFilter("user", "=", Long.valueOf(userId)), new QFilter("menu", "=", menuId) });

	            // Removed from the local list so the tree drops the mark immediately.
	            markedMenuList.remove(menuId);

	            getView().showSuccessNotification(
	              ResManager.loadKDString("取消收藏。", "BizAppHomePlugin_2", "bos-portal-plugin", new Object[0]));
	          }

	        }
	        catch (Exception e)
	        {
	          this.logger.error("收藏/取消收藏有误", e);

	          getView().showErrorNotification(
	            ResManager.loadKDString("收藏/取消收藏有误", "BizAppHomePlugin_3", "bos-portal-plugin", new Object[0]));
	        }

	        TreeMenu treeMenu = (TreeMenu)getControl(CONS_NAVIGATIONBAR);

	        treeMenu.setTreeMenusMarked(markedMenuList);
	      }
  }
  
  /**
   * The guide can be shown only when a main view exists. Its items come from
   * MainPagePlugin.getHomepageGuideData for that view. Without a main view the user gets a
   * preview-only tip.
   */
  private void newGuide(){
	    IFormView view = getView().getMainView();
        if (null != view) {
          IClientViewProxy proxy = (IClientViewProxy)getView().getService(IClientViewProxy.class);
          Map guideItems = MainPageAbstract.getHomepageGuideData(getView().getMainView());
          proxy.addAction("showGuide", guideItems);
        } else {
        	getView().showTipNotification(ResManager.loadKDString("只可预览新手引导。", "BizAppHomePlugin_18",
                    BOS_PORTAL_PLUGIN, new Object[0]));
        }
  }
  
  /**
   * Opens bos_share_form as a modal. Its custom params are the map that showTeamWork cached:
   * sharePkId, shareFormId and shareBillName. A blank cache entry shows an invalid-bill tip
   * instead.
   */
  private void showShareForm(){
	  String shareFormStr = getPageCache().get(TO_SHARE_FORM);
      if (kd.bos.dataentity.utils.StringUtils.isBlank(shareFormStr)) {
        this.getView().showTipNotification(ResManager.loadKDString("无效的单据", "BizAppHomePlugin_14",
          BOS_PORTAL_PLUGIN, new Object[]{}));
        return;
      }
      Map shareForm = (Map)SerializationUtils.fromJsonString(shareFormStr, Map.class);
      FormShowParameter fsp = new FormShowParameter();
      fsp.setFormId("bos_share_form");
      fsp.getOpenStyle().setShowType(ShowType.Modal);
      fsp.setCustomParams(shareForm);
      this.getView().showForm(fsp);
  }

  /**
   * Gathers a description of the current tab's record into parseResult and sends it as the
   * showTeamWork client action. For a record, authCode is the pk, then the create time in
   * milliseconds, then the creator's masterid, e.g. "123" + T + "45". With no record id it is the
   * form id plus the data center id, e.g. "appmiantab" + dataCenterId. When the tab control is
   * missing, an empty data map is sent.
   */
  private void showTeamWork()
  {
    Tab apptabs = (Tab)getView().getControl(SUBMAINTAB);
    Map parseResult = new HashMap(8);
    if (apptabs != null) {
      String currentTab = apptabs.getCurrentTab();
      String bizDataId = null;
      String billFormId;
      String appId = System.getProperty("YZJAppID");

      String domainUrl = UrlService.getDomainContextUrl();
      // Strips one trailing slash so billLink does not contain a doubled slash before
      // "/index.html". For example, "a/" becomes "a".
      if ((StringUtils.isNotEmpty(domainUrl)) && (domainUrl.endsWith("/"))) {
        domainUrl = domainUrl.substring(0, domainUrl.length() - 1);
      }
      StringBuilder authCode = new StringBuilder();
      if (APPMIANTAB.equals(currentTab)) {
        // On the main tab there is no record, so the tab key itself serves as the form id and
        // bizDataId will fall back to it.
        billFormId = APPMIANTAB;
   
      } else {
        // The plugin-free view is enough here, because only its show parameter and model data are
        // read.
        IFormView view = getView().getViewNoPlugin(currentTab);
        if (view == null) {
          return;
        }
        if ((view instanceof ListView)) {
          billFormId = ((ListView)view).getBillFormId();
        } else {
          Map<String, Object> params = view.getFormShowParameter().getCustomParams();
          // An explicit billFormId custom parameter wins over the view's own form id.
          billFormId = (String)params.get("billFormId");
          if (billFormId == null)
          {
            billFormId = view.getFormShowParameter().getFormId();
          }
          MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(billFormId);
          if ((mainEntityType != null) && (mainEntityType.getDisplayName() != null))
          {
            // billName is set only when the entity has a non-empty display name. The bill number
            // is appended to it further down.
            if ((kd.bos.dataentity.utils.StringUtils.isNotEmpty(mainEntityType.getDisplayName().getLocaleValue()))) {
              parseResult.put("billName", mainEntityType.getDisplayName().getLocaleValue());
            }
          }
          Object pkId = null;
          try {
            pkId = view.getModel().getDataEntity().getPkValue();
          }
          catch (KDException e) {
            this.logger.info("BizAppHomePlugin--showTeamWork getpkid error");
          }

          // A pk of "0" is treated as an unsaved record, so no pk is used.
          if ((null != pkId) && (!("0".equals(pkId.toString())))) {
            bizDataId = pkId.toString();
            authCode.append(bizDataId);
            DynamicObject obj = null;
            try {
              obj = BusinessDataServiceHelper.loadSingle(bizDataId, billFormId);
            }
            catch (KDException e) {
              this.logger.info(String.format("BizAppHomePlugin--showTeamWork loaddata error, pkid:%s, formId:%s", new Object[] { bizDataId, billFormId }));
              // When loading fails, bizDataId is reset so the form-based id is used later. The pk
              // already appended to authCode stays.
              bizDataId = null;
            }
            if (obj != null) {
              DynamicPropertyCollection property = obj.getDataEntityType().getProperties();
              String billno = null;
              // Each field is checked first because not every entity has createtime, billno or
              // creator.
              if (property.containsKey("createtime")) {
                Date createTime = obj.getDate("createtime");
                if (createTime != null){
                  // The create time is sent split into "yyyyMMdd" and "HHmmss" strings, while
                  // authCode gets its epoch milliseconds.
                  authCode.append(createTime.getTime());
                  parseResult.put("createDate", DateUtils.formatDate(createTime, "yyyyMMdd"));
            	  parseResult.put("createTime", DateUtils.formatDate(createTime, "HHmmss"));
                }
              }
              if (property.containsKey("billno")) {
                billno = obj.getString("billno");
              }
              if (property.containsKey("creator")) {
                DynamicObject creator = obj.getDynamicObject("creator");
                if (creator != null) {
                  authCode.append(creator.get("masterid"));
                  parseResult.put("creatorId", creator.get("masterid"));
              	OrmLocaleValue nameLocalVal = (OrmLocaleValue) creator.get("name");
                // The creator's name is taken in zh_CN only.
                String name = nameLocalVal.get("zh_CN");
                parseResult.put(USERNAME, name);
                parseResult.put("creatorName", name);
                }
              }
              if (StringUtils.isNotEmpty(billno)) {
                // Combines the display name with the bill number, e.g. "Order" and "SO-1" give
                // "Order-SO-1".
                parseResult.put("billName", parseResult.get("billName") + "-" + billno);
              }
              Map<String, Object> data = new HashMap<String, Object>(16);
              data.put(SHARE_PK_ID, bizDataId);
              data.put(SHARE_FORM_ID, billFormId);
              data.put(SHARE_BILL_NAME, parseResult.get(BILL_NAME));
              // Share data is cached only for a record that was actually loaded. This is what
              // showShareForm reads later.
              this.getPageCache().put(TO_SHARE_FORM, SerializationUtils.toJsonString(data));
            }
            if (bizDataId != null) {
              parseResult.put("billLink", 
                domainUrl + "/index.html?pkId=" + bizDataId + "&formId=" + billFormId + "&appId=" + appId);
            }
          }
        }
        // Catches the ListView case and any other path that left billFormId unset, using the
        // view's own form id.
        if (billFormId == null) {
          billFormId = view.getFormShowParameter().getFormId();
        }
      }
      String dataCenterId = RequestContext.get().getAccountId();
      List<Long> userIds = new ArrayList(1);
      userIds.add(Long.valueOf(Long.parseLong(RequestContext.get().getUserId())));
      // Fetches the current user's id, eid and name. The username set from the creator above is
      // overwritten with this user's name.
      List<Map<String, Object>> userInfoList = UserServiceHelper.get(userIds, 
        new String[] { "id", "eid", "username", "picturefield", "name" }, 
        null);
      // Without a usable record id, the form id stands in and the form id plus data center id is
      // appended to authCode.
      if ((kd.bos.dataentity.utils.StringUtils.isEmpty(bizDataId)) || ("0".equals(bizDataId))) {
        bizDataId = billFormId;
        StringBuilder temp = new StringBuilder(bizDataId).append(dataCenterId);
        authCode.append(temp);
      }
      parseResult.put("bizDataId", bizDataId);
      parseResult.put("dataCenterId", dataCenterId);
      parseResult.put("oid", RequestContext.get().getUserOpenId());
      parseResult.put("appId", appId);
      if ((null != userInfoList) && (userInfoList.size() > 0)) {
        parseResult.put("userId", ((Map)userInfoList.get(0)).get("id"));
        parseResult.put("eid", ((Map)userInfoList.get(0)).get("eid"));
    	OrmLocaleValue nameLocalVal = (OrmLocaleValue) ((Map)userInfoList.get(0)).get("name");
        // As with the creator, the zh_CN value of the name is used.
        String name = nameLocalVal.get("zh_CN");
        parseResult.put(USERNAME, name);
    	String imageUrl = ImageUtil.getCurrentUserAvatarPath(true);
    	parseResult.put(PICTUREFIELD, imageUrl);
      }
      parseResult.put("authCode", authCode);
    }
    IClientViewProxy proxy = (IClientViewProxy)getView().getService(IClientViewProxy.class);
    Map<String, Object> params = new HashMap();
    params.put("pageId", getView().getPageId());
    params.put("data", parseResult);
    proxy.addAction(SHOW_TEAM_WORK, params);
  }
  
  /**
   * Sends the showInsight action with the current tab's entity number and pk. On the main tab, or
   * without a tab control, both are null. Unlike team work, a pk of "0" is passed on as "0". The
   * form to open comes from the ai_insight_form system parameter, defaulting to idi_float_layer.
   */
  private void showInsight() {
		Tab apptabs = (Tab) getView().getControl(SUBMAINTAB);
		Map<String,Object> params = new HashMap(8);
		Map<String,Object> result = new HashMap(8);
		String entityNumber = null;
		String bizDataId = null;
		if(apptabs != null){
			String currentTab = apptabs.getCurrentTab();
			if(!APPMIANTAB.equals(currentTab)){
				IFormView view = getView().getViewNoPlugin(currentTab);
				// A tab without a server view stops here, and no action is sent.
				if (view == null) return;
				if(view instanceof ListView){
					entityNumber = ((ListView)view).getBillFormId();
				}else {
					Map<String, Object> tempParams = view.getFormShowParameter().getCustomParams();
					entityNumber = (String)tempParams.get(BILL_FORM_ID);
					if(entityNumber == null)entityNumber = view.getFormShowParameter().getFormId();
					Object pkId = null;
					try {
						pkId = view.getModel().getDataEntity().getPkValue();
					} catch (KDException e) {
						this.logger.error("BizAppHomePlugin--showInsight getpkid error", e);
					}
					if(null != pkId){
						bizDataId = pkId.toString();
					}
				}
			}
		}
		result.put("entityNumber", entityNumber);
		result.put("bizDataId", bizDataId);
		IClientViewProxy proxy = (IClientViewProxy)this.getView().getService(IClientViewProxy.class);
		params.put(PAGE_ID, this.getView().getPageId());
		params.put("data", result);

		Account currentCenter = AccountUtils.getAccountById(RequestContext.get()
				.getAccountId());
		Map<String, Object> sysParams = ParametersUtils
				.getCommonParameters(currentCenter);
		String aiInsightForm = "idi_float_layer"; // 默认的值
		if (sysParams != null) {
			this.logger.info(sysParams.toString());
			if (sysParams.get("ai_insight_form") != null) {
				aiInsightForm = sysParams.get("ai_insight_form").toString();
			}
		}
		params.put("formId", aiInsightForm);
		proxy.addAction(SHOW_INSIGHT, params);
	}

  /**
   * Hides the panel first, so it closes even if the cache work below fails. It then clears the
   * user's feature flag, stamped with the feature's last update time, and records a
   * "NewFeatures_click" event. clickName tells which control closed the panel.
   */
  private void closeAppFeature(String clickName)
  {
    getView().setVisible(Boolean.valueOf(false), new String[] { "appfeatureflexpanel" });

    try
    {
      String appId = (String)getView().getFormShowParameter().getCustomParam("appid");
      AppInfo app = AppMetadataCache.getAppInfo(appId);
      String appNumber = app.getNumber();
      long userId = RequestContext.get().getCurrUserId();
      PortalAppFeaturesCache portalAppFeaturesCache = new PortalAppFeaturesCache();
      Date updateTime = (portalAppFeaturesCache.getAppFeatureLastUpdateTime(appNumber));
      portalAppFeaturesCache.updateUserAppFeatureFlag(userId, appNumber, Boolean.valueOf(false), updateTime);

      Map appFeature = portalAppFeaturesCache.getAppFeatrue(appNumber);
      String featureId = (String)appFeature.get("id");

      Map cusMap = new HashMap();
      cusMap.put("NewFeatures_id", featureId);
      cusMap.put("clicked_content", clickName);
      FormShowParameter showParameter = getView().getFormShowParameter();
      String formId = showParameter.getFormId();
      ThreadPools.executeOnce(
        "newFeaturesClickDataCollect", 
        () -> newFeaturesDataCollect("NewFeatures_click", appNumber, formId, cusMap));
    } catch (Exception e) {
      this.logger.error("关闭新特性特性面板异常:", e);
    }
  }

  /**
   * Returns the menu ids marked by this user for this app, queried by user and bizapp. On a query
   * failure it shows an error and returns what it has collected, so callers never get null.
   */
  private List<String> loadUserMarkedMenus(long userId, String appNum)
  {
    List markedMenuList = new ArrayList();
    try {
      DynamicObject[] userMarkedMenus = 
        BusinessDataServiceHelper.load("portal_usermarkedmenu", "menu", new QFilter[] { new QFilter("user", "=", Long.valueOf(userId)), new QFilter("bizapp", "=", appNum) });

      if ((userMarkedMenus != null) && (userMarkedMenus.length > 0)) {
        for (DynamicObject userMarkedMenu : userMarkedMenus) {
          markedMenuList.add((String)userMarkedMenu.getString("menu"));
        }
      }

    }
    catch (Exception e) {
      this.logger.error("查询用户收藏菜单信息有误", e);

      getView().showErrorNotification(
        ResManager.loadKDString("查询用户收藏菜单信息有误", "BizAppHomePlugin_4", "bos-portal-plugin", new Object[0]));
    }

    return markedMenuList;
  }

  /**
   * Opening menus is allowed only when the parent view is the main page. Otherwise the user gets a
   * preview-only tip. A node whose id is in the app's qing menu list opens that menu's form with
   * its raw parameter string. Any other node is looked up as a regular app menu and opened with
   * its parsed parameters, type, open type and permission item. Any exception ends in a generic
   * message.
   */
  public void treeMenuClick(TreeNodeEvent evt)
  {
    try {
      String url = getView().getParentView().getFormShowParameter().getFormId();
      String mainPageFormId = CardUtils.getMainViewFormId(getView());
      if (!mainPageFormId.equals(url)) {
        getView().showTipNotification(
          ResManager.loadKDString("只可预览应用菜单信息", "BizAppHomePlugin_5", "bos-portal-plugin", new Object[0]));
        return;
      }
      String appID = (String)getView().getFormShowParameter().getCustomParam("appid");

      String checkedNodeID = evt.getNodeId().toString();

      List<AppMenuInfo> qingMenus = this.menuService.getQingMenuArray(appID);
      List qingMenuIds = getQingMenuIds(qingMenus);
      if ((!CollectionUtils.isEmpty(qingMenus)) && (qingMenuIds.size() > 0) && (qingMenuIds.contains(checkedNodeID))) {
        for (AppMenuInfo qingObj : qingMenus) {
          String qingMenuId = qingObj.getId();
          // Only the qing menu whose id matches the clicked node is opened.
          if (!checkedNodeID.equals(qingMenuId)) {
            continue;
          }
          String formNumber = qingObj.getFormId();
          String qingMenuName = qingObj.getName().getLocaleValue();
          String formParams = qingObj.getParams();
          FormConfig formConfig = FormMetadataCache.getFormConfig(formNumber);
          // A missing form config stops the click with a tip that names the form number.
          if (formConfig == null) {
            String message = 
              String.format(
              ResManager.loadKDString("没有找到轻分析动态编码为 %s 的动态表单，请前往轻分析动态表单管理中维护。", "BizAppHomePlugin_6", "bos-portal-plugin", new Object[0]), 
              new Object[] { formNumber });

            getView().showTipNotification(message);
            return;
          }
          if (kd.bos.dataentity.utils.StringUtils.isBlank(formNumber)) {
            getView().showTipNotification(
              ResManager.loadKDString("没有设置轻分析菜单对应的页面，请前往轻分析菜单管理中维护", "BizAppHomePlugin_8", "bos-portal-plugin", new Object[0]));
            return;
          }
          Map map = new HashMap();
          map.put("view", getView());
          map.put("formnumber", formNumber);
          map.put("parameter", formParams);
          map.put("menuname", qingMenuName);
          // Qing menus carry no parameter type, open type or permission item, so these keys are
          // explicitly null.
          map.put("parametertype", null);
          map.put("openType", null);
          map.put("permItem", null);

          OpenPageUtils.openApp(appID, checkedNodeID, map, getView());
        }
      } else {
        this.logger.info(String.format("treeMenuClick appId:%s, menuId:%s", new Object[] { appID, checkedNodeID }));
        AppMenuInfo menu = AppMetadataCache.getAppMenuInfo(appID, checkedNodeID);
        if (menu == null) {
          getView().showTipNotification(
            ResManager.loadKDString("查询菜单信息失败", "BizAppHomePlugin_9", "bos-portal-plugin", new Object[0]));

          return;
        }
        String formId = menu.getFormId();
        // Only "page" menus must be bound to a form. Other menu types may pass with a blank form
        // id.
        if (("page".equals(menu.getMenuType())) && (kd.bos.dataentity.utils.StringUtils.isBlank(formId))) {
          this.logger.info(String.format("BizAppHomePlugin treeMenuClick MenuType is :%s", new Object[] { menu.getMenuType() }));
          getView().showTipNotification(
            ResManager.loadKDString("菜单未绑定对应的页面，请前往开发者门户菜单管理中设置。", "BizAppHomePlugin_10", "bos-portal-plugin", new Object[0]));
          return;
        }

        Map map = new HashMap();
        map.put("view", getView());
        map.put("formnumber", formId);
        map.put("parametertype", menu.getParamType());
        // The stored parameter string is parsed into a JSON object before it is handed to
        // OpenPageUtils.
        map.put("parameter", JSONArray.parseObject(menu.getParams()));
        map.put("menuname", menu.getName());
        map.put("openType", menu.getOpenType());
        map.put("permItem", menu.getPermission());
        OpenPageUtils.openApp(appID, checkedNodeID, map, getView());
      }
    }
    catch (Exception e)
    {
      this.logger.error("treeMenuClick error", e);
      getView().showMessage(
        ResManager.loadKDString("菜单关联的表单数据异常，请联系管理员。", "BizAppHomePlugin_17", "bos-portal-plugin", new Object[0]));
    }
  }

  /**
   * Collects the non-empty ids of the qing menus in order. A null or empty input gives an empty
   * list.
   */
  private List<String> getQingMenuIds(List<AppMenuInfo> qingMenus)
  {
    List qingMenuIds = new LinkedList();
    if (CollectionUtils.isEmpty(qingMenus)) {
      return qingMenuIds;
    }
    for (AppMenuInfo qingObj : qingMenus) {
      String qingMenuId = qingObj.getId();
      if (kd.bos.dataentity.utils.StringUtils.isNotEmpty(qingMenuId)) {
        qingMenuIds.add(qingMenuId);
      }
    }
    return qingMenuIds;
  }

  /**
   * Returns an empty array rather than null when the app cannot be resolved, so renderNavigation
   * can still run.
   */
  public JSONArray getMenuArray()
  {
    String appNumber = getAppNumber();
    if ((appNumber == null) || ("".equals(appNumber.trim()))) {
      return new JSONArray();
    }
    JSONArray menus = getAppItems(appNumber);

    return menus;
  }

  /**
   * Reads the "appid" custom parameter, falling back to the show parameter's app id when that is
   * blank. The value is then mapped through AppMetadataCache to AppInfo.getAppId. Null comes back
   * when no id is found or the lookup throws.
   */
  private String getAppNumber() {
    String appNumber = (String)getView().getFormShowParameter().getCustomParam("appid");
    if ((appNumber == null) || ("".equals(appNumber.trim())))
    {
      appNumber = getView().getFormShowParameter().getAppId();
    }
    if (appNumber == null) {
      this.logger.info("BizAppHomePlugin#getAppNumber,appNumber is null");
      return null;
    }
    try {
      AppInfo appInfo = AppMetadataCache.getAppInfo(appNumber);
      appNumber = appInfo.getAppId();
    } catch (Exception e) {
      this.logger.error("BizAppHomePlugin#getAppNumber, getAppInfo error", e);
      appNumber = null;
    }
    return appNumber;
  }

  /**
   * Loads QingAppMenuUtil reflectively and calls its static getAppQingMenu with the app's id. It
   * parses the returned string and also caches it under "qingmenus". Any failure, or a blank or
   * unknown app, gives null.
   */
  @Deprecated
  public JSONArray getQingMenuArray()
  {
    String appNumber = (String)getView().getFormShowParameter().getCustomParam("appid");
    if ((appNumber == null) || ("".equals(appNumber.trim())))
    {
      return null;
    }

    AppInfo appInfo = AppMetadataCache.getAppInfo(appNumber);
    if ((appInfo == null) || (appInfo.getId() == null) || ("".equals(appInfo.getId())))
    {
      return null;
    }

    JSONArray qingMenus = null;
    try
    {
      String appId = appInfo.getId();
      this.logger.info("getQingMenuArray, appid = " + appId);
      Class qingAppMenuUtil = Class.forName("kd.bos.qing.plugin.appmenu.QingAppMenuUtil");

      String result = (String)MethodUtils.invokeStaticMethod(qingAppMenuUtil, "getAppQingMenu", appId);

      qingMenus = JSONArray.parseArray(result);
      this.logger.info("qingmenus：" + result);

      getPageCache().put("qingmenus", qingMenus.toJSONString());
    } catch (Exception ex) {
      this.logger.error("getQingMenuArray error.", ex);
      return null;
    }

    return qingMenus;
  }

  /**
   * Renders nothing when the app cannot be resolved. Otherwise it builds the tree from the given
   * arrays and appends the nodes to the navigation control.
   */
  public void renderNavigation(JSONArray menuArray, JSONArray qingArray)
  {
    String appNumber = getAppNumber();
    if (appNumber == null) {
      return;
    }
    List nodeList = null;
    if (qingArray != null) {
      nodeList = createTreeMenu(menuArray, qingArray, appNumber);
    } else {
      nodeList = createTreeMenu(menuArray, null, appNumber);
    }
    TreeMenu navigationBar = (TreeMenu)getView().getControl(CONS_NAVIGATIONBAR);
    if (navigationBar != null)
      navigationBar.addNodes(nodeList);
  }

  /**
   * Converts each permitted menu into a JSON object with id, name, formid, imageUrl and parentId.
   * Menus without a name object are skipped. The name falls back from the current locale to the
   * default enabled language, then to zh_CN.
   */
  private JSONArray getAppItems(String appNumber)
  {
    String appId = BizAppServiceHelp.getAppIdByAppNumber(appNumber);
    List<AppMenuInfo> menus = this.menuService.getHasPermMenuByAppId(RequestContext.get().getCurrUserId(), appId, true);
    JSONArray appMenu = new JSONArray();

    if (menus == null) {
      return appMenu;
    }
    for (AppMenuInfo menu : menus) {
      String formId = menu.getFormId();
      String menuId = menu.getId();
      JSONObject obj = new JSONObject();
      obj.put("id", menuId);
      LocaleString localeName = menu.getName();
      if (localeName == null) {
        continue;
      }
      String menuName = localeName.getLocaleValue();
      if (kd.bos.dataentity.utils.StringUtils.isBlank(menuName)) {
        menuName = (String)localeName.get(getDefaultLang());
        if (kd.bos.dataentity.utils.StringUtils.isBlank(menuName)) {
          menuName = localeName.getLocaleValue_zh_CN();
        }
      }
      obj.put("name", menuName);
      obj.put("formid", formId);
      obj.put("imageUrl", menu.getNaviVector());
      obj.put("parentId", menu.getParentId());
      appMenu.add(obj);
    }

    return appMenu;
  }

  /**
   * Builds the tree one level per call. It collects every menu whose parent is among
   * parentMenuIds, attaches these to the parent nodes through DevportalUtil.buildNode, then
   * recurses with them as the next parents. For example, roots [A] with B under A and C under B:
   * first B, then C, then an empty level ends the recursion. Menus whose parent is never reached
   * are left out.
   */
  private void getMenuTreeNode(JSONArray menus, JSONArray qingMenus, List<String> parentMenuIds, List<TreeMenuNode> parentMenuList, List<String> noPermMenuIds, boolean qingMenuExist)
  {
    List menuIdsList = new ArrayList();
    List menuNodesList = new ArrayList();

    ListIterator childrenMenu = menus.listIterator();
    while (childrenMenu.hasNext()) {
      JSONObject childMenu = (JSONObject)childrenMenu.next();
      String parentMenuId = childMenu.getString(PARENT_ID);
      String menuId = childMenu.getString("id");

      String menuName = childMenu.getString("name");
      String imageUrl = childMenu.getString(IMAGE_URL);

      if (parentMenuIds.contains(parentMenuId))
      {
        menuNodesList.add(new TreeMenuNode(parentMenuId, menuId, menuName, imageUrl, imageUrl));
        menuIdsList.add(menuId);
      }

    }

    // An empty level is the only stop condition, so recursion depth equals the tree depth.
    if (!(menuIdsList.isEmpty())) {
      for (int i = 0; i < parentMenuList.size(); i++) {
        TreeMenuNode pNode = (TreeMenuNode)parentMenuList.get(i);
        DevportalUtil.buildNode(pNode, menuNodesList);
      }
      getMenuTreeNode(menus, qingMenus, menuIdsList, menuNodesList, noPermMenuIds, true);
    }
  }

  /**
   * A menu is top-level when its parent id is blank or equals the app id. It becomes a child of
   * "root" and is removed from the array, so later level scans skip it. Note this mutates the
   * caller's array. menuList records every menu id and is stored as the page's showable menus.
   */
  private List<TreeMenuNode> createTreeMenu(JSONArray menus, JSONArray qingMenus, String appNumber){
	String appId = BizAppServiceHelp.getAppIdByAppNumber(appNumber);

    List firMenuNodes = new ArrayList();
    List<String> menuList = new ArrayList<String>(10);
    LinkedList<String> firMenuList = new LinkedList<String>();

    ListIterator menuListIterator = menus.listIterator();
    while (menuListIterator.hasNext()) {
      JSONObject menu = (JSONObject)menuListIterator.next();
      String parentMenuId = menu.getString(PARENT_ID);
      String menuId = menu.getString("id");

      String menuName = menu.getString("name");
      String imageUrl = menu.getString(IMAGE_URL);

      if ((kd.bos.dataentity.utils.StringUtils.isBlank(parentMenuId)) || (parentMenuId.equals(appId))) {
        firMenuNodes.add(new TreeMenuNode("root", menuId, menuName, imageUrl, imageUrl));
        firMenuList.add(menuId);
        menuListIterator.remove();
      }
      menuList.add(menuId);
    }

    getMenuTreeNode(menus, qingMenus, firMenuList, firMenuNodes, null, true);
    CardUtils.setCurShowableMenuList(getPageCache(), menuList);
    return firMenuNodes;
  }

  /**
   * Keeps the main page's homepage_tabap_count in step when this app page closes. For example, "3"
   * becomes "2". A missing main view or missing counter is left alone.
   */
  public void beforeClosed(BeforeClosedEvent e)
  {
    IFormView mainView = getView().getMainView();
    if (mainView != null) {
      IPageCache mainPageCahce = (IPageCache)mainView.getService(IPageCache.class);
      String homepage_tabap_count = mainPageCahce.get("homepage_tabap_count");
      if (homepage_tabap_count != null) {
        int count = Integer.parseInt(homepage_tabap_count);
        mainPageCahce.put("homepage_tabap_count", --count + "");
      }
    }
  }

  public void treeMenuDoubleClick(TreeNodeEvent evt)
  {
  }

  /**
   * The app page id is taken to be the main page id plus the app number. Removing the main page id
   * therefore yields the app number, e.g. main "p1" and app page "p1abc" give "abc". Activity
   * messages are then shown asynchronously, and errors are only logged.
   */
  public void tabSelected(TabSelectEvent event) {
    try {
      String appPageId = getView().getPageId();
      IFormView mainFormView = getView().getMainView();
      if (mainFormView == null) {
        this.logger.info("BizAppHomePlugin--mainFormView is null");
        return;
      }
      String pageId = mainFormView.getPageId();
      if (appPageId.contains(pageId)) {
        String appNum = appPageId.replace(pageId, "");
        this.logger.info("BizAppHomePlugin--tabSelected, appNum:" + appNum);
        PortalMessageUtils.showActivityMessageAsync(pageId, appNum);
      }
    } catch (Exception e) {
      this.logger.error("showActivityMessageAsync error", e);
    }
  }

  /**
   * The title argument is not used. Every help request runs the same knowledge search.
   */
  private void getHelpInfo(String title) {
    knowledgeSearch();
  }

  /**
   * Hook for the base class, which works against this plugin's own view.
   */
  protected IFormView getCurrentView() {
    return getView();
  }

  /**
   * Resolves the current tab's bill form id the same way showTeamWork does. It returns "" on the
   * main tab, and null when the tab control is missing or the tab's view is gone.
   */
  protected String getBillFormId() {
    String billFormId = null;
    Tab apptabs = (Tab)getView().getControl("_submaintab_");
    if (apptabs != null) {
      String currentTab = apptabs.getCurrentTab();
      if ("appmiantab".equals(currentTab)) {
        billFormId = "";
      } else {
        IFormView view = getView().getViewNoPlugin(currentTab);
        if (view == null) {
          return billFormId;
        }
        if ((view instanceof ListView)) {
          billFormId = ((ListView)view).getBillFormId();
        } else {
          Map params = view.getFormShowParameter().getCustomParams();
          billFormId = (String)params.get("billFormId");
        }
        if (billFormId == null) {
          billFormId = view.getFormShowParameter().getFormId();
        }
      }
    }
    return billFormId;
  }

  /**
   * Sends the hot-question data to the client, anchored to the sub-tab control of this page.
   */
  protected void showHotQuestion(Object result, String entityUrl) {
    IClientViewProxy proxy = (IClientViewProxy)getView().getService(IClientViewProxy.class);

    Map o = new HashMap();
    o.put("pageId", this.getView().getPageId());
    o.put("data", result);
    o.put("entityUrl", entityUrl);
    o.put("key", "_submaintab_");
    proxy.addAction("showHotQuestion", o);
  }

  /**
   * Closes the server view of each closed tab, where one exists. It then sends one closeWindow
   * action listing every tab key, so the client closes windows even for keys that have no server
   * view.
   */
  public void tabClose(TabCloseEvent evt)
  {
    List<String> tabKeys = evt.getTabKeys();
    IFormView formView;
    ArrayList tabListClose = new ArrayList(10);
    for (String tabKey : tabKeys) {
      formView = SessionManager.getCurrent().getViewNoPlugin(tabKey);
      if (formView != null) {
        formView.close();
      }

      HashMap arg = new HashMap();
      arg.put("pageId", tabKey);
      tabListClose.add(arg);
    }

    IClientViewProxy clientViewProxy = (IClientViewProxy)getView().getService(IClientViewProxy.class);
    clientViewProxy.addAction("closeWindow", tabListClose);
  }

  /**
   * Returns the number of the first enabled language flagged as default, or zh_CN when none is
   * flagged.
   */
  private String getDefaultLang() {
    List<EnabledLang> langs = InteServiceHelper.getEnabledLang();
    for (EnabledLang el : langs) {
      if (el.getIsDefault()) {
        return el.getNumber();
      }
    }
    return Lang.zh_CN.toString();
  }

  /**
   * Reopens a closed tab from its stored show parameter under a fresh page id. When the key
   * contains this page's id, the part before "root" is joined with this page's id, e.g. "mXrootP"
   * with page "P" gives "mXP". Sixteen random digits are then appended so the new page never
   * reuses the old id.
   */
  public void tabReOpen(TabOperationEvent tabReopenEvent)
  {
    String pageId = tabReopenEvent.getTabKey();
    IFormView formView = getView().getViewNoPlugin(pageId);
    if (null != formView) {
      String mainPageId = getView().getPageId();
      String menuPageId;
      if (pageId.contains(mainPageId)) {
        menuPageId = pageId.substring(0, pageId.indexOf("root")) + mainPageId;
      } else {
        menuPageId = pageId;
      }
      FormShowParameter formShowParameter = formView.getFormShowParameter();
      formShowParameter.setPageId(menuPageId + kd.bos.login.utils.StringUtils.randomNumber(16));
      getView().showForm(formShowParameter);
    }
  }
}
