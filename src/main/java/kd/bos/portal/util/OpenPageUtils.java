/*
 * Opens portal apps and their menu pages as tabs inside the home page, after checking app, menu
 * and filter-scheme permissions. openApp is the hub: it may first follow a kdRedirect setting in
 * the menu parameters or hand off to a tile-menu service, then checks permissions through
 * checkAppMenuPermission, and finally shows the page in a new window, as a modal, or as a tab.
 * Tabs are opened through openAppPage and openMenuPage, and pages that are already open are reused
 * through activatePage. Page ids are built by joining the app number or a menu mark to the main
 * page id, and later calls use these same ids to find, activate or close those pages. A counter of
 * open app tabs is kept in the home page's IPageCache across calls, and menu use is reported on
 * background threads.
 */
package kd.bos.portal.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.base.parameter.ParameterService;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.ResultSetHandler;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.api.AICommandParameter;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.container.Tab;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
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
import kd.bos.portal.service.factory.MenuModeFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.smc.ManageServiceHelper;
import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;

public class OpenPageUtils {
	/** 标签名 */
	public static final String TABAP = "tabap";
	/** 过滤方案id */
	public static final String FILTER_SCHEME_ID = "filterSchemeId";
	/** 首页计数变量 */
	public static final String HOMEPAGE_TABAP_COUNT = "homepage_tabap_count";
	/** 应用名*/
	public static final String APPNAME = "appname";
	/** 应用主编号*/
	public static final String APPMAINNUMBER = "appmainnumber";
	/**
	 * Key for the app image path in the open map; openAppPage copies it into the app page's custom
	 * parameters after getAppImgUrl normalises it.
	 */
	public static final String APPIMAGEURL = "appImageUrl";
	/** 多语言资源所属项目*/
	public static final String BOS_PORTAL_PLUGIN = "bos-portal-plugin";
	/**form编号*/
	public static final String FORMNUMBER = "formnumber";
	/** 菜单参数*/
	public static final String PARAMETER = "parameter";
	/** 待办*/
	public static final String WFTASK = "wftask";
	/**参数类型*/
	public static final String PARAMETERTYPE = "parametertype";
	/**应用id*/
	public static final String APPID = "appid";
	/**日期格式*/
	public static final String YYY_MM_DD_HH_MM_SS = "yyy-MM-dd HH:mm:ss";
	/**调试信息中时间*/
	public static final String TIME = "---time:";
	/**from消息id*/
	public static final String MESSAGE_ID = "messageId";
	/** from tab类型 */
	public static final String TAB_TYPE = "tabType";
	/** from 打开页面 */
	public static final String OPEN_PAGE = "openPage";
	/** from 单据表单id */
	public static final String BILL_FORM_ID = "billFormId";
	
	/**
	 * Joins a menu id and a filter scheme id into one menu mark, e.g. menu "m1" with scheme "s9"
	 * gives "m1@s9", so the same menu opened under different schemes gets separate pages.
	 */
	private static final String SPLIT_STR = "@";
	
	/**
	 * activatePage checks the "yzjAppId" map entry against these ids; a match makes it fetch the
	 * page view with its plugins and refresh it after activation.
	 */
	private static final String[] YZJ_APPS = { "wklw", "puin", "knct", "sche", "wkrt", "mtas", "feed", "drep" };

	private static Log logger = LogFactory.getLog(OpenPageUtils.class);
	
	/** 线程池*/
	private static ThreadPool pool = ThreadPools.newCachedThreadPool("trace_user_menu", 0, 3);	

	/**
	 * Map key whose value is a map of extra custom parameters; it is merged into app pages and
	 * replaces the custom parameters of menu pages.
	 */
	private final static String CUSTOMPARAMETERS = "customparameters";

	private static final String QING_ANALYSIS_MAP = "qinganalysis_parammap";

	/**
	 * Loads the localised "no matching form page" text from the bos-portal-plugin resources;
	 * openMenu shows it when a menu id or form is missing.
	 */
	private static String getFormMsg(){
		return ResManager.loadKDString("没有对应的表单页面。", "OpenPageUtils_0", BOS_PORTAL_PLUGIN, new Object[0]);
	}

	private static String getMenuMsg(){
		return ResManager.loadKDString("无当前菜单权限。", "OpenPageUtils_1", BOS_PORTAL_PLUGIN, new Object[0]);
	}
	
	/**
	 * Resolves the home page view that owns the tab control. If getMainView returns null it tries
	 * again by the root page id, and if that also fails it throws KDException, so this method
	 * never returns null.
	 */
	private static IFormView getMainPageView(IFormView myappView)
	{
		IFormView mainPageView = myappView.getMainView();
		if(mainPageView == null)
		{
			logger.info("OpenPageUtils----openApp----mainView is null");
			//MainView不存在时，按根页面id重新获取一次
			String rootPageId = myappView.getFormShowParameter().getRootPageId();
			mainPageView = myappView.getView(rootPageId);
			if(mainPageView  == null)
			{
				logger.info("OpenPageUtils----openApp----getViewByRootPageId is null");
				throw new KDException(new ErrorCode("mainView is null", "mainView is null"));
			}
		}
		return mainPageView;
	}
	private static final String ENTITY_ADMINSCHEME = "perm_adminscheme";
	private static final String PROP_ISALLOWBIZOPERATE = "isallowbizoperate";

	/**
	 * Reads the enabled record of the admin scheme entity and returns its "isallowbizoperate"
	 * flag. Returns false when no enabled record exists. checkAppMenuPermission uses it to decide
	 * whether a super admin may use an all-user app.
	 */
	public static boolean isAllowAdminBizOperate() {
		boolean result = false;
		DynamicObject enableScheme = BusinessDataServiceHelper.loadSingle(ENTITY_ADMINSCHEME, PROP_ISALLOWBIZOPERATE,
				new QFilter[] { new QFilter("enable", "=", true) });
		if (enableScheme != null) {
			result = enableScheme.getBoolean(PROP_ISALLOWBIZOPERATE);
		}
		return result;
	}

	/** 打开应用方法
	 * @param appId 应用编号
	 * @param menuId 菜单编号
	 * @param map{customParameters、view}
	 * @param myappView 当前视图view
	 */
	public static void openApp(String appId, String menuId, Map<String,Object> map, IFormView myappView)
	{
		// A kdRedirect setting on the menu takes over the whole open, so nothing further runs once
		// the redirect has been handled.
		boolean isRediret = rediretAppOrPage(appId, menuId, map, myappView);
		if(isRediret)
			return;

		// An empty selfAppName makes the full openApp use the app's own localised name.
		openApp(appId, menuId, map, myappView, "");
	}

	/**
	 * 根据菜单参数中的跳转配置，适配跳转逻辑
	 * @param appId
	 * @param menuId
	 * @param map
	 * @param myappView
	 * @return 是否已跳转
	 */
	private static boolean rediretAppOrPage(String appId, String menuId, Map<String,Object> map, IFormView myappView)
	{
		//菜单参数配置了kdRedirect时，跳转到配置的应用或菜单
		AppMenuInfo menu = null;
		// A failure while looking up the menu is only logged, and the method then acts as if no
		// redirect were configured.
		try{
			if(StringUtils.isNotEmpty(menuId))
				menu = AppMetadataCache.getAppMenuInfo(appId, menuId);
		}catch(Exception e){
			logger.error("checkAppMenuPermission", e);
		}

		if(menu != null){
			//解析跳转应用和页面的配置结构
			String cfgParam = menu.getParams();
			// The menu params are a JSON object string, e.g.
			// {"kdRedirect":{"appId":"x","menuId":"y"}}. Only the kdRedirect object is read here.
			JSONObject params = JSONArray.parseObject(cfgParam);
			if(params != null && params.size() > 0) {
				JSONObject paramRediret = params.getJSONObject("kdRedirect");
				if(paramRediret != null){
					String rediretAppId = paramRediret.getString("appId");
					String rediretMenuId = paramRediret.getString("menuId");
					// A redirect without appId is ignored and the normal open goes ahead. A
					// redirect with only appId opens that app's home page.
					if(StringUtils.isNotBlank(rediretAppId))
					{
						AppInfo app = AppMetadataCache.getAppInfo(rediretAppId);
						// Returning true after the message also stops the caller's normal open, so
						// a bad redirect target leaves the user with the message and no page.
						if(app == null)
						{
							logger.info("配置了跳转应用，但应用信息不存在，应用id:" + rediretAppId);
							IFormView mainView = getMainPageView(myappView);
							mainView.showMessage(ResManager.loadKDString("配置了跳转应用,但应用信息不存在。", "OpenPageUtils_11", BOS_PORTAL_PLUGIN, new Object[0]));
							return true;
						} 

						// The target app's name and home form number overwrite the caller's map
						// entries, so openAppPage builds the target app's tab and not the clicked
						// one.
						map.put(APPNAME, app.getName().getLocaleValue());
						map.put(APPMAINNUMBER, app.getHomeNum());
						
						if(StringUtils.isNotBlank(rediretMenuId)){
							//打开应用菜单页面
							openApp(rediretAppId, rediretMenuId, map, myappView, "");
							return true;
						} else{
							//打开应用主页
							openApp(rediretAppId, null, null, myappView, app.getName().getLocaleValue());
							return true;
						}
					}
				}
			}
		}
		return false;
	}

 	public static void openAppAndPage(String appId, String pageId, Map<String,Object> map, IFormView myappView)
	{
		// openApp reads this key only when it has just opened the app tab. It then moves the view
		// with this page id under the new app page. If the app tab is already open, the key has no
		// effect.
		map.put("newWindosPageId", pageId);
		openApp(appId, null, map, myappView, "");
	}

	 /**
	  * 最终调用的打开应用方法
	  * @param appNumber 应用编号
	  * @param menuId 菜单Id
	  * @param map 参数组
	  * @param myappView 视图
	  * @param selfAppName 自定义的应用名称，不为空时代替应用本身的名称
	  */
	public static void openApp(String appNumber, String menuId, Map<String,Object> map, IFormView myappView, String selfAppName){
		//启用磁贴菜单模式时，采用单独的菜单模式服务
		if(MenuModeFactory.getBaseParam("tile_menu_mode_enable") != null){
			MenuModeFactory.createMenuModeService(myappView).openApp(appNumber, menuId, map, myappView, selfAppName);
			return;
		} 
		//origin logic
		AppInfo app = AppMetadataCache.getAppInfo(appNumber);
		
		// An unknown app number or missing view makes the call return quietly with only a log
		// entry.
		if (app == null || myappView == null)
		{
			logger.error("OpenPageUtils----openApp----appNumber or view in map is null");
			return;
		}
		
		// The caller's form can set a custom param "showMessage" to "false" to suppress the async
		// app activity message. Any other value, or none, shows it.
		String showMessage = (String) myappView.getFormShowParameter().getCustomParam("showMessage");
		String appMainNumber = app.getHomeNum();
		
		IFormView mainPageView = getMainPageView(myappView);
		if(mainPageView == null)
		{
			logger.error("OpenPageUtils----openApp----mainPageID or mainPageView is null");
			return;
		}
		String mainPageId = mainPageView.getPageId();
		if(!"false".equals(showMessage))
		{
			PortalMessageUtils.showActivityMessageAsync(mainPageId, appNumber);
		}
		Long userId = Long.valueOf(RequestContext.get().getUserId());
		// The super-admin flag only affects all-user apps, where admins may be blocked unless
		// isAllowAdminBizOperate allows them.
		boolean isSuperAdmin = PermissionServiceHelper.isAdminUser(userId, "10");
		
		// The caption falls back in this order: selfAppName, then the localised app name, then the
		// app number.
		String appName = "";
		if(StringUtils.isNotBlank(selfAppName)){
			appName = selfAppName;
		}else{
			appName = app.getName().getLocaleValue();
		}
		if(StringUtils.isBlank(appName)){
			appName = app.getNumber();
		}

		// When a caller gives no map, only view, appname and appmainnumber are set. There is no
		// formnumber, so for a page-type menu the app home form is opened.
		if (map == null) {
			map = new HashMap<String, Object>();
			map.put("view", myappView);
			map.put("appname", appName);
			map.put("appmainnumber", appMainNumber);
		}
		
		map.put(APPIMAGEURL, app.getImage());

		//检查登录者对当前应用，以及形态的权限
		PermResult permResult = OpenPageUtils.checkAppMenuPermission(appNumber, appName, menuId, map, isSuperAdmin);
		if(!permResult.isOk())
		{
			// When the app was opened from a user's pinned app, failing permission deletes that
			// pin record for the user and shows no message. In every other case the failure
			// message is shown.
			if(StringUtils.isEmpty(menuId))
			{
				//应用配置 收藏用户 取消收藏
				if(map.containsKey("openUserFixedApp")){
					//删除数据库中当前应用的收藏记录
					DeleteServiceHelper.delete("bos_portal_userfixedapp", new QFilter[]{new QFilter("user","=",userId), new QFilter("bizapp","=",appNumber)});
				}else{
					myappView.showMessage(permResult.getMsg());
				}
			}else{
				myappView.showMessage(permResult.getMsg());
			}

			return;
		}


		// The menu parameter is a JSON string. When it names a filterSchemeId, the scheme must
		// still exist and be visible to the user, otherwise a message is shown and nothing opens.
		Object para = map.get(PARAMETER);
		/**检查登录者是否有当前方案权限*/
		if(StringUtils.isNotBlank(para))
		{
			@SuppressWarnings("unchecked")
			Map<String, Object> parameter = SerializationUtils.fromJsonString(para.toString(), Map.class);
			String filterSchemeId = null;
			if(parameter != null){
				filterSchemeId = (String) parameter.get(FILTER_SCHEME_ID);
			}
			if(StringUtils.isNotEmpty(filterSchemeId))
			{
				if(!CardUtils.isHaveSchemeRecord(filterSchemeId))
				{
					myappView.showMessage(ResManager.loadKDString("当前方案已经被删除。", "OpenPageUtils_4", BOS_PORTAL_PLUGIN, new Object[0]));
					return;
				}
				if(!isHaveSchemeAuth(filterSchemeId, userId))
				{
					myappView.showMessage(ResManager.loadKDString("无当前方案权限。", "OpenPageUtils_5", BOS_PORTAL_PLUGIN, new Object[0]));
					return;
				}
			}
		}
		
		// Defaults to "page" when there is no menu id or the menu is not found. Only page-type
		// menus can be the app home page.
		String menuType = "page";//报表/表单/页面
		if(StringUtils.isNotEmpty(menuId))
		{
			AppMenuInfo menu = AppMetadataCache.getAppMenuInfo(appNumber, menuId);
			if(menu != null)
				menuType = menu.getMenuType();
		}
		boolean isAppHome = false;//是否是应用主页
		String formNumber = (String) map.get(FORMNUMBER);
		
		//如果是页面类型 校验form是否是应用主页
		if("page".equals(menuType))
		{
			// A page-type open with no form number opens the app home form. Passing the home form
			// number itself also counts as opening the app home, so no separate menu page is
			// added.
			if(StringUtils.isBlank(formNumber))
			{
				formNumber = appMainNumber;
				isAppHome = true;
			}else
			{
				if(formNumber.equals(appMainNumber))
					isAppHome = true;
			}
		}
		
		// App open type "1" opens a new browser window, "2" opens a modal, and any other value
		// opens a tab on the home page. Only the tab path records the menu page, counts tabs or
		// handles newWindosPageId.
		if("1".equals(app.getOpenType()))
		{
			// These two apps are opened through a URL with the form id as the query, rather than
			// through a FormShowParameter.
			if("devportal".equals(appNumber) || "devnew".equals(appNumber)){
				myappView.openUrl("?formId=" + formNumber);
			}else{
				FormShowParameter fsp = new FormShowParameter();
				fsp.setFormId(formNumber);
				fsp.getOpenStyle().setShowType(ShowType.NewWindow);
				myappView.showForm(fsp);
			}
		}
		else if("2".equals(app.getOpenType()))
		{
			FormShowParameter fsp = new FormShowParameter();
			fsp.setFormId(formNumber);
			fsp.getOpenStyle().setShowType(ShowType.Modal);
			myappView.showForm(fsp);
		}
		else
		{
			// The tab control "tabap" on the home page holds one item per open app, keyed by app
			// number. A match just activates that tab and ignores menuId.
			Tab tab = (Tab)mainPageView.getControl(TABAP);
			/**首先检测tap控件是否已存在，不存在则打开相应tab页面*/
			for(Control ctrl:tab.getItems())
			{
				if(ctrl.getKey().equals(appNumber))
				{
					tab.activeTab(appNumber);
					myappView.sendFormAction(mainPageView);
					return;
				}
			}
			/**检查是否有已存在的应用page页面id*/
			String appPageId = appNumber + mainPageId;
			IFormView appPageView = mainPageView.getViewNoPlugin(appPageId);
			if(appPageView != null)
			{
				/**激活已打开的应用页面*/
				OpenPageUtils.activatePage(appPageId, myappView, map);
				// With the app page already open, a menu click that is not the app home either
				// reuses the menu page or opens a new one inside the app page.
				if(menuId != null && appPageView != null && !isAppHome) /**点击的是二级菜单，应用页面已经打开，则需要打开使用的菜单页面*/
				{
					// If the current view is the app page itself, it is used instead of the
					// plugin-less copy. The assignment has no effect further down in this branch.
					if(appPageView.getPageId().equalsIgnoreCase(myappView.getPageId()))
						appPageView = myappView;
					String markId = menuId;
					Object parameterStr = map.get(PARAMETER);
					Map<String, Object> parameter = new HashMap<>();
					if(StringUtils.isNotBlank(parameterStr))
					{
						parameter = SerializationUtils.fromJsonString(parameterStr.toString(), Map.class);
					
						String filterSchemeId = null;
						if(parameter != null)
							filterSchemeId = (String) parameter.get(FILTER_SCHEME_ID);
						
						if(StringUtils.isNotEmpty(filterSchemeId))
							markId = menuId + SPLIT_STR + filterSchemeId;
					}
					// The menu page id repeats openMenuPage's rule, menu mark + main page id, e.g.
					// "m1@s9" + "root1" gives "m1@s9root1", so an existing menu page is activated
					// rather than duplicated.
					String menuPageId = markId + mainPageId;
					IFormView menuView = mainPageView.getViewNoPlugin(menuPageId);
					if(menuView != null)
					{
						OpenPageUtils.activatePage(menuPageId, myappView, map);
					}
					
					else
					{
						OpenPageUtils.openMenuPage(appNumber, menuId, map);
					}
				}
			}
			else  /**首页最多同时打开10个应用*/
			{
				IPageCache homepagePageCache = (IPageCache) mainPageView.getService(IPageCache.class);	
				String homepage_tabap_count = homepagePageCache.get(HOMEPAGE_TABAP_COUNT);
				// The counter starts at 3 when unset and goes up by one per app tab opened here.
				// Opening is refused once it reaches 13, which allows 10 app tabs: 3 plus 10 gives
				// 13.
				int count = (homepage_tabap_count == null ? 3 : Integer.parseInt(homepage_tabap_count));
				if(count >= 13)
				{
					mainPageView.showMessage(ResManager.loadKDString("最多只能同时打开10个应用。", "OpenPageUtils_3", BOS_PORTAL_PLUGIN, new Object[0]));
					myappView.sendFormAction(mainPageView);
					return;
				}
				//打开页面
				openAppPage(appNumber,map);
				//传入了newWindosPageId时，在应用页面中打开该页面
				Object newWindowPageId = map.get("newWindosPageId");
				if(newWindowPageId != null){
					appPageView = mainPageView.getViewNoPlugin(appPageId);
					if(appPageView != null){
						FormShowParameter formShowParameter;
						// The view for newWindosPageId is taken from the session, re-rooted under
						// the main page and given the app page as parent. A random 16-digit suffix
						// on its page id keeps it from clashing with the page it came from.
						IFormView formView = SessionManager.getCurrent().getView(newWindowPageId.toString());
						if (formView != null) {
							formShowParameter = formView.getFormShowParameter();
							formShowParameter.setRootPageId(mainPageId);
							formShowParameter.setParentPageId(appPageId);
							formShowParameter.setPageId(formShowParameter.getPageId() + kd.bos.util.StringUtils.randomNumber(16));
							appPageView.showForm(formShowParameter);
							myappView.sendFormAction(appPageView);
						}
					}
				}else if(menuId != null && !isAppHome) /**点击的是二级菜单*/
				{
					openMenuPage(appNumber, menuId, map); 
				}
				
				// Counting only after the app page is confirmed to exist means a failed open does
				// not use up one of the 10 slots.
				appPageView = mainPageView.getViewNoPlugin(appPageId);
				if(appPageView != null)
				{
					homepagePageCache.put(HOMEPAGE_TABAP_COUNT, (++count) + "");
				}
			}
		}

		// 记录当前使用的应用菜单
		MyCurrentAppUtil.putMyCurrentUseAppMenu(app.getId(), menuId);

	}


	/**
	 * Returns true only when the managed disabled-app set is non-null and contains the app id. A
	 * null set counts as not disabled.
	 */
	private static boolean checkIsDisableApp(String appId) {
		// 禁用的应用不能打开
		Set<String> disabledAppIds = ManageServiceHelper.getDisabledAppIds();
		return disabledAppIds != null && disabledAppIds.contains(appId);
	}

	/** 菜单类型为链接时，打开新的页面
	 * @param menu 菜单信息
	 * @param curView 当前视图
	 */
	 private static boolean openUrlWhenTypeIsUrl(AppMenuInfo menu, IFormView curView){
		if(menu == null){
			return false;
		}
		 String linkUrl = menu.getLinkUrl();
		 if(StringUtils.isEmpty(linkUrl)){
			 curView.showMessage(ResManager.loadKDString("找不到菜单页面，请检查菜单配置。", "OpenPageUtils_14", BOS_PORTAL_PLUGIN, new Object[0]));
			 return false;
		}
		 FormShowParameter fsp = new FormShowParameter();

		 IFormView appMainPageView = getMainPageView(curView);
		 // Link pages use menu id + main page id, so clicking the same link menu again reuses that
		 // page id.
		 String pageId = menu.getId() + appMainPageView.getPageId();
		 fsp.setCaption(menu.getName().getLocaleValue());
		 fsp.setPageId(pageId);

		 fsp.setCustomParam("linkUrl", linkUrl);
		 
		 // The "bos_open_url" form receives the address through the "linkUrl" custom param and
		 // opens as a tab in the app page's "_submaintab_" container.
		 fsp.setFormId("bos_open_url");
		 fsp.getOpenStyle().setShowType(ShowType.NewTabPage);
		 fsp.getOpenStyle().setTargetKey("_submaintab_");
		 //获取应用视图
		 String apppageId = menu.getAppId() + appMainPageView.getPageId();
		 IFormView appPageView = appMainPageView.getViewNoPlugin(apppageId);
		 // Forms shown on a view other than the current one have their actions queued on that
		 // view. sendFormAction then forwards them through the current view.
		 if(curView.getPageId().equals(appPageView.getPageId())){
			 curView.showForm(fsp);
		 }else{
			 appPageView.showForm(fsp);
			 curView.sendFormAction(appPageView);
		 }
		 return true;
	}

	public static void openAppForCardCount(String appNum, String menuId, Map<String,Object> map, IFormView view) {
		openAppForCardCount(appNum, menuId, map, view, "");
	}

	public static void openAppForCardCount(String appNum, String menuId, Map<String,Object> map, IFormView view, String selfAppName) {
		// The calling view can carry "noPermMenuMap", keyed by app id, whose values are JSON
		// arrays of menu ids the user may not open. A listed menu gets a tip and stops the open.
		// Without the map, the open proceeds straight to openApp.
		Map<String, Object> noPermMenuMap = (Map<String, Object>) view.getFormShowParameter().getCustomParam("noPermMenuMap");
		if(noPermMenuMap != null){
			AppInfo appInfo = AppMetadataCache.getAppInfo(appNum);
			String appId = appInfo.getId();
			Object noPermMenuIdsObj = noPermMenuMap.get(appId);
			JSONArray noPermMenuIds = (JSONArray) noPermMenuIdsObj;
			if(noPermMenuIds != null && noPermMenuIds.contains(menuId)){
				view.showTipNotification(ResManager.loadKDString("您没有访问权限。", "OpenPageUtils_13", BOS_PORTAL_PLUGIN, new Object[0]));
				return;
			}
		}
		// Uses the five-argument openApp, so a kdRedirect setting on the menu is not applied on
		// this path.
		openApp(appNum, menuId, map, view, selfAppName);
	}

	/**
	 * Counts matching rows for the scheme and returns true when there is at least one. A scheme
	 * matches when it is fixed, owned by the user, or shared with the user. The user id is bound
	 * twice, once for the owner and once for the share list.
	 */
	public static boolean isHaveSchemeAuth(String schemeId, Long userId)
	{
		SqlParameter[] param = new SqlParameter[3];
		
		param[0] = new SqlParameter(":FSCHEMEID",  java.sql.Types.VARCHAR,  schemeId);
		param[1] = new SqlParameter(":FUSERID",  java.sql.Types.BIGINT,  userId);
		param[2] = new SqlParameter(":FBASEDATAID",  java.sql.Types.BIGINT,  userId);
		
		String sql = "SELECT COUNT(1) FROM T_BAS_FILTERSCHEME T1 " 
                   + "LEFT JOIN T_BAS_SHAREFILTERSCHEME T3 ON T1.FSCHEMEID = T3.FSCHEMEID "
                   + "LEFT JOIN T_BAS_SCHEMESHAREUSERS T4 ON T3.FID = T4.FID "
                   + "WHERE T1.FSCHEMEID = ? AND (T1.FISFIXED = '1' OR T1.FUSERID = ? OR T4.FBASEDATAID = ?)";
		
		// The handler reads the first row only and returns false when the query yields no rows.
		ResultSetHandler<Boolean> action = new ResultSetHandler<Boolean>() {  
		    @Override public Boolean handle(ResultSet rs) throws SQLException {
		        while (rs.next()) {  
		        	return (rs.getInt(1) > 0);
		        }
		        
		        return false;
		    }
		};
		
		Boolean isHaveSchemeAuth = DB.query(DBRoute.basedata, sql, param, action);
		
		return isHaveSchemeAuth;
	}

	/**
	 * 校验当前登录用户对打开应用及形态权限
	 * @param appName 应用名称
	 * @param menuId 菜单编号
	 * @param map 其他参数
	 * @param isSuperAdmin 是否为超级管理员
	 * @return
	 */
	private static PermResult  checkAppMenuPermission(String appId, String appName, String menuId, Map<String,Object> map, boolean isSuperAdmin) {
		logger.info("checkAppMenuPermission begin..., menuId:" + menuId);
		AppInfo app = AppMetadataCache.getAppInfo(appId);
		if (app == null) {
			return PermResult.fail(ResManager.loadKDString("获取应用信息失败。", "GETAPPINFO_FAIL", BOS_PORTAL_PLUGIN, new Object[0]));
		}

		boolean isDisableApp = checkIsDisableApp(app.getId());
		if(isDisableApp){
			return PermResult.fail(ResManager.loadKDString("应用已禁用，无权访问。", "OpenPageUtils_12", BOS_PORTAL_PLUGIN, new Object[0]));
		}

		String formNumber = (String) map.get(FORMNUMBER);
		//如果是全员应用，则需要校验全员应用的权限
		boolean isAllUserApp = app.isAllUserApp();
		// For an all-user app, only forms listed in the platform's check map for that app go on to
		// the normal checks. Any other form, or an app with no list, passes straight away.
		if(isAllUserApp){
			//待办,此类应用范围为当前用户的全员使用权范围，不需继续校验
			if(appId.equals(WFTASK)){
				return PermResult.ok();
			}

			//如果是管理员，当开关管理员业务操作权限后，才继续往下走，否则全员和普通角色，都一样继续判断
			if(isSuperAdmin && (!isAllowAdminBizOperate())){
				return PermResult.fail(ResManager.loadKDString("管理员不允许做业务操作。", "ADMIN_CANNOT_DOBUSI", BOS_PORTAL_PLUGIN, new Object[0]));
			}

			//全员应用黑名单中的应用不允许使用
			Set<String> appBlackSet = PermissionServiceHelper.getAppBlackSet(RequestContext.get().getCurrUserId());
			if(appBlackSet.contains(app.getId())){
				return PermResult.fail(ResManager.loadKDString("当前应用存在于全员应用黑名单中。", "CURAPP_IS_ALLUSERAPPBLACK", BOS_PORTAL_PLUGIN, new Object[0]));
			}

			//全员应用中需要校验权限的表单
			Map<String, List<String>> checkPermAllUserAppEntMap = PermissionServiceHelper.getCheckPermAllUserAppEntMap();
			List<String> entNums = checkPermAllUserAppEntMap.get(app.getId());

			//当前表单不需要校验权限时，直接放过校验
			if(entNums == null || !entNums.contains(formNumber)){
				return PermResult.ok();
			}
		}

		//检查登录者权限是否含有应用
		long userId = RequestContext.get().getCurrUserId();
		// Failing the app-membership check ends the method, and that result is returned without
		// the log line at the end.
		PermResult permResult = PermissionServiceHelper.checkUserBizApp(new CheckUserBizAppReq(userId, app.getId()));
		if(!permResult.isOk())
			return permResult;

		// 检查登录者是否有当前菜单权限
		if(StringUtils.isNotBlank(menuId))
		{
			boolean isNotSpecialMenu = true; //是否为特殊菜单
			AppMenuInfo menu = null;
			try{
				menu = AppMetadataCache.getAppMenuInfo(appId, menuId);
			}catch(Exception e){
				logger.error("checkAppMenuPermission", e);
			}
			// Menu checks need both the menu metadata and the "view" map entry. If either is
			// missing, the app-membership result stands and the menu's form is not checked.
			IFormView view = (IFormView) map.get("view");
			//如果是link类型，不走权限校验，直接打开链接。
			if(menu != null && view != null){

				if("link".equals(menu.getMenuType())) {
					return PermResult.ok();
				}

				// 序号为-1的特殊菜单，跳过权限检查
				Short menuSeq = menu.getSeq();
				// A sequence of -1 marks a menu that skips the form-permission check, so the
				// app-membership result is returned.
				if(menuSeq == -1) {
					isNotSpecialMenu = false;
				}

				if(isNotSpecialMenu){
					if (formNumber != null)
					{
						// 存在两种权限，如果是客户端报表则用报表权限，如果是表单或页面 用单据权限
						// 报表界面主要校验的是parametertype=ReportShowParameter;报表页面也设置此参数;而表单一般校验的是parameterType=BillShowParameter
						// 这里解决动态表单的权限校验
						String parameterType = "";
						if(map.get(PARAMETERTYPE) != null){
							parameterType = (String) map.get(PARAMETERTYPE);
						}
						// A "permItem" in the map overrides the permission item chosen from the
						// parameter type.
						String permItem = map.get("permItem") == null ? null : map.get("permItem").toString();
						boolean isOnlyCheckView = false;
						// The opening view's form id decides whether the fixed permission item
						// below is used no matter what the parameter type is.
						String formId = view.getFormShowParameter().getFormId();
						if (formId.equals("bos_card_numstatisticcard") || formId.equals("bos_card_sumstatisticcard")) {
							isOnlyCheckView = true;
						}

						if (isOnlyCheckView) {
							//从统计卡片打开时，直接校验查看
							permResult = PermissionServiceHelper.checkPermission(new CheckPermissionReq(userId, null, app.getId(), formNumber, "47150e89000000ac"));
						} else {
							if(StringUtils.isBlank(permItem))
							{
								// List, report and plain form parameters share one fixed
								// permission item. Bill and base data parameters use another. Any
								// other or empty type falls back to the first.
								if("ListShowParameter".equalsIgnoreCase(parameterType) || "ReportShowParameter".equalsIgnoreCase(parameterType)
										|| "FormShowParameter".equalsIgnoreCase(parameterType)){
									permResult = PermissionServiceHelper.checkPermission(new CheckPermissionReq(userId,null, app.getId(), formNumber, "47150e89000000ac"));
								}
								//单据和基础资料校验对应的权限项
								else if("BillShowParameter".equalsIgnoreCase(parameterType) || "BaseShowParameter".equalsIgnoreCase(parameterType)){
									permResult = PermissionServiceHelper.checkPermission(new CheckPermissionReq(userId,null, app.getId(), formNumber, "47156aff000000ac"));
								}else{
									permResult = PermissionServiceHelper.checkPermission(new CheckPermissionReq(userId,null, app.getId(), formNumber, "47150e89000000ac"));
								}
							}else{
								permResult = PermissionServiceHelper.checkPermission(new CheckPermissionReq(userId,null, app.getId(), formNumber, permItem));
							}
						}
					}
					else
				{
						// A menu with no form number fails the check and also shows a tip on the
						// view, so openApp shows the same text a second time through showMessage.
						String openPageUtils_6 = ResManager.loadKDString("当前菜单未绑定表单，请在【开发平台】重新配置。", "OpenPageUtils_6", BOS_PORTAL_PLUGIN, new Object[0]);
						view.showTipNotification(openPageUtils_6);
						permResult = PermResult.fail(openPageUtils_6);
					}
				}
			}
		}
		
		logger.info("checkAppMenuPermission end..., permResult:{}", permResult);
		return permResult;
	}

	/**打开应用标签在首页
	 * 
	 * @param appID 应用id
	 * @param markID 菜单id
	 * @param map 参数
	 * @param myappView 视图
	 */
	@Deprecated
	public static void openAppTab(String appID, String markID, Map<String,Object> map, IFormView myappView)
	{
		// Converts the app id to an app number and opens through the redirect-aware openApp.
		String appNum = AppMetadataCache.getAppNumberById(appID);
		openApp(appNum, markID, map, myappView);
	}
	
	/**打开菜单标签在首页
	 * 
	 * @param view 视图
	 * @param para 命令参数
	 */
	public static void openMenu(IFormView view, AICommandParameter para)
	{
		// The menu id comes from the AI command's "menuId" parameter. The app is taken from the
		// current view's show parameter and not from the command.
		String menuItemId = (String) para.getParameter("menuId");
		if(StringUtils.isBlank(menuItemId))
		{
			view.showTipNotification(getFormMsg());
			return;
		}		
		
		String appId = view.getFormShowParameter().getAppId();
		AppInfo app = AppMetadataCache.getAppInfo(appId);
		if(app == null)
		{
			view.showTipNotification(ResManager.loadKDString("没有对应的菜单。", "OpenPageUtils_7", BOS_PORTAL_PLUGIN, new Object[0]));
			return;
		}
		
		// The command's whole parameter map becomes the custom parameters of the menu page.
		openMenu(view, menuItemId, app.getId(), para.getPara());
	}
	
	/**打开菜单标签在首页
	 * 
	 * @param view 视图
	 * @param menuItemId 菜单id
	 * @param bizAppId 应用id
	 */
	public static void openMenu(IFormView view, String menuItemId, String bizAppId)
	{
		openMenu(view,menuItemId,bizAppId,null);
	}
	
	/**打开菜单标签在首页
	 * 
	 * @param view 视图
	 * @param menuItemId 菜单id
	 * @param bizAppId 应用id
	 * @param customParameters 自定义参数
	 */
	public static void openMenu(IFormView view, String menuItemId, String bizAppId, Map<String, Object> customParameters)
	{
		if(StringUtils.isBlank(menuItemId))
		{
			view.showTipNotification(getFormMsg());
			return;
		}		
		
		// bizAppId is an app id. It is turned into an app number here, because the metadata cache
		// lookups below take the app number.
		String appId = AppMetadataCache.getAppNumberById(bizAppId);
		AppInfo app = AppMetadataCache.getAppInfo(appId);
		if(app == null)
		{
			view.showTipNotification(ResManager.loadKDString("没有对应的应用。", "OpenPageUtils_8", BOS_PORTAL_PLUGIN, new Object[0]));
			return;
		}
		
		AppMenuInfo menu = AppMetadataCache.getAppMenuInfo(appId, menuItemId);
		if(menu == null)
		{
			view.showTipNotification(ResManager.loadKDString("没有对应的菜单。", "OpenPageUtils_7", BOS_PORTAL_PLUGIN, new Object[0]));
			return;
		}
		
		String appHomeNum = app.getHomeNum();
		String menuFormId = menu.getFormId();
		
		// Stops when the app has no home form, or when a page-type menu has no form bound to it.
		// Other menu types go ahead without a form id.
		if(StringUtils.isBlank(appHomeNum) || ("page".equals(menu.getMenuType()) && StringUtils.isBlank(menuFormId)))
		{
			view.showTipNotification(getFormMsg());
			return;
		}
		String appName = app.getName().getLocaleValue();
		// This map gives openApp and openMenuPage everything they read: the view, the app caption
		// and home form, the menu's form, parameter type, JSON params and name, plus the caller's
		// custom parameters.
		Map<String,Object> map = new HashMap<>();
		map.put("view", view);
		map.put(APPNAME, appName);
		map.put(APPMAINNUMBER, appHomeNum);
		map.put(FORMNUMBER, menuFormId);
		map.put(PARAMETERTYPE, menu.getParamType());
		map.put(PARAMETER, menu.getParams());
		map.put("menuname", menu.getName().getLocaleValue());
		map.put(CUSTOMPARAMETERS, customParameters);
		
		// The four-argument openApp applies any kdRedirect on this menu before opening.
		openApp(app.getNumber(), menuItemId, map, view);
	}
	
	/**关闭菜单标签在首页
	 * 
	 * @param view 视图
	 * @param menuItemId
	 * @param appId
	 */
	public static void closeMenu(IFormView view, String menuItemId, String appId)
	{
		// getMainPageView throws when no main view can be found, so the null check below never
		// decides anything.
		IFormView mainPageView = getMainPageView(view);
		
		if(mainPageView != null)
		{
			///获取应用View
			String appPageID = appId + mainPageView.getPageId();
			IFormView appPageView = mainPageView.getViewNoPlugin(appPageID);
			
			if(appPageView != null)
			{
				// The id is the menu id + main page id, with no "@" scheme mark, so a menu page
				// opened under a filter scheme is not found and stays open.
				String menuPageID = menuItemId + mainPageView.getPageId();
				
				// The menu page is looked up from the given view, not from the main page view, and
				// nothing happens if it is not found.
				IFormView menuView = view.getViewNoPlugin(menuPageID);
				if(menuView != null)
				{
					menuView.close();
					view.sendFormAction(menuView);
				}
			}
		}
		
	}
	
	/**
	 * 打开应用page页面
	 * @param appID  应用id
	 * @param map 打开应用需要的参数
	 */
	private static void openAppPage(String appID, Map<String,Object> map )
	{
		// Any of the three required entries missing makes this a silent no-op apart from the log
		// line.
		if(map.get(APPNAME) == null || map.get(APPMAINNUMBER) == null||map.get("view") == null)
		{
			logger.info("OpenPageUtils----openAppPage----appmainnumber or view in map is null [105]");
			return;
		}
		IFormView view = (IFormView) map.get("view");
		
		IFormView mainPageView = getMainPageView(view);
		if(mainPageView == null)
		{
			logger.info("OpenPageUtils----openAppPage----mainPageView or mainPageID is null [98]");
			return;
		}
		String mainPageID = mainPageView.getPageId();
		
		String appName = map.get(APPNAME).toString();
		String appMainNumber = map.get(APPMAINNUMBER).toString();
		
		// The caller's "customparameters" are added last, so they override appid, appname and
		// appImageUrl when the keys match.
		Map<String, Object> customMap = new HashMap<String, Object>();
		customMap.put(APPID, appID);
		customMap.put(APPNAME, appName);
		if(StringUtils.isNotBlank(map.get(APPIMAGEURL))) {
			customMap.put(APPIMAGEURL, getAppImgUrl(map.get(APPIMAGEURL).toString()));
		}
		
		Map<String, Object> params = (Map<String, Object>)map.get("customparameters");
		if(params != null)
			customMap.putAll(params);
		
		// The page id app number + main page id is the key openApp later uses to find and reuse
		// this tab.
		String appPageID = appID + mainPageID;
		FormShowParameter para = new FormShowParameter();
		para.setAppId(appID);
		para.setCustomParams(customMap);
		para.getOpenStyle().setTargetKey(TABAP);
		para.getOpenStyle().setShowType(ShowType.NewTabPage);
		para.setFormId(appMainNumber);
		para.setCaption(appName);
		para.setPageId(appPageID);
		// The page is marked as already authorised, since openApp ran the permission checks before
		// calling here. The invoke timeout is set to 300.
		para.setHasRight(true);
		para.setInvokeTimeout(300);
		
		// Only the exact string "true" under "noSwitchFocus" keeps focus on the current tab.
		if("true".equals(map.get("noSwitchFocus"))) {
			para.getOpenStyle().setNoSwitchFocus(true);
		}
		
		// This changes the calling view's show parameter, not the new app page's.
		setBrandUpApp(view);
		
		// When the caller is the main page itself the form is shown directly. Otherwise it is
		// shown on the main page and the queued actions are forwarded through the calling view.
		if(mainPageView.getPageId().equals(view.getPageId()))
		{
			view.showForm(para);
		}
		else
		{
			mainPageView.showForm(para);
			view.sendFormAction(mainPageView);
		}
		
		//一些调试信息
		String userId = RequestContext.get().getUserId();
		SimpleDateFormat sdf = new SimpleDateFormat(YYY_MM_DD_HH_MM_SS);     
		String time = sdf.format(new Date(System.currentTimeMillis()));
		String debugInfo = "the ending of click APP debug info is: " +
				"---userID:" + userId + TIME + time + "---appID:" + appID +
				"---appName:"+ appName + "---appPageID:" + appPageID;
		logger.info(debugInfo);
	}	

	/**
	 * 对外路径去掉首位的/, 不能以/开头
	 * @param url
	 * @return
	 */
	private static String getAppImgUrl(String url) {
		if(StringUtils.isEmpty(url)) {
			return "icons/pc/entrance/default_48_48.png";
		}
		if(url.startsWith("/") && url.length() > 1){
			url = url.substring(1);
		}
		return url;
	}
	
	//打开的是品牌升级的应用时，不隐藏首页页签
	private static void setBrandUpApp(IFormView view)
	{
		if(view != null)
		{
			// Reads the "appNumber" custom param of the calling view. If that app is in the
			// brand-upgrade list, "isHideHomeTab" is set to false on the view.
			String appNumber = (String)view.getFormShowParameter().getCustomParam("appNumber");
			if(StringUtils.isNotEmpty(appNumber))
			{
				if(BrandUpEnum.getAppNumbers(appNumber) != null)
				{
					view.getFormShowParameter().setCustomParam("isHideHomeTab", false);
				}
			}
		}
	}
	
	/**
	 * 打开菜单页面
	 * @param appID 应用id
	 * @param menuid 菜单id
	 * @param map 相关参数
	 */
	private static void openMenuPage(String appID, String menuid, Map<String,Object> map)
	{
		if(Objects.isNull(map)){
			return;
		}

		IFormView view = (IFormView) map.get("view");
		
		IFormView mainPageView = getMainPageView(view);
		if(mainPageView == null)
		{
			logger.info("OpenPageUtils----openMenuPage----mainPageView or mainPageID is null [138]");
			return;
		}
		if ( appID != null && map.get("view") != null)
		{	
			String parameterType = "";
			Object objParamType = map.get(PARAMETERTYPE);
			
			// A missing parameter type is treated as "FormShowParameter", which makes
			// showFormParameter take its non-list branch.
			if(objParamType == null)
				parameterType = "FormShowParameter";
			else
				parameterType = objParamType.toString();
			
			@SuppressWarnings("unchecked")
			Map<String,Object> parameter = new HashMap<String, Object>();
			Object parameterStr = map.get(PARAMETER);
			if(StringUtils.isNotBlank(parameterStr))
				parameter = SerializationUtils.fromJsonString(parameterStr.toString(), Map.class);

			/**检查父页面是否存在*/
			String appPageID = appID + mainPageView.getPageId();
			// Without the parent app page, the menu page has nowhere to go. The else branch then
			// either reports a timeout or pushes the view's pending actions to the client.
			IFormView appPageView = mainPageView.getViewNoPlugin(appPageID);//检查父页面是否存在
			if(appPageView != null)												
			{	
				// Using the live current view, when it is the app page, keeps the plugins that are
				// later read for the close callback.
				if(appPageView.getPageId().equalsIgnoreCase(view.getPageId()))
					appPageView = view;
				
				String filterSchemeId = null;
				if(parameter != null)
					filterSchemeId = (String) parameter.get(FILTER_SCHEME_ID);
				String markId = null;
				if(StringUtils.isNotEmpty(filterSchemeId))
				{
					markId = menuid + SPLIT_STR + filterSchemeId;
				}else
				{	
					markId = menuid;
				}
				// Menu page id = mark + main page id, e.g. "m1@s9" + "root1" gives "m1@s9root1".
				// It matches the lookup in openApp, so openApp can find the page again.
				String menuPageID = markId + mainPageView.getPageId();
				
				boolean existView = mainPageView.existView(menuPageID);
				// When that id is already taken, this path opens a second page rather than reusing
				// it: "_" and 16 random digits are added, e.g. "m1root1_" followed by 16 digits.
				if (existView) {
					menuPageID += "_" + kd.bos.login.utils.StringUtils.randomNumber(16);
				}

				AppMenuInfo appMenuInfo = AppMetadataCache.getAppMenuInfo(appID, menuid);

				//如果是链接类型菜单，则需要特殊处理
				if(Objects.nonNull(appMenuInfo) && "link".equals(appMenuInfo.getMenuType())){
					logger.info("OpenPageUtils----openMenuPage---- menu type is link");
					openUrlWhenTypeIsUrl(appMenuInfo, view);
					return;
				}

				if(map.get(FORMNUMBER) == null)
				{
					logger.info("OpenPageUtils----openMenuPage----form number is null [144]");
					return;
				}
				String formNumber = map.get(FORMNUMBER).toString();
				// showFormParameter sets the custom params to the menu's parsed parameter map. A
				// non-null "customparameters" map then replaces them completely rather than
				// merging.
				FormShowParameter fsp = showFormParameter(formNumber, parameterType, parameter, map);
				fsp.setHasRight(true);
				fsp.setAppId(appID);
				Map<String, Object> params = (Map<String, Object>)map.get(CUSTOMPARAMETERS);
				if(params != null)
					fsp.setCustomParams(params);

				Map<String, Object> customMap = fsp.getCustomParams();
				if(customMap == null)
				{
					customMap = new HashMap<>();
				}

				//AI语音请求打开时全屏显示
				Boolean isAIVoiceRequest = (Boolean) customMap.get("isAIVoiceRequest");
				if(isAIVoiceRequest != null && isAIVoiceRequest){
					Map<String, String> openStyleCustParam = fsp.getOpenStyle().getCustParam() != null ? fsp.getOpenStyle().getCustParam() : new HashMap<>();
					openStyleCustParam.put("isFullScreen", "true");
					fsp.getOpenStyle().setCustParam(openStyleCustParam);
				}

				//菜单配置为模态打开时以弹窗显示
				if(appMenuInfo != null && "Modal".equals(appMenuInfo.getOpenType())){
					fsp.getOpenStyle().setShowType(ShowType.Modal);
				}

				customMap.put(APPID, appID);
				fsp.setCustomParams(customMap);
				fsp.setPageId(menuPageID);
				
				//关闭菜单页面时回调应用页面的插件
				FormViewPluginProxy ccp = (FormViewPluginProxy)appPageView.getService(FormViewPluginProxy.class);
				List<IFormPlugin> pluginList = ccp.getPlugIns();
				if(pluginList != null && pluginList.size() > 0)
				{
					CloseCallBack cb = new CloseCallBack(pluginList.get(0), "close_menupage");
					fsp.setCloseCallBack(cb);
				}
				
				if(view.getPageId().equals(appPageView.getPageId()))
				{
					view.showForm(fsp);
				}
				else
				{
					appPageView.showForm(fsp);
					view.sendFormAction(appPageView);
				}
				
				// 菜单使用收集
				traceMenu(appID, menuid, formNumber);
				
				//一些调试信息
				String userId = RequestContext.get().getUserId();
				SimpleDateFormat sdf = new SimpleDateFormat(YYY_MM_DD_HH_MM_SS);     
				String time = sdf.format(new Date(System.currentTimeMillis()));
				String debugInfo = "the ending of click MENU debug info is: " +
						"---userID:" + userId + TIME + time + "---menuID:" + menuid
						+ "---menuPageID:" + menuPageID;
				logger.info(debugInfo);
				
				//统计模块 点击表单计数
				JSONObject menuInfo = new JSONObject();
				menuInfo.put("type", "menu");
				menuInfo.put("id", menuid);
				menuInfo.put("name", map.get("menuname"));
				menuInfo.put(APPID, appID);
				menuInfo.put(APPNAME, appPageView.getFormShowParameter().getCaption());
				CollectAppAndMenuUtil menuThread = new CollectAppAndMenuUtil(RequestContext.get(), menuInfo);
				ThreadPools.executeOnceIncludeRequestContext("manageMenuInfo", menuThread);

			}
			else
			{
				showPageTips(view);
			}
			
		}
		else
		{
			logger.info("OpenPageUtils----openMenuPage----appID or parameter in map is error [143]");
		}
	}

	/**
	 * With no pending actions on the view there is nothing to show, so a session-timeout tip is
	 * shown. Otherwise the pending actions are sent to the client under the view's page id through
	 * "sendDynamicFormAction".
	 */
	private static void showPageTips(IFormView view) {
		List<Object> acts = view.getActionResult();
		if (acts == null || acts.isEmpty()) 
		{
			view.showTipNotification(ResManager.loadKDString("系统已超时，请重新刷新登录。", "OpenPageUtils_9", BOS_PORTAL_PLUGIN, new Object[0]));
		} 
		else 
		{			
			Map<String, Object> arg = new HashMap<String, Object>(2);
			arg.put("pageId", view.getPageId());
			arg.put("actions", acts);
			IClientViewProxy clientViewProxy = (IClientViewProxy) view.getService(IClientViewProxy.class);
            clientViewProxy.addAction("sendDynamicFormAction", arg);
		}
	}
	
	/**
	 * 菜单使用收集
	 * @param appID
	 * @param menuid
	 */
	private static void traceMenu(String appID, String menuid,String formNumber) {
		// The app is looked up again inside the task, and the trace service is fetched as a named
		// bean. Any exception, including a missing app, is logged at info level and dropped.
		pool.execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					AppInfo app = AppMetadataCache.getAppInfo(appID);
					MenuTraceService menuTraceService = (MenuTraceService)BeanUtils.getBean("kd.bos.ais.core.sync.AisMenuTraceServiceImpl");
					menuTraceService.traceMenu(app.getCloudId(), appID, formNumber, menuid, true, null,null);
				} catch (Exception e) {
					logger.info(e.getMessage());
				}
			}
		}, RequestContext.get());
	};
	
	/**
	 * 激活page页面
	 * @param pageID 当前页面id
	 * @param view 当前视图
	 * @param map 相关参数
	 */
	private static void activatePage(String pageID, IFormView view, Map<String,Object> map)
	{	
		//yzj应用激活时需要重新获取视图并刷新
		List<String> yzjAppList = Arrays.asList(YZJ_APPS);
		Object yzjAppIdObj = map.get("yzjAppId");
		String zyjAppId = "";
		if (!ObjectUtils.isEmpty(yzjAppIdObj)) {
			zyjAppId = (String) yzjAppIdObj;
		}

		// Used only in the log line: the text before the first "root", e.g. "m1root7" gives "m1".
		String menuId = pageID.split("root")[0];
		// The plugin-less view is enough for a plain activation. Workflow-task pages and the
		// listed apps are fetched with plugins instead, because they are refreshed with updateView
		// further down.
		IFormView childView = view.getViewNoPlugin(pageID);
		
		if(childView != null && WFTASK.equals(childView.getFormShowParameter().getAppId()))
			childView = view.getView(pageID);
		
		if (yzjAppList.contains(zyjAppId)) {
			childView = view.getView(pageID);
		}
		
		if(childView != null)
		{
			if(!view.getPageId().equalsIgnoreCase(childView.getPageId()))
			{
				/**重新把需要的参数赋值进去*/
				Map<String, Object> customparameters = (HashMap<String, Object>)map.get(CUSTOMPARAMETERS);
				childView.getFormShowParameter().getCustomParams().remove(MESSAGE_ID);
				childView.getFormShowParameter().getCustomParams().remove(TAB_TYPE);
				childView.getFormShowParameter().getCustomParams().remove(OPEN_PAGE);
				childView.getFormShowParameter().getCustomParams().remove(BILL_FORM_ID);
				if (customparameters != null) {
					if(customparameters.get(MESSAGE_ID)!=null)
						childView.getFormShowParameter().setCustomParam(MESSAGE_ID,customparameters.get(MESSAGE_ID));
					if(customparameters.get(TAB_TYPE)!=null)
						childView.getFormShowParameter().setCustomParam(TAB_TYPE,customparameters.get(TAB_TYPE));
					if(customparameters.get(OPEN_PAGE)!=null)
						childView.getFormShowParameter().setCustomParam(OPEN_PAGE,customparameters.get(OPEN_PAGE));
					if(customparameters.get(BILL_FORM_ID)!=null)
						childView.getFormShowParameter().setCustomParam(BILL_FORM_ID,customparameters.get(BILL_FORM_ID));
				}
				// The page is marked as authorised again, because the re-activation does not run a
				// permission check.
				childView.getFormShowParameter().setHasRight(true);
				
				childView.activate();
				//新版工作台，点击表单项时，自动切换tab页
				newPortalSelectAppTab(childView);
				if(WFTASK.equals(childView.getFormShowParameter().getAppId()))
				{
					childView.updateView();
				}
				if (yzjAppList.contains(zyjAppId)) {
					childView.updateView();
				}
				// The activation and any refresh are queued on the child view, and sendFormAction
				// forwards them through the calling view.
				view.sendFormAction(childView);
				
				//一些调试信息
				String userId = RequestContext.get().getUserId();
				SimpleDateFormat sdf = new SimpleDateFormat(YYY_MM_DD_HH_MM_SS);     
				String time = sdf.format(new Date(System.currentTimeMillis()));
				String debugInfo = "the ending of click APP debug info is: " +
						"---userID:" + userId + TIME + time + "---menuId Or appId:" + menuId
						+ "---PageID" + pageID;
				logger.info(debugInfo);	
			}		
		}
		else
		{
			// A missing page is taken to mean the session has lost it, so a timeout tip is shown.
			logger.debug("the pageView of need activate is null, the pageID is: " + pageID);
			view.showTipNotification(ResManager.loadKDString("系统已超时，请重新刷新登录。", "OpenPageUtils_10", BOS_PORTAL_PLUGIN, new Object[0]));
		}
	}
	
	/**
	 * 新版工作台，选择所属应用tab页
	 * @param formView
	 */
	private static void newPortalSelectAppTab(IFormView formView){
		//新版工作台
		boolean isNewPortal = ParameterService.isSupportNewPortal();
		if(!isNewPortal){
			return;
		}
		//待办处理除外
		if(!WFTASK.equals(formView.getFormShowParameter().getAppId())){
			Tab tab = (Tab)formView.getControl("_submaintab_");
			if(tab != null){
				tab.activeTab("appmiantab");
			}
		}
	}
	
	/**
	 * Builds the show parameter from the menu's parsed JSON map, fills its fields from the same
	 * map by reflection, and then picks how it opens. The same map object is changed here and
	 * becomes the custom params.
	 */
	private static FormShowParameter showFormParameter(String formNumber, String parameterType, Map<String,Object> parameter, Map<String,Object> map)
	{		
		FormShowParameter sp;
		
		// List menus are tagged with type "list". When no billFormId is given and the form's
		// entity is a bill entity, the menu's form is used as the form for opening bills from the
		// list.
		if(parameterType.equalsIgnoreCase("ListShowParameter") && Objects.nonNull(parameter)){		
			parameter.put("type", "list");
			String billFormId = (String) parameter.get(BILL_FORM_ID);
			// 指定的打开单据表单，未传入
			if (billFormId == null) {
				String entityId = FormMetadataCache.getFormConfig(formNumber).getEntityTypeId();
				if (!"empty".equalsIgnoreCase(entityId)) {
					MainEntityType dt = EntityMetadataCache.getDataEntityType(entityId);
					if (dt instanceof BillEntityType) {
						parameter.put(BILL_FORM_ID, formNumber);
					}
				}
			}
			sp = FormShowParameter.createFormShowParameter(parameter);
		}
		else {

			//参数未设置formId时，使用菜单的表单编号
			if(Objects.nonNull(parameter) && Objects.isNull(parameter.get("formId"))){
				parameter.put("formId", formNumber);
			}

			sp = FormShowParameter.createFormShowParameter(parameter);
		}

		setParameterValue(sp, parameter);
		if(Objects.isNull(parameter)){
			return sp;
		}
		
		// "isModal" "1" opens a modal without a title, and "0" opens a tab in "_submaintab_". Any
		// other value falls back to the map's "openType", where only "Modal" gives a modal and
		// everything else gives a tab.
		String isModal = (String) parameter.get("isModal");
		if("1".equals(isModal))
		{
			sp.getOpenStyle().setShowType(ShowType.Modal);
			sp.setShowTitle(false);
		}
		else if("0".equals(isModal))
		{
			sp.getOpenStyle().setShowType(ShowType.NewTabPage);
			sp.getOpenStyle().setTargetKey("_submaintab_");
		}	
		else{
			Object openType = null;
			if (map != null) {
				openType = map.get("openType");
			}
			String openTypeStr = null;
			if (openType != null) {
				openTypeStr = openType.toString();
			}
			if("Modal".equals(openTypeStr)) {
				sp.getOpenStyle().setShowType(ShowType.Modal);
			} else {
				sp.getOpenStyle().setShowType(ShowType.NewTabPage);
				sp.getOpenStyle().setTargetKey("_submaintab_");
			}
		}
		
		sp.setCustomParams(parameter);
		
		return sp;
	}

	



	/**给字段赋值
	 * @param showParameter
	 * @param params
	 */
	private static void setParameterValue(FormShowParameter showParameter, Map<String,Object> params) {
		if(params != null)
		{
			Class<?> clazz = showParameter.getClass();
			try {
				exeClass(showParameter,params,clazz);
			} catch (Exception e) {
				logger.error(e);
			}
		}
	}

	/**
	 * Walks from the runtime class up to Object. Each non-final field whose name matches a map key
	 * (ignoring case) gets that value converted by the field's type name. The first matching key
	 * wins, and fields with no matching key keep their values.
	 */
	private static void exeClass(FormShowParameter showParameter,Map<String,Object> params, Class<?> clazz)
			throws IllegalArgumentException, IllegalAccessException, IOException {
		if(clazz==Object.class)
		{
			return;
		}
		Field[] fields = clazz.getDeclaredFields(); 
		for (Field field : fields) {
			//final修饰的字段跳过
			if(Modifier.isFinal(field.getModifiers())){
				continue;
			}
			field.setAccessible(true);
			String paramName = field.getName();
			String type = field.getGenericType().getTypeName();
			for (Map.Entry<String, Object> entry : params.entrySet()) {			
				String pName = entry.getKey();
				// "status" must be a numeric string. It is mapped through
				// OperationStatus.forValue, e.g. "1" gives OperationStatus.forValue(1).
				if (pName.equalsIgnoreCase("status") && paramName.equalsIgnoreCase(pName))
				{
					int paramValue = Integer.parseInt( ((String)entry.getValue()));
					field.set(showParameter, OperationStatus.forValue(paramValue));
					break;
				}
				
				//过滤条件序列化转换成过滤条件对象
				if (pName.equalsIgnoreCase("listFilterParameter") && paramName.equalsIgnoreCase(pName))
				{
					String paramValue = (String) params.get(pName);
					ListFilterParameter filterParameter = new ListFilterParameter();
					filterParameter.setQFilter(paramValue);
					field.set(showParameter, filterParameter);
					break;
				}
				if(paramName.equalsIgnoreCase(pName))
				{	
					String paramValue = "";
					
					// A nested map is read as a multilingual string and reduced to its
					// current-locale value. Values that are neither a map nor a String become "",
					// and "" makes the numeric conversions below throw.
					if(params.get(pName) instanceof LinkedHashMap)
					{
						@SuppressWarnings("unchecked")
						LinkedHashMap<String,Object> paramLinkedHashMap = (LinkedHashMap<String, Object>) params.get(pName);
						LocaleString captionName = LocaleString.fromMap(paramLinkedHashMap);
						String captionLocalName = captionName.getLocaleValue();
						paramValue = captionLocalName;
					}
					else if(params.get(pName) instanceof String)
					{
						paramValue = (String) params.get(pName);
					}
					
					// The match is on the end of the generic type name, e.g. "java.lang.String"
					// ends with "String". A field whose type fits none of the listed types is left
					// unset, but it still ends the key search.
					if(type.endsWith("Object"))
					{
						field.set(showParameter, paramValue);
					}
					else if(type.endsWith("String"))
					{
						field.set(showParameter, paramValue);
					}
					else if(type.endsWith("int") || type.endsWith("Integer"))
					{
						field.set(showParameter, Integer.parseInt(paramValue));
					}
					else if(type.endsWith("double") || type.endsWith("Double"))
					{
						field.set(showParameter, Double.parseDouble(paramValue));
					}
					else if(type.endsWith("boolean") || type.endsWith("Boolean"))
					{
						field.set(showParameter, Boolean.parseBoolean(paramValue));
					}
					else if(type.endsWith("float") || type.endsWith("Float"))
					{
						field.set(showParameter, Float.parseFloat(paramValue));
					}
					else if(type.endsWith("short") || type.endsWith("Short"))
					{
						field.set(showParameter, Short.parseShort(paramValue));
					}
					else if(type.endsWith("long") || type.endsWith("Long"))
					{
						field.set(showParameter, Long.parseLong(paramValue));
					}
					else if(type.endsWith("byte") || type.endsWith("Byte"))
					{
						field.set(showParameter, Byte.parseByte(paramValue));
					}
					else if(type.endsWith("Map<java.lang.String, java.lang.Object>")) {
						field.set(showParameter, SerializationUtils.fromJsonString(paramValue, Map.class));
					}
					break;
				}
				
			}
		}
		// The recursion covers fields inherited from superclasses, so base-class properties can be
		// set from the menu parameters too.
		Class<?> clazzs = clazz.getSuperclass();
		exeClass(showParameter, params, clazzs);
	}

	/**激活应用下菜单时，同时激活首页的虚拟页签和父视图中对应页面的页签
	 **/
	public static void activeTab(String pageId, IFormView formView)
	{
		Map<String, String> tabMap = new HashMap<>();
		tabMap.put("pageId", pageId);
		tabMap.put("appId", formView.getFormShowParameter().getAppId());

		String method = "activeVirtualTab";
		List<Map<String, String>> argList = new ArrayList<>();
		argList.add(tabMap);

		Map<String, Object> realMap = new HashMap<>();
		realMap.put("args", argList);
		realMap.put("methodname", method);

		realMap.put("key", "homepagetabap");

		IClientViewProxy viewProxy = ((IClientViewProxy)formView.getService(IClientViewProxy.class));
		viewProxy.addAction("InvokeControlMethod", realMap);

		//激活父视图中的页签
		IFormView parentFormView = SessionManager.getCurrent().getView(formView.getParentView().getPageId());
		method = "activeTab";
		List<String > styleList = new ArrayList<>();
		styleList.add(pageId);

		Map<String, Object> lastMap = new HashMap<>();
		lastMap.put("args", styleList);
		lastMap.put("methodname", method);

		lastMap.put("key", "_submaintab_");
		IClientViewProxy lastViewProxy = (IClientViewProxy) parentFormView.getService(IClientViewProxy.class);
		lastViewProxy.addAction("InvokeControlMethod", lastMap);

		//发送到前端执行
		formView.sendFormAction(parentFormView);
	}
	
	

	
}
