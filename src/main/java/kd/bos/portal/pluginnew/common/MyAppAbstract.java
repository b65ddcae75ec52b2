/*
 * Backs the portal's "my apps" form in two layouts chosen by isNewPortal: the new one works
 * through an AppNavigationMenu control and its listener callbacks, the old one through a
 * BizCustomList, itemClick keys and client actions. App lists travel as JSON arrays of groups,
 * where element 0 of each group is a cloud header marked with iscloud and the remaining elements
 * are app objects; the builders, sorters and filters below all depend on that layout. The page
 * cache is the shared state: it holds the current list, the permitted-app list, a pending save
 * and, in the old layout, the selection kept while the add-app dialog is open. Saving turns a list
 * into a diff XML against the runtime app set and stores it as a per-user setting or, for admins,
 * as the tenant setting under user 0, then refreshes the view. initialize must run before the menu
 * and search handlers, because they use the menu service it creates.
 */
package kd.bos.portal.pluginnew.common;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.devportal.AppElement;
import kd.bos.entity.param.AppParam;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BizCustomList;
import kd.bos.list.ListShowParameter;
import kd.bos.log.api.AppLogInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.param.ParameterOrgUtils;
import kd.bos.portal.model.AppOperationType;
import kd.bos.portal.model.AppSchemeType;
import kd.bos.portal.model.BrandUpEnum;
import kd.bos.portal.model.GoAppEnum;
import kd.bos.portal.model.PersonalSchemaInfo;
import kd.bos.portal.service.PortalMenuService;
import kd.bos.portal.util.CloudLadderSkipUtils;
import kd.bos.portal.util.FeedbackUtil;
import kd.bos.portal.util.MyCurrentAppUtil;
import kd.bos.portal.util.OpenPageUtils;
import kd.bos.portal.util.PersonalSchemaTemplateUtil;
import kd.bos.portal.util.PortalUsableFuncUtil;
import kd.bos.portal.util.YZJSpecialEditionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.log.LogServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserConfigServiceHelper;
import kd.svc.control.AppNavigationMenu;
import kd.svc.control.events.AppNavigationMenuEvent;
import kd.svc.control.events.AppNavigationMenuListener;

/**
 * 我的应用公共方法父类
 */
public abstract class MyAppAbstract extends AbstractFormPlugin implements AppNavigationMenuListener {

	public static final String GROUP = "group";

	/**
	 * Callback id matched in confirmCallBack; on Yes it deletes the current user's marked-menu row
	 * for the menu id carried in the event's custom value.
	 */
	public static final String DELETE_COMFIRM = "delete_comfirm";

	/**
	 * Page-cache key for a scheme waiting for confirmation. saveApps writes it, and the save
	 * callbacks in confirmCallBack read it and then remove it whatever the answer was.
	 */
	public static final String SAVEAPPS = "saveapps";

	public static final String BOS_PORTAL_PLUGIN = "bos-portal-plugin";

	public static final String APPNAME = "appname";

	public static final String DESCRIPTION = "description";

	/** 取消 */
	public static final String CANCEL = "Cancel";

	/**
	 * Confirm callback id that makes the confirmed scheme the tenant default and clears the user's
	 * personal scheme.
	 */
	public static final String SAVEDEFAULTSCHEMACALLBACK = "savedefaultschemacallback";

	/**
	 * Confirm callback id that stores the confirmed scheme as the current user's personal setting.
	 */
	public static final String SAVEPERSONALSCHEMACALLBACK = "savepersonalschemacallback";

	private Log logger = LogFactory.getLog(MyAppAbstract.class);

	/**
	 * 应用个性化key
	 */
	private final String USERCONFIGKEY = "appPersonalList";

	/**
	 * 租户默认key
	 */
	private final String TENANTCONFIGKEY = "tenantPersonalList";

	private static final String QING_MENU_ID = "qingMenuId";

	private static final String QING_MENU_NAME = "qingMenuName";

	/**
	 * Created in initialize from this form's page cache. getMenuData, menuClick, openMenu and
	 * getSearchResult call it, so it must not be used before initialize has run.
	 */
	private PortalMenuService menuService;

	/**
	 * Cloud id compared with the cloud of the app being opened; apps under this cloud first go
	 * through YZJSpecialEditionUtils.isMissYzjParams, and a non-blank result blocks opening with a
	 * confirm.
	 */
	private static final String CLOUD_ID_ICC = "0B+E5YAC2OJF";

	// 我的应用页面缓存key
	private static final String PAGECACHE_MYAPP = "pagecache_myapp";

	// 我的应用有权限应用页面缓存key
	public static final String PAGECACHE_MYHASPERAPP = "pagecache_myhasperapp";

	/**
	 * App id that gotoApp sends to cloudLadderSkip instead of opening a page.
	 */
	private static final String CLOUD_LADDER = "ladder";
	/**
	 * This cloud id together with APP_INFO_ID_DMO selects the app whose server address parameter
	 * (PARAM_KEY_DMO under APP_ID_DMO) must be set before it opens.
	 */
	private static final String CLOUD_ID_DATA = "18Y35CVM2EDB";
	private static final String APP_ID_DMO = "198I/T67QJ+P";
	private static final String APP_INFO_ID_DMO = "dmo";
	private static final String PARAM_KEY_DMO = "dmoserver";
	/**
	 * Business app under which both confirm callbacks btn_config_add and btn_goto_cts open their
	 * parameter menus.
	 */
	private static final String BIZ_APP_ID_CTS = "18XR3MJ0W0ET";
	/**
	 * Menu opened when the user answers Yes to the missing-address confirm raised in gotoApp.
	 */
	private static final String MENU_ITEM_ID_PARAMETER_CONSOLE = "0866+=N09CUU";

	/**
	 * 是否是新门户
	 */
	public abstract boolean isNewPortal();

	/**
	 * Builds the menu service before any listener event arrives; the navigation-menu handlers
	 * would hit a null service if this were skipped.
	 */
	@Override
	public void initialize() {
		this.menuService = new PortalMenuService(getPageCache());
	}

	@Override
	public void registerListener(EventObject e) {
		// Only one control exists per layout, so the listener is registered on the navigation menu
		// or on the custom list, never both.
		if (isNewPortal()) {
			AppNavigationMenu  appnavigationmenuap = (AppNavigationMenu)this.getControl("appnavigationmenuap");
			appnavigationmenuap.addAppNavigationMenuListener(this);
		}  else {
			BizCustomList appStoreList = this.getView().getControl("bizcustomlistap");
			appStoreList.addCustomListListener(this);
		}
	}


	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// Only the new layout fills its panels here. refreshMyAppPanel runs first because its call
		// to getMyApps caches the permitted apps that refreshMyCurentUserApp reads afterwards.
		if (isNewPortal()) {
			AppNavigationMenu  appnavigationmenuap = (AppNavigationMenu)this.getControl("appnavigationmenuap");
			//我的应用
			refreshMyAppPanel(appnavigationmenuap);
			//最近使用
			refreshMyCurentUserApp(appnavigationmenuap);
		}
	}



	/**
	 * Names can arrive as serialized LocaleString JSON or as plain text. Parsing is attempted, and
	 * on failure the raw input is returned and the input is logged at info level. Example: the
	 * JSON form of a LocaleString yields its value for the current locale, while plain "Finance"
	 * fails to parse and comes back unchanged. Empty input gives null.
	 */
	private String getLocalValue(String name) {
		if (StringUtils.isEmpty(name)) {
			return null;
		}
		String localName = name;
		try {

			LocaleString localeString = (LocaleString)SerializationUtils.fromJsonString(name, LocaleString.class);
			localName = localeString.getLocaleValue();
		} catch (Exception e) {
			logger.info("MyAppAbstract--getLocalValue, params:" + name);
		}
		return localName;
	}

	/**
	 * 自定义事件，侧滑面板显示后刷新数据
	 * 
	 * @param e
	 */
	@Override
	public void customEvent(CustomEventArgs e) {
		// Runs each time the slide panel is shown, so the panels are rebuilt from the current
		// page-cache state rather than only from what was loaded when the form was created.
		if(isNewPortal()) {
			AppNavigationMenu  appnavigationmenuap = (AppNavigationMenu)this.getControl("appnavigationmenuap");
			if("afterShowSlideBill".equals(e.getKey())) {
				//我的应用
				refreshMyAppPanel(appnavigationmenuap);
				refreshMyCurentUserApp(appnavigationmenuap);
			}
		}
	}


	/**
	 * Opens the clicked app in the current portal window. Once appId is non-empty, the slide is
	 * closed and the app id is recorded in the recent-apps cache even if gotoApp stops early on
	 * one of its checks.
	 */
	public void appItemClick(AppNavigationMenuEvent evt) {
		Map<String, Object> arg = evt.getArgs();
		if (arg != null && arg.size() > 0) {
			Object appIdObj = arg.get("appId");
			Object appNameObj = arg.get("appName");
			String appName = appNameObj == null?null:appNameObj.toString();
			String appId = appIdObj == null?null:appIdObj.toString();
			if (StringUtils.isEmpty(appId)) {
				return;
			}
			// A null appName lets gotoApp take the localized name from the app metadata.
			gotoApp(GoAppEnum.NewPortalOpen, appId, appName);
			closeSlide();
			MyCurrentAppUtil.putMyCurrentAppCache(appId);
		}
	}


	/**
	 * Dispatches on the "type" argument; an absent type becomes "" and falls through to the
	 * default case, which does nothing.
	 */
	public void menuClick(AppNavigationMenuEvent evt) {
		Map<String, Object> arg = evt.getArgs();
		if (arg == null || arg.size() == 0) {
			return;
		}
		String type = arg.get("type") == null?"":arg.get("type").toString();
		switch (type) {
		case "openApp":
			String appId = arg.get("appId") == null?null:arg.get("appId").toString();
			gotoApp(GoAppEnum.NewPortalNewWindowOpen, appId, null);
			break;
		case "addApp":
			// The argument map is converted to a JSONObject by serializing and reparsing it. In
			// the new layout addApp takes the current list from the page cache, so only cloudId is
			// read from these arguments.
			addApp(JSONObject.parseObject(JSON.toJSONString(arg)));
			break;
		case "cancelFavorite":
			String menuId = arg.get("menuId") == null?null:arg.get("menuId").toString();
			// Removes the favorite mark of the current user only, through the menu service.
			Long userId = RequestContext.get().getCurrUserId();
			menuService.deleteMarkMenu(userId, menuId);
			break;
		default:
			break;
		}
	}

	/**
	 * 点击事件
	 */
	@Override
	public void itemClick(ItemClickEvent evt) {
		// The operation key chooses the action; for actions that need data, the item key carries
		// it as JSON text.
		String key = evt.getOperationKey();

		// When present, the item key must parse to a JSON object, because the result is cast to
		// JSONObject.
		JSONObject arg = evt.getItemKey() == null ? null : (JSONObject)JSON.parse(evt.getItemKey());

		switch (key) {
		case "app_store_list":
			appStoreList(AppSchemeType.USERSCHEME);
			break;
		case "app_factory_list":
			appStoreList(AppSchemeType.DEFAULTSCHEME);
			break;
		case "isadminuser":
			isAdminUser();
			break;
		case "appright":
			getAppRightPart();
			break;
		case "feedback":
			feedback();
			break;
		case "addapp":
			if (arg != null) {
				addApp(arg);
			}
			break;
		case "resetapp":
			resetApps();
			break;
		case "saveapps":
			if (arg != null) {
				saveApps(arg);
			}
			break;
		case "restorefactory":
			// Both restore actions only reload the list under the given scheme and write an
			// operation log; no stored setting is changed here.
			appStoreList(AppSchemeType.FACTORYSCHEME);
			addOperationLog(AppOperationType.RESETFACTORYSCHEME);
			break;
		case "restoredefault":
			appStoreList(AppSchemeType.DEFAULTSCHEME);
			addOperationLog(AppOperationType.RESETDEFAULTSCHEME);
			break;
		case "gotoapp":
		case "gotocommendapp":
			if (arg != null) {
				// Prefers the number sent by the client and falls back to resolving it from the
				// app id.
				String appNum = getAppNumFromArg(arg);
				String appName = arg.getString("appname");
				gotoApp(GoAppEnum.OldPortalOpen, appNum, appName);
			}
			break;
		case "gotoappshop":
			this.getView().showMessage(ResManager.loadKDString("应用商城还在建设中，敬请期待！", "MyAppPlugin_0",
					BOS_PORTAL_PLUGIN, new Object[0]), "", MessageTypes.ComingSoon);
			break;
		case "editappinfo":
			editAppInfo(arg);
			break;
		case "editcloudinfo":
			editCloudInfo(arg);
			break;
		default:
			break;
		}
	}

	/**
	 * 从前端参数中获取应用编码
	 *
	 * @param arg
	 *            前端参数
	 * @return 应用编码
	 */
	private String getAppNumFromArg(JSONObject arg) {
		// Any exception while reading or resolving the number is logged, and whatever value was
		// set so far (possibly null) is returned. gotoApp returns early on an empty value.
		String appNum = null;
		try {
			appNum = arg.getString("appnumber");
			if (StringUtils.isBlank(appNum)) {
				// 没有前端传编码时，通过应用id取编码
				String bizAppId = arg.getString("appid");
				appNum = AppMetadataCache.getAppNumberById(bizAppId);
			}
		} catch (Exception e) {
			logger.error("getAppNumFromArg error", e);
		}
		return appNum;
	}
	/**
	 * 子页面关闭回调
	 *
	 * @param evt
	 *            关闭回调事件
	 */
	public void closedCallBack(ClosedCallBackEvent evt) {
		// Handles the three dialogs this plugin opens; each is identified by the action id given
		// to its CloseCallBack, and a null return (dialog cancelled) is ignored.
		String key = evt.getActionId();
		if ("addappcallback".equals(key) && evt.getReturnData() != null) {
			// The app tree list returns the selected rows. Their primary keys, turned into
			// strings, form the complete new selection that addAppCloseCallBack compares against
			// the current list.
			ListSelectedRowCollection rt = (ListSelectedRowCollection)evt.getReturnData();
			Object[] primaryKeyValues = rt.getPrimaryKeyValues();
			List<String> bizAppIds = Arrays.stream(primaryKeyValues).map(Object::toString).collect(Collectors.toList());
			addAppCloseCallBack(bizAppIds);
		} else if ("appinfoeditclosecallback".equals(key) && evt.getReturnData() != null) {
			// The edited name and description are only forwarded to the client as
			// AFTEREDITAPPOPERATION; this method persists nothing.
			Map<String, Object> map = (Map)evt.getReturnData();
			if (map != null && map.size() > 0) {
				String bizAppid = (String)map.get("bizappid");
				OrmLocaleValue appName = (OrmLocaleValue)map.get("appname");
				OrmLocaleValue description = (OrmLocaleValue)map.get("description");
				JSONObject dataInfo = new JSONObject();
				dataInfo.put("bizappid", bizAppid);
				dataInfo.put("appname", appName);
				dataInfo.put("description", description);
				((IClientViewProxy)getView().getService(IClientViewProxy.class)).addAction("AFTEREDITAPPOPERATION", dataInfo);
			}
		} else if ("cloudinfoeditclosecallback".equals(key) && evt.getReturnData() != null) {
			// Same as the app-info branch, but for a cloud's id and name, sent as
			// AFTEREDITCLOUDOPERATION.
			Map<String, Object> map = (Map)evt.getReturnData();
			if (map != null && map.size() > 0) {
				String bizCloudId = (String)map.get("bizcloudid");
				OrmLocaleValue bizCloudName = (OrmLocaleValue)map.get("bizcloudname");
				JSONObject dataInfo = new JSONObject();
				dataInfo.put("bizcloudid", bizCloudId);
				dataInfo.put("bizcloudname", bizCloudName);
				((IClientViewProxy)getView().getService(IClientViewProxy.class)).addAction("AFTEREDITCLOUDOPERATION", dataInfo);
			}
		}
	}

	/**
	 * 确认取消关闭回调
	 */
	@Override
	public void confirmCallBack(final MessageBoxClosedEvent evt) {
		// The first two branches check the MessageBoxResult enum and return immediately. The
		// remaining branches compare the result value string with "Yes" or CANCEL, so any other
		// answer leaves them without action.
		String key = evt.getCallBackId(); // 回调标识
		final String resultKey = evt.getResultValue();// 这里是区分确认和取消的
		// Answering Yes to the missing-parameters confirm from gotoApp opens the parameter menu
		// under BIZ_APP_ID_CTS.
		if (MessageBoxResult.Yes.equals(evt.getResult()) && "btn_config_add".equals(evt.getCallBackId())) {
			OpenPageUtils.openMenu(this.getView(), "1646402983019152384", BIZ_APP_ID_CTS);
			return;
		}
		if (MessageBoxResult.Yes.equals(evt.getResult()) && "btn_goto_cts".equals(evt.getCallBackId())) {
			OpenPageUtils.openMenu(this.getView(), MENU_ITEM_ID_PARAMETER_CONSOLE, BIZ_APP_ID_CTS);
			return;
		}
		// Reset clears only the user's personal setting, so reloading the user scheme falls back
		// to the tenant or factory arrangement. Cancel reloads without changing anything.
		if (key != null && key.equals("doreset")) {
			if ("Yes".equals(resultKey)) { // 点击的确认
				// 移除用户配置，使用租户配置，
				Long userId = Long.parseLong(RequestContext.get().getUserId());
				// 清除个性化方案
				UserConfigServiceHelper.clearSetting(userId, USERCONFIGKEY);

				// 刷新应用列表界面
				appStoreList(AppSchemeType.USERSCHEME);
				this.getView().showSuccessNotification(
						ResManager.loadKDString("恢复成功！", "MyAppPlugin_1", BOS_PORTAL_PLUGIN, new Object[0]),
						new Integer(3000));
			}
			// 点击的取消
			else if (CANCEL.equals(resultKey)) {
				// 刷新应用列表界面
				appStoreList(AppSchemeType.USERSCHEME);
			}
		} else if (key != null && key.contains("gotoapp")) {
			// 跳转其他应用
			String[] appInfo = key.split("&");
			// 确认
			if ("Yes".equals(resultKey)) {
				// 打开开发者首页
				FormShowParameter fsp = new FormShowParameter();
				// Callback ids containing "gotoapp" carry app data as "id&name&mainnumber". Yes
				// opens the developer portal main form in a new window instead of the app.
				fsp.setFormId("pc_devportal_main");
				fsp.getOpenStyle().setShowType(ShowType.NewWindow);
				this.getView().showForm(fsp);
			} else if (CANCEL.equals(resultKey)) {
				// The split key must have three parts: for "id&Name&home", appInfo[0] is the app
				// id, [1] the name and [2] the main page number passed to openAppTab.
				Map<String, Object> map = new HashMap<>();
				map.put("view", this.getView());
				map.put("appname", appInfo[1]);
				map.put("appmainnumber", appInfo[2]);
				OpenPageUtils.openAppTab(appInfo[0], null, map, this.getView());
			}
		} else if (key != null && (key.equals(SAVEDEFAULTSCHEMACALLBACK) || key.equals(SAVEPERSONALSCHEMACALLBACK))) {
			// Rebuilds the same diff as setSaveApps from the scheme cached under SAVEAPPS. The
			// cache entry is removed after either answer, so a second confirm finds nothing to
			// save.
			if ("Yes".equals(resultKey)) {
				// 获取缓存中待保存的应用方案
				String apps = this.getPageCache().get(SAVEAPPS);
				PersonalSchemaTemplateUtil personalSchemaTemplateUtil = new PersonalSchemaTemplateUtil();
				PersonalSchemaInfo savePersonalSchemaInfo = personalSchemaTemplateUtil.getPersonalSchemaInfo(apps);
				// 获取实时应用
				JSONArray runtimeApps = null;

				// The runtime list is fetched with runtime=false and no scheme, so the diff is
				// measured against the unpersonalized app set.
				runtimeApps = getResultApps(false, null);
				// 实时方案
				PersonalSchemaInfo runtimePersonalSchemaInfo = personalSchemaTemplateUtil
						.getPersonalSchemaInfo(runtimeApps.toString());
				// 生成个性化方案xml
				String difXML = "";
				difXML = new PersonalSchemaTemplateUtil().buildDiffXml(savePersonalSchemaInfo,
						runtimePersonalSchemaInfo, true);
				// 保存个性化信息

				Long userId = Long.parseLong(RequestContext.get().getUserId());
				// A tenant save removes the admin's own personal scheme and writes the diff under
				// user 0, which is where isAdminUser and the tenant scheme read it.
				if (key.equals(SAVEDEFAULTSCHEMACALLBACK)) {
					// 租户删除个人方案，将个人方案设为租户方案
					UserConfigServiceHelper.clearSetting(userId, USERCONFIGKEY);
					UserConfigServiceHelper.setSetting(0L, TENANTCONFIGKEY, difXML);

				} else if (key.equals(SAVEPERSONALSCHEMACALLBACK)) {
					UserConfigServiceHelper.setSetting(userId, USERCONFIGKEY, difXML);
				}
				// 刷新应用升级界面
				appStoreList(AppSchemeType.USERSCHEME);
				this.getView().showSuccessNotification(
						ResManager.loadKDString("保存成功。", "MyAppPlugin_2", BOS_PORTAL_PLUGIN, new Object[0]),
						new Integer(3000));
			} else if (CANCEL.equals(resultKey)) {
				// 刷新应用升级界面
				appStoreList(AppSchemeType.USERSCHEME);
			}
			// 移除缓存的用户修改内容
			this.getPageCache().remove(SAVEAPPS);
		} else if (key != null && key.equals(DELETE_COMFIRM)) {
			// The custom value set when the confirm was raised holds the menu id. Both filters
			// apply together, so only the current user's mark for that menu is deleted.
			String menuValue = evt.getCustomVaule();
			if (evt.getResult().equals(MessageBoxResult.Yes)) {
				Long userId = RequestContext.get().getCurrUserId();
				QFilter userFilter = new QFilter("user", "=", userId);
				QFilter menuFilter = new QFilter("menu", "=", menuValue);
				DeleteServiceHelper.delete("portal_usermarkedmenu", new QFilter[] { userFilter, menuFilter });
			}
		}
	}

	/**
	 * 应用升级刷新数据处理
	 *
	 */
	private void appStoreList(AppSchemeType appSchemeType) {
		// With no permitted apps the list panel is hidden, the empty tip is shown and no list is
		// sent to the client.
		PortalUsableFuncUtil portalUtil = new PortalUsableFuncUtil(logger, this.getView());
		Map<String, String> mapHasPerApps = portalUtil.getHasPerAppIdsWithCloud();
		if (mapHasPerApps == null || mapHasPerApps.size() == 0) {
			this.getView().setVisible(Boolean.FALSE, new String[] { "flexpanelap" });
			this.getView().setVisible(Boolean.TRUE, new String[] { "emptytipflex" });
			return;
		}

		// runtime=true applies the scheme given by the caller (user, default or factory) before
		// the list is sent as APPSTORELIST.
		JSONArray apps = getResultApps(true, appSchemeType);
		IClientViewProxy clientViewProxy = (IClientViewProxy)this.getView().getService(IClientViewProxy.class);
		clientViewProxy.addAction("APPSTORELIST", apps);
	}

	/**
	 * 获取右侧区域展示的合作伙伴等内容
	 *
	 */
	private void getAppRightPart() {
		// Sends a fixed set of image paths, app ids and localized texts for the right-hand panel
		// in one RIGHTPARTINFO action; nothing is looked up.
		JSONObject dataInfo = new JSONObject();
		// 应用商城
		dataInfo.put("appShopImage", "DEV/DEVPORTAL/appStore_0_iBnOZlllPnQurTi4hD.png");
		dataInfo.put("appShopClickImage", "DEV/DEVPORTAL/app_appShopClick_0_M8pEARbesYf8R5fbil.png");

		// 合作伙伴
		dataInfo.put("shareImage", "DEV/DEVPORTAL/shareService_0_KuLtcNsNlJ3soso0SE.png");
		dataInfo.put("shareImageForAppId", "83bfebc8000020ac");

		// 打造社交化共享平台模式
		dataInfo.put("shareText",
				ResManager.loadKDString("打造社交化共享平台模式", "MyAppPlugin_3", BOS_PORTAL_PLUGIN, new Object[0]));

		// 财务机器人
		dataInfo.put("robatAppImage", "DEV/DEVPORTAL/finRobot_0_P3nxR3lSim3JcCg6z6.png");
		dataInfo.put("finImageFormAppId", "3815fd11000209ac");
		dataInfo.put("finText", ResManager.loadKDString("语言    智能    财务云", "MyAppPlugin_4", BOS_PORTAL_PLUGIN,
				new Object[0]));

		IClientViewProxy clientViewProxy = (IClientViewProxy)this.getView().getService(IClientViewProxy.class);
		clientViewProxy.addAction("RIGHTPARTINFO", dataInfo);
	}

	/**
	 * 获取按方案过滤后的所有应用
	 * 
	 * @param runtime
	 *            是否是运行态
	 * @return
	 */
	private JSONArray getResultApps(boolean runtime, AppSchemeType appSchemeType) {
		// Starts from every app in the system and narrows it by scheme and permission.
		PortalUsableFuncUtil portalUtil = new PortalUsableFuncUtil(logger, this.getView());
		JSONArray allApps = portalUtil.getAllAppsInSystem();
		try {
			// If filtering throws, only the message is logged and the unfiltered system list is
			// returned, so callers still receive data.
			allApps = portalUtil.getAppsFilters(runtime, appSchemeType, allApps);
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return allApps;
	}

	/**
	 * 意见反馈
	 */
	private void feedback() {
		FeedbackUtil.openFeedback(this.getView());
	}

	/**
	 * 新增应用(云、应用下拉框)
	 *
	 */
	private void addApp(JSONObject arg) {
		// The current selection comes from the page cache in the new layout and from the client
		// argument in the old one. A missing or blank list stops here with a tip and no dialog
		// opens.
		String apps = null;
		String cloudId = (String)arg.get("cloudId");
		if(isNewPortal()) {
			apps = this.getView().getPageCache().get(PAGECACHE_MYAPP);
		} else {
			apps = arg.getString("apps");
		}
		if (apps == null || apps.trim().isEmpty()) {
			this.getView().showTipNotification(
					ResManager.loadKDString("新增应用，传递参数失败，请稍后再试...", "MyAppPlugin_7", BOS_PORTAL_PLUGIN, new Object[0]),
					new Integer(3000));
			return;
		}
		// The old layout keeps the list under "apps" so addAppCloseCallBack can rebuild the
		// selection after the dialog closes; the callback removes it again.
		if (!isNewPortal()) {
			this.getPageCache().put("apps", apps);
		}
		// 创建应用树形列表面板，并设置回调
		ListShowParameter listShowParameter = ShowFormHelper.createShowListForm("bos_devportal_app_layout", false);
		listShowParameter
				.setCaption(ResManager.loadKDString("管理应用", "MyAppPlugin_8", BOS_PORTAL_PLUGIN, new Object[0]));
		listShowParameter.setFormId("bos_devp_apptreelistf7");
		listShowParameter.setCustomParam("onlyvisible", Boolean.TRUE);
		if (kd.bos.util.StringUtils.isNotEmpty(cloudId)) {
			listShowParameter.setCustomParam("focusCloudId", cloudId);
		}
		// 应用过滤条件
		List<QFilter> filters = listShowParameter.getListFilterParameter().getQFilters();
		// 获取已选的数据
		List<String> selectAppIds = this.getSelectAppIds(apps);
		PortalUsableFuncUtil portalUtil = new PortalUsableFuncUtil(logger, this.getView());
		Set<String> myApp = portalUtil.getUserHasPerAppIds();
		// When the user has permitted apps, both the preselection and the listed rows are limited
		// to them. Example: selected [A,B,C] with permitted {A,C,D} preselects [A,C] and lists
		// only A, C and D. With no permitted apps neither limit is applied.
		if (myApp != null && myApp.size() > 0) {
			selectAppIds.retainAll(myApp);
			filters.add(new QFilter("id", "in", myApp));
		}
		listShowParameter.setSelectedRows(selectAppIds.toArray());
		listShowParameter.setCloseCallBack(new CloseCallBack(this, "addappcallback"));
		listShowParameter.setMultiSelect(true);
		this.getView().showForm(listShowParameter);
	}


	/**
	 * 获取所有已选中的应用id
	 * @param apps
	 * @return
	 */
	private List<String> getSelectAppIds(String apps) {
		// Collects app ids from every group in order, skipping cloud headers. Example:
		// [[{id:X,iscloud:true},{id:A}],[{id:Y,iscloud:true},{id:B}]] gives [A,B].
		JSONArray appArray = JSONObject.parseArray(apps);
		List<String> appIds = new ArrayList<>(10);
		appArray.forEach(appObj -> {
			JSONArray appObj1 = (JSONArray)appObj;
			appObj1.forEach(app -> {
				JSONObject app0 = (JSONObject)app;
				Boolean isCloud = app0.getBoolean("iscloud");
				// An object counts as an app when iscloud is missing or false.
				if (isCloud == null || !isCloud) {
					appIds.add(app0.getString("id"));
				}
			});
		});
		return appIds;
	}

	/**
	 * 新增应用回调
	 *
	 * @param appIds
	 *            应用id集合
	 */
	private void addAppCloseCallBack(List<String> appIds) {
		// Compares the previous list with the dialog result and applies the difference. Example:
		// previous [A,B] and returned [B,C] give delete [A] and add [C], so B keeps its position
		// and settings.
		String appsContent = null;// 我的应用内容
		if(isNewPortal()) {
			appsContent = this.getView().getPageCache().get(PAGECACHE_MYAPP);
		} else {
			IPageCache pageCache = this.getPageCache();
			appsContent = pageCache.get("apps");
			pageCache.remove("apps");// 移除内存中的数据
		}
		// The previous selection is recomputed from the whole stored list, so an app that was in
		// the list but not offered in the dialog is missing from the returned ids and ends up in
		// deleteAppIds.
		List<String> selectAppIds = this.getSelectAppIds(appsContent);
		JSONArray allApps = JSONArray.parseArray(appsContent);
		// 需要删除的应用id
		List<String> deleteAppIds = new ArrayList<>(selectAppIds.size());
		// 需要新增的应用id
		List<String> addAppIds = new ArrayList<>(appIds.size());
		// 需要删除的应用
		deleteAppIds.addAll(selectAppIds);
		deleteAppIds.removeAll(appIds);
		// 需要新增的应用
		addAppIds.addAll(appIds);
		addAppIds.removeAll(selectAppIds);
		// 处理要新增的应用数据
		for (String appId : addAppIds) {
			// Each added id is loaded from the app metadata. The first one without an AppElement
			// aborts everything with a tip; earlier additions were only made to the local array
			// and are dropped.
			AppMetadata appMetadata = BizAppServiceHelp.getAppMetaByID(appId);
			AppElement appElement = appMetadata.getAppElement();
			if (appElement == null) {
				this.getView().showTipNotification(
						ResManager.loadKDString("查询新加应用失败，请稍后再试...", "MyAppPlugin_9", BOS_PORTAL_PLUGIN, new Object[0]),
						new Integer(3000));
				return;
			}
			// 将应用元素组装到返回json数据中
			addNewAppToContent(appMetadata, allApps);
		}
		// 删除应用数据
		deleteAppFromContent(deleteAppIds, allApps);
		// 保存新增和修改后的应用数据
		if(this.isNewPortal()) {
			// The new layout saves right away and refreshes the panel. The old layout only sends
			// the edited list to the client and persists it later, when saveapps arrives.
			saveAppsNewPortal(allApps);
		} else {
			IClientViewProxy clientViewProxy = (IClientViewProxy)this.getView().getService(IClientViewProxy.class);
			clientViewProxy.addAction("APPSTORELIST", allApps);
		}
	}

	/**
	 * 将应用元素组装到返回json数据中
	 *
	 * @param appMetadata
	 *            应用元数据
	 * @param allApps
	 *            返回的数据
	 */
	private JSONArray addNewAppToContent(AppMetadata appMetadata, JSONArray allApps) {
		// Builds an app object from the metadata and appends it to the group whose header id
		// equals the app's cloud id. If no such group exists, the cloud record is loaded and a new
		// group [header, app] is added at the end. Returns the same array it was given.
		AppElement appElement = appMetadata.getAppElement();
		boolean newCloudIsNeed = true;
		String cloudId = appMetadata.getBizCloudID();
		// 创建json对象
		JSONObject app = new JSONObject();
		// 放入应用图片
		String appImage = appElement.getImage();
		// A null or blank image is replaced by a default icon path.
		if (appImage == null || "".equals(appImage.trim())) {
			appImage = "icons/pc/application/gongyingxietong_48_48.png";
		}
		app.put("cloudid", cloudId);
		app.put("id", appElement.getId());
		app.put("image", appImage);
		app.put("seq", appElement.getSeq());
		app.put("name", appElement.getName());
		app.put("description", appElement.getDescription());
		app.put("alluserapp", appElement.getAllUserApp());
		app.put("usertype", appElement.getUserType());
		// 将应用放入返回对象中。
		for (int i = 0; i < allApps.size(); i++) {
			JSONArray cloud_app = allApps.getJSONArray(i);
			// 比较是否是同一个云。如果是同一个云，则将应用放进去，如果不是则合并。
			if (cloud_app.getJSONObject(0).get("id").equals(cloudId)) {
				newCloudIsNeed = false;
				cloud_app.add(app);
				break;
			}
		}
		// The new header is built from the bos_devportal_bizcloud record; the cloud record must
		// exist, since its fields are read without a null check.
		if (newCloudIsNeed) {
			String fields = "id, number, name, image, backimage";
			DynamicObject cloudObject = BusinessDataServiceHelper.loadSingle(cloudId, "bos_devportal_bizcloud", fields);
			JSONArray cloud_app = new JSONArray();
			JSONObject cloud = new JSONObject();
			String image = cloudObject.getString("image");
			String bgImage = cloudObject.getString("backimage");
			if (image == null || "".equals(image.trim())) {
				image = "images/pc/cardbackground/cloud_ pingtai.png";
			}
			cloud.put("id", cloudId);
			cloud.put("iscloud", Boolean.TRUE);
			cloud.put("name", cloudObject.getLocaleString("name"));
			cloud.put("pgimage", image);
			cloud.put("bgimage", bgImage);
			cloud_app.add(cloud);
			cloud_app.add(app);
			allApps.add(cloud_app);
		}
		return allApps;
	}

	/**
	 * 删除应用数据
	 *
	 * @param removeAppIds
	 *            要删除的应用id
	 * @param allApps
	 *            返回的数据
	 */
	private void deleteAppFromContent(List<String> removeAppIds, JSONArray allApps) {
		// Removes the listed app ids from every group, and removes a group once only its header is
		// left. It stops after the group in which the count of removals reaches the size of the id
		// list; a null or empty list leaves the array untouched.
		if (CollectionUtils.isEmpty(removeAppIds)) {
			return;
		}
		int num = 0;
		Iterator<Object> cloudAppIt = allApps.iterator();
		while (cloudAppIt.hasNext()) {
			JSONArray cloud_app = (JSONArray)cloudAppIt.next();
			Iterator<Object> appIt = cloud_app.iterator();
			while (appIt.hasNext()) {
				JSONObject app = (JSONObject)appIt.next();
				String appId = app.getString("id");
				// 需要移除
				if (removeAppIds.contains(appId)) {
					appIt.remove();
					num++;
				}
			}
			// 如果已经全部删除此云下的应用，则删除此云对象
			if (cloud_app.size() == 1) {
				cloudAppIt.remove();
			}
			// 如果已经全部移除，则不再继续
			if (num == removeAppIds.size()) {
				break;
			}
		}
	}

	/**
	 * The client sends the clouds in their new order; each cloud id is mapped to its index.
	 * Example: data [{id:Y},{id:X}] gives {Y:0, X:1}, and saveSortClouds then moves each group to
	 * that position.
	 */
	public void cloudOrderChange(AppNavigationMenuEvent evt) {
		Map<String, Object> arg = evt.getArgs();
		List<Map<String, Object>> dataList = (List<Map<String, Object>>)arg.get("data");
		Map cloudMap = new HashMap();
		if (dataList != null && dataList.size() > 0) {
			for (int i = 0; i < dataList.size(); i++) {
				cloudMap.put(dataList.get(i).get("id"), i);
			}
			JSONArray myApps = getMyApps();
			saveSortClouds(myApps, cloudMap);
		}
	}

	/**
	 * 拖动应用
	 * @param evt
	 */
	public void appOrderChange(AppNavigationMenuEvent evt) {
		// Maps each dragged app id to its new position within its group. The cloud id taken from
		// the last item decides which group is reordered, so all items are expected to belong to
		// one cloud.
		Map<String, Object> arg = evt.getArgs();
		List<Map<String, Object>> dataList = (List<Map<String, Object>>)arg.get("data");
		Map appMap = new HashMap();
		String cloudId = null;
		if (dataList != null && dataList.size() > 0) {
			for (int i = 0; i < dataList.size(); i++) {
				// 应用序号从1开始，0位置为云
				appMap.put(dataList.get(i).get("appId"), i + 1);
				cloudId = String.valueOf(dataList.get(i).get("cloudId"));
			}
			JSONArray myApps = getMyApps();
			saveSortApps(myApps, appMap, cloudId);
		}
	}


	/**
	 * 云排序的序号也需要随着用户自定义的排序来
	 */
	private void saveSortClouds(JSONArray myApps, Map cloudSeqMap) {
		// Puts each cloud group at the index from the map and writes that index into the header's
		// seq. Groups whose id has no entry in the map keep their old slot.
		if (myApps == null || myApps.size() == 0) {
			return;
		}
		if (cloudSeqMap == null || cloudSeqMap.size() == 0) {
			return;
		}
		JSONArray cloudAndAppArray = myApps;
		// The clone is a shallow copy with the same length; slots are overwritten by position.
		// Example: [X-group, Y-group] with {Y:0, X:1} becomes [Y-group, X-group].
		JSONArray sortCloudArray = (JSONArray)cloudAndAppArray.clone();
		for (int i = 0; i < cloudAndAppArray.size(); i++) {
			JSONArray appArray = (JSONArray)cloudAndAppArray.get(i);
			JSONObject cloudObject = (JSONObject)appArray.get(0);
			if (cloudSeqMap != null && cloudSeqMap.size() > 0) {
				cloudObject.put("seq", cloudSeqMap.get(cloudObject.get("id")));
			}
			String id = cloudObject.getString("id");
			if (kd.bos.util.StringUtils.isEmpty(id)) {
				continue;
			}
			Object seq = cloudSeqMap.get(id);
			if (kd.bos.orm.util.StringUtils.isEmpty(seq)) {
				continue;
			}
			sortCloudArray.set(Integer.parseInt(seq.toString()), appArray);
		}
		String saveApp = sortCloudArray.toJSONString();
		// Saved as a personal scheme, and the panel is refreshed so the new cloud order is
		// redrawn.
		setSaveApps(saveApp, false, true);
	}

	/**
	 * 应用排序的序号也需要随着用户自定义的排序来
	 */
	private void saveSortApps(JSONArray myApps, Map appSeqMap, String appSortCloudId) {
		// Reorders only the group whose header id equals the given cloud id, placing each app at
		// the position from the map and writing that position into its seq. Apps missing from the
		// map keep their slot.
		if (kd.bos.util.StringUtils.isEmpty(appSortCloudId)) {
			return;
		}
		if (appSeqMap == null || appSeqMap.size() == 0) {
			return;
		}
		JSONArray cloudAndAppArray = myApps;
		JSONArray sortAppArray = null;
		int index = 0;
		for (int i = 0; i < cloudAndAppArray.size(); i++) {
			JSONArray appArray = (JSONArray)cloudAndAppArray.get(i);
			JSONObject cloudObject = (JSONObject)appArray.get(0);
		    String id = cloudObject.getString("id");
			if (kd.bos.util.StringUtils.isEmpty(id)) {
				continue;
			}
			if (!id.equals(appSortCloudId)) {
				continue;
			}
			index = i;
			// The clone keeps the header at index 0, so apps are written into positions 1 and
			// above.
			sortAppArray = ((JSONArray)appArray.clone());

			if (appSeqMap != null && appSeqMap.size() > 0) {
				for (int j = 1; j < appArray.size(); j++) {
					JSONObject appObject = (JSONObject)appArray.get(j);
					appObject.put("seq", appSeqMap.get(appObject.get("id")));
					String number = appObject.getString("id");
					if (kd.bos.util.StringUtils.isEmpty(number)) {
						continue;
					}
					if (StringUtils.isNotBlank(appSeqMap.get(number)) ) {
						// Example: group [H, A, B] with {B:1, A:2} becomes [H, B, A].
						sortAppArray.set(Integer.parseInt(appSeqMap.get(number).toString()), appObject);
					}
				}
			}
		}
		if (sortAppArray == null) {
			return;
		}
		// The sorted group replaces the original at the same index; other groups keep their order.
		cloudAndAppArray.set(index, sortAppArray);
		String saveApp = cloudAndAppArray.toJSONString();
		// No panel refresh is requested, unlike the cloud reorder.
		setSaveApps(saveApp, false, false);
	}
	/**
	 * 恢复
	 */
	private void resetApps() {
		// 恢复的话，不需要先清理缓存中的数据。
		// 弹出恢复应用，确认恢复后清空个数化配置，否则按之前的配置进行排列。
		this.getView().showConfirm(
				ResManager.loadKDString("【重置】将清空个性化信息，请确认继续执行？", "MyAppPlugin_10", BOS_PORTAL_PLUGIN,
						new Object[0]),
				MessageBoxOptions.OKCancel, new ConfirmCallBackListener("doreset"));
		// Only the confirm is raised here; the reset itself runs in confirmCallBack under
		// "doreset".
		return;
	}

	/**
	 * 保存个性化方案 <code>
		 * arg = {
	<p>
	 * "apps" : 页面应用数据
	 * <p>
	 *  "isadminsave" ：保存到租户默认方案
	 * <p>
	 *  "ischeckdefault" ：选择了修改后设置为默认方案
	 *  <p>
	 * }
	 * </code>
	 *
	 *
	 */
	private void saveApps(JSONObject arg) {
		// Old-layout save. The arg holds "apps", "ischeckdefault" and optionally "isadminsave".
		if (arg == null) {
			return;
		}
		// 将云下面应用的序号按照应用云的顺序排序
		JSONArray cloudAndAppArray = (JSONArray)arg.get("apps");
		// Runs before the list is read as text so that the cached and saved JSON carry the
		// renumbered seq values; arg.get and arg.getString refer to the same parsed array.
		sortCloudAndAppArray(cloudAndAppArray);
		String apps = arg.getString("apps");
		this.getPageCache().put(SAVEAPPS, apps); // 存入缓存

		// ischeckdefault must be present, since it is unboxed directly.
		boolean flag = (boolean)arg.get("ischeckdefault");
		boolean isAdminSave = flag;
		try {
			// If isadminsave is absent, unboxing null throws and is swallowed, so the value of
			// ischeckdefault stays in effect.
			isAdminSave = (Boolean)arg.get("isadminsave");
		} catch (Exception e) {

		}
		// No refresh flag is needed here: the old layout redraws through appStoreList inside
		// setSaveApps.
		setSaveApps(apps, isAdminSave, false);
	}

	private void saveAppsNewPortal(JSONArray jsonArray) {
		if (jsonArray == null) {
			return;
		}
		// 将云下面应用的序号按照应用云的顺序排序
		sortCloudAndAppArray(jsonArray);

		// New-layout save after a dialog edit, stored as personal and followed by a panel refresh.
		setSaveApps(jsonArray.toJSONString(), false, true);
	}

	private void sortCloudAndAppArray(JSONArray cloudAndAppArray) {
		// Numbers the list by position: each header gets its group index and each app its index
		// within the group. Example: [[X,a,b],[Y,c]] gives X.seq=0, a=1, b=2, Y.seq=1, c=1.
		for (int i = 0; i < cloudAndAppArray.size(); i++) {
			JSONArray appArray = (JSONArray)cloudAndAppArray.get(i);
			JSONObject cloudObject = (JSONObject)appArray.get(0);
			cloudObject.put("seq", i);
			// 一级菜单中的其他所有二级菜单排序操作
			for (int j = 1; j < appArray.size(); j++) {
				JSONObject appObject = (JSONObject)appArray.get(j);
				appObject.put("seq", j);
			}
		}
	}

	/***
	 * 设置保存应用方案
	 *
	 * @param apps
	 *            修改后的应用方案
	 * @param isAdminSave
	 * @param isReFresh
	 *            是否刷新“我的应用”slidebill
	 */
	private void setSaveApps(String apps, boolean isAdminSave, boolean isReFresh) {
		// 将应用方案与默认方案比较生成XML信息
		PersonalSchemaTemplateUtil personalSchemaTemplateUtil = new PersonalSchemaTemplateUtil();
		// 修改后的方案
		PersonalSchemaInfo savePersonalSchemaInfo = personalSchemaTemplateUtil.getPersonalSchemaInfo(apps);
		// 获取默认实时方案
		JSONArray runtimeApps = getResultApps(false, null);
		// 实时方案
		PersonalSchemaInfo runtimePersonalSchemaInfo = personalSchemaTemplateUtil
				.getPersonalSchemaInfo(runtimeApps.toString());
		// 生成个性化方案xml
		String difXML = "";
		// Only the differences between the edited scheme and the unpersonalized runtime list are
		// stored, as XML produced by PersonalSchemaTemplateUtil.
		difXML = new PersonalSchemaTemplateUtil().buildDiffXml(savePersonalSchemaInfo, runtimePersonalSchemaInfo, true);

		Long userId = Long.parseLong(RequestContext.get().getUserId());
		// The tenant default is written only when a tenant save was asked for and the user is an
		// admin; otherwise the diff becomes the user's personal scheme, and each path logs its own
		// operation type.
		if (isAdminSave && PermissionServiceHelper.isAdminUser(userId)) {
			UserConfigServiceHelper.setSetting(0L, TENANTCONFIGKEY, difXML);
			addOperationLog(AppOperationType.MODIFYDEFAULTSCHEME);
		} else {
			UserConfigServiceHelper.setSetting(userId, USERCONFIGKEY, difXML);
			addOperationLog(AppOperationType.MODIFYUSERSCHEME);
		}
		if (isNewPortal()) {
			// The saved list replaces the cached one, so getMyApps returns it next time without
			// recomputing permissions.
			this.getPageCache().put(PAGECACHE_MYAPP, apps);
			// 刷新“我的应用”slidebill的框架元素
			if (isReFresh) {
				AppNavigationMenu  appnavigationmenuap = (AppNavigationMenu)this.getControl("appnavigationmenuap");
				refreshMyAppPanel(appnavigationmenuap);
			}
		} else {
			// 刷新应用升级界面
			appStoreList(AppSchemeType.USERSCHEME);
			// The old layout always reloads the list under the user scheme and shows a success
			// notice.
			this.getView().showSuccessNotification(
					ResManager.loadKDString("保存成功。", "MyAppPlugin_2", BOS_PORTAL_PLUGIN, new Object[0]),
					new Integer(3000));
		}
	}

	/***
	 * 记录操作日志
	 *
	 * @param appOperationType
	 */
	private void addOperationLog(AppOperationType appOperationType) {
		// Maps the operation value 1 to 4 to a localized name. Any other value leaves the name
		// null, but the log entry is still written for the current user, org, client and IP.
		if (appOperationType == null) {
			return;
		}
		String operationName = null;
		switch (appOperationType.getValue()) {
		case 1:
			operationName = ResManager.loadKDString("修改应用个性方案", "MyAppPlugin_25", BOS_PORTAL_PLUGIN, new Object[0]);
			break;
		case 2:
			operationName = ResManager.loadKDString("修改应用默认方案", "MyAppPlugin_26", BOS_PORTAL_PLUGIN, new Object[0]);
			break;
		case 3:
			operationName = ResManager.loadKDString("恢复默认", "MyAppPlugin_28", BOS_PORTAL_PLUGIN, new Object[0]);
			break;
		case 4:
			operationName = ResManager.loadKDString("恢复显示所有应用", "MyAppPlugin_27", BOS_PORTAL_PLUGIN, new Object[0]);
			break;
		default:
			break;
		}
		AppLogInfo appLogInfo = new AppLogInfo();
		appLogInfo.setUserID(RequestContext.get().getCurrUserId());
		appLogInfo.setOrgID(RequestContext.get().getOrgId());
		appLogInfo.setOpTime(new Date());
		appLogInfo.setOpName(operationName);
		appLogInfo.setOpDescription(operationName);
		appLogInfo.setBizObjID("tenant_myapp");
		appLogInfo.setBizAppID("2deb950100005dac");
		appLogInfo.setClientType(RequestContext.get().getClient());
		appLogInfo.setClientIP(RequestContext.get().getLoginIP());
		LogServiceHelper.addLog(appLogInfo);
	}

	/**
	 * 打开应用
	 *
	 * @param goAppEnum
	 *            打开应用的枚举类型
	 * @param appId
	 *            应用标识
	 * @param appName
	 *            应用名称，为空时从应用信息中获取
	 */
	private void gotoApp(GoAppEnum goAppEnum, String appId, String appName) {
		// Runs a series of checks before opening an app: metadata lookup, missing parameters for
		// special clouds, the ladder jump, new-window handling, brand permission in the old
		// layout, and finally a URL or home-page open. Each failing check reports to the user and
		// returns.
		if (StringUtils.isEmpty(appId)) {
			return;
		}
		AppInfo app = null;
		try {
			// A KDException from the metadata lookup is logged and its message is shown as an
			// error; nothing opens.
			app = AppMetadataCache.getAppInfo(appId);
		} catch (KDException e) {
			logger.error("getAppInfo error", e);
			this.getView().showErrorNotification(e.getMessage());
			return;
		}
		if (app == null) {
			String message = String.format(
					ResManager.loadKDString("应用【%s】运行期元数据不存在，请到【开发平台】中确认该应用是否可见并已启用。", "MyAppPlugin_11",
							BOS_PORTAL_PLUGIN, new Object[0]),
					appId);
			this.getView().showErrorNotification(message);
			return;
		}
		// A non-blank message lists the missing parameters. The confirm offers to add them, and
		// confirmCallBack handles Yes under "btn_config_add".
		if (CLOUD_ID_ICC.equals(app.getCloudId())) {
			String missMsg = YZJSpecialEditionUtils.isMissYzjParams();
			if (StringUtils.isNotBlank(missMsg)) {
				ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("btn_config_add", this);
				Map<Integer, String> btnNameMaps = new HashMap<>(2);
				btnNameMaps.put(MessageBoxResult.Cancel.getValue(),
						ResManager.loadKDString("取消", "MyAppPlugin_13", BOS_PORTAL_PLUGIN, new Object[0]));
				btnNameMaps.put(MessageBoxResult.Yes.getValue(),
						ResManager.loadKDString("去添加参数", "MyAppPlugin_14", BOS_PORTAL_PLUGIN, new Object[0]));
				this.getView().showConfirm(missMsg, "", MessageBoxOptions.OKCancel, ConfirmTypes.Save, confirmCallBacks,
						btnNameMaps);
				return;
			}
		}
		// For this cloud and app pair the server address is read from the app parameters at the
		// root parameter org; if it is empty, a confirm under "btn_goto_cts" leads to the
		// parameter console.
		if (CLOUD_ID_DATA.equals(app.getCloudId())
				&& APP_INFO_ID_DMO.equals(app.getAppId())) {
			AppParam apm = new AppParam();
			apm.setAppId(APP_ID_DMO);
			apm.setViewType("15");
			apm.setOrgId(ParameterOrgUtils.getParamRootOrgId());
			apm.setActBookId(0L);
			String dmoUrl = (String)SystemParamServiceHelper.loadAppParameterFromCache(apm, PARAM_KEY_DMO);
			if (StringUtils.isEmpty(dmoUrl)) {
				ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(
						"btn_goto_cts",
						this);
				Map<Integer, String> btnNameMaps = new HashMap<>(2);
				btnNameMaps.put(
						MessageBoxResult.Cancel.getValue(), ResManager
								.loadKDString("取消",
										"MyAppPlugin_13", BOS_PORTAL_PLUGIN,
										new Object[0]));
				btnNameMaps.put(MessageBoxResult.Yes.getValue(),
						ResManager.loadKDString("去添加参数", "MyAppPlugin_14",
								BOS_PORTAL_PLUGIN,
								new Object[0]));
				String missMsg = ResManager.loadKDString(
						"请联系管理员配置数据开发平台服务器地址，配置路径为：基础服务云>>公共设置>>系统参数>>数据服务云>>数据开发平台",
						"MyAppPlugin_24",
						BOS_PORTAL_PLUGIN, new Object[] {});
				this.getView().showConfirm(missMsg, "",
						MessageBoxOptions.OKCancel,
						ConfirmTypes.Save, confirmCallBacks,
						btnNameMaps);
				return;
			}
		}
		// 跳转云梯
		if (CLOUD_LADDER.equals(app.getAppId())) {
			cloudLadderSkip();
			return;
		}

		String mainPageNumber = app.getHomeNum();
		String homeURL = app.getHomeURL();
		String appNum = app.getNumber();
		// A name passed by the caller wins; otherwise the localized name from the metadata is
		// used.
		appName = appName == null ? app.getName().getLocaleValue() : appName;
		// 新门户新窗口打开，且openType不为1时打开首页
		if (this.isNewPortal() && GoAppEnum.NewPortalNewWindowOpen.name().equals(goAppEnum.name())
				&& !"1".equals(app.getOpenType())) {
			// In the new layout a new-window open goes to the home page form with the app number,
			// unless the app's open type is "1", in which case it falls through to the normal open
			// below.
			this.getView().openUrl("?formId=home_page&appNumber=" + appNum);
			return;
		}
		// 旧门户下品牌升级应用需要校验权限
		if (!this.isNewPortal()) {
			// In the old layout, ids that BrandUpEnum maps to app numbers open by URL only if at
			// least one of those numbers is permitted. The method returns either way, so such apps
			// never reach the normal open.
			List<String> appNumbers = BrandUpEnum.getAppNumbers(appId);
			if (appNumbers != null) {
				if (this.isHasPermApps(appNumbers, appName)) {
					this.getView().openUrl("?appNumber=" + appId);
				}
				return;
			}
		}

		// Main form type "1" opens the configured home URL; a blank URL does nothing.
		if ("1".equals(app.getMainFormType())) {
			if (StringUtils.isNotBlank(homeURL)) {
				this.getView().openUrl(homeURL);
			}
		} else {
			// Without a home page the error goes to the main view when there is one, and
			// sendFormAction pushes that view's pending actions to the client so the notice
			// appears.
			if (StringUtils.isBlank(mainPageNumber)) {
				IFormView mainView = this.getView().getMainView();
				mainView = mainView == null ? this.getView() : mainView;
				mainView.showErrorNotification(
						ResManager.loadKDString("应用首页没有配置，请到【开发平台】配置后再试！", "MyAppPlugin_15", BOS_PORTAL_PLUGIN,
								new Object[0]));
				this.getView().sendFormAction(mainView);
				return;
			}
			try {
				OpenPageUtils.openApp(appNum, null, null,this.getView(), appName);
			} catch (KDException ex) {
				// A missing home form is reported with the page number; any other KDException
				// propagates to the caller.
				if (BosErrorCode.metaNotFound.equals(ex.getErrorCode())){
					String message = String.format(
							ResManager.loadKDString("应用配置的首页表单【%s】已经不存在，请到【开发平台】进行检查。", "MyAppPlugin_16",
									"bos-portal-plugin", new Object[0]),
							mainPageNumber);
					this.getView().showErrorNotification(message);
				}else {
					throw ex;
				}

			}
		}
	}

	/**
	 * 校验有权限的应用，并删除编码集合里没权限的应用编码
	 *
	 * @param appNums
	 *            应用编码集合
	 * @param appName
	 *            应用名称
	 * @return 是否有有权限的应用
	 */
	public boolean isHasPermApps(List<String> appNums, String appName) {
		// Keeps in appNums only the numbers the user is permitted to use, removing the rest from
		// the list passed in. Example: appNums [p,q] with permitted {q,r} leaves [q] and returns
		// true. No permitted numbers, or none left, shows a no-permission message and returns
		// false.
		PortalUsableFuncUtil portalUtil = new PortalUsableFuncUtil(logger, this.getView());
		Set<String> resultApps = portalUtil.getUserHasPerAppNumbers();
		if (resultApps == null || resultApps.isEmpty()) {
			this.getView().showMessage(String
					.format(ResManager.loadKDString("无%1$s的应用权限。", "OpenPageUtils_2", BOS_PORTAL_PLUGIN, new Object[0]),
							appName));
			return false;
		}

		// Removal goes through the iterator so the list can shrink while it is being scanned.
		for (Iterator<String> iterator = appNums.iterator(); iterator.hasNext();) {
			String item = iterator.next();
			boolean isExist = resultApps.stream().anyMatch(a -> a.equals(item));
			if (!isExist) {
				iterator.remove();
			}
		}
		if (CollectionUtils.isEmpty(appNums)) {
			getView().showMessage(String
					.format(ResManager.loadKDString("无%1$s的应用权限。", "OpenPageUtils_2", BOS_PORTAL_PLUGIN, new Object[0]),
							appName));
			return false;
		}
		return true;
	}

	/**
	 * 判断是否是管理员
	 *
	 */
	private void isAdminUser() {
		// Tells the client whether the user is an admin and whether there is anything to reset.
		Long userId = Long.parseLong(RequestContext.get().getUserId());
		boolean isAdminUser = PermissionServiceHelper.isAdminUser(userId);
		// 判断用户是否保存过应用方案信息（true/false）
		String personApps = UserConfigServiceHelper.getSetting(userId, USERCONFIGKEY);
		String defaultSchemaApps = UserConfigServiceHelper.getSetting(0L, TENANTCONFIGKEY);
		boolean resetflag = false;
		// The reset flag is raised by a personal scheme, or, for admins only, by an existing
		// tenant default.
		if (StringUtils.isNotBlank(personApps)) {
			resetflag = true;
		}
		if (isAdminUser && StringUtils.isNotBlank(defaultSchemaApps)) {
			resetflag = true;
		}
		IClientViewProxy clientViewProxy = (IClientViewProxy)this.getView().getService(IClientViewProxy.class);
		clientViewProxy.addAction("ISMANAGER", isAdminUser);
		clientViewProxy.addAction("APPINDIVIDUALIZATIONSTORELIST", resetflag);
	}

	/**
	 * 编辑应用基础信息
	 *
	 * @param arg
	 */
	private void editAppInfo(JSONObject arg) {
		// Opens the app info editor modally with the client's arg; the result comes back in
		// closedCallBack under "appinfoeditclosecallback".
		FormShowParameter parameter = new FormShowParameter();
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setFormId("bos_devp_runtimeinfoedit");
		parameter.setCaption(ResManager.loadKDString("编辑", "MyAppPlugin_20", BOS_PORTAL_PLUGIN, new Object[0]));
		parameter.setCustomParam("appinfo", arg);
		CloseCallBack callBack = new CloseCallBack(this, "appinfoeditclosecallback");
		parameter.setCloseCallBack(callBack);
		this.getView().showForm(parameter);
	}

	/**
	 * 编辑云基础信息
	 *
	 * @param arg
	 */
	private void editCloudInfo(JSONObject arg) {
		// Same as editAppInfo but for cloud info, returning under "cloudinfoeditclosecallback".
		FormShowParameter parameter = new FormShowParameter();
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setFormId("bos_devp_cloudinfoedit");
		parameter.setCaption(ResManager.loadKDString("编辑", "MyAppPlugin_20", BOS_PORTAL_PLUGIN, new Object[0]));
		parameter.setCustomParam("cloudinfo", arg);
		CloseCallBack callBack = new CloseCallBack(this, "cloudinfoeditclosecallback");
		parameter.setCloseCallBack(callBack);
		this.getView().showForm(parameter);
	}

	private void cloudLadderSkip() {
		// Gets a token from the auth call. A null response or a msg other than "SUCCESS" shows a
		// message with the error code and text, and nothing opens.
		Map<String, Object> cloudLadderResp = CloudLadderSkipUtils.cloudLadderAuth();
		if (Objects.isNull(cloudLadderResp)) {
			this.getView().showMessage(
					ResManager.loadKDString("运维服务返回参数为空，请联系管理员", "MyAppPlugin_21", BOS_PORTAL_PLUGIN, new Object[0]),
					ResManager.loadKDString("运维服务返回参数为空，请联系管理员", "MyAppPlugin_21", BOS_PORTAL_PLUGIN, new Object[0]),
					MessageTypes.Default);
			return;
		}

		if (!"SUCCESS".equals(cloudLadderResp.get("msg"))) {
			Integer error = (Integer)cloudLadderResp.get("error");
			String message = String.format(
					ResManager.loadKDString("运维服务错误原因：错误码为：%1$s; %2$s，请联系管理员。", "MyAppPlugin_22", BOS_PORTAL_PLUGIN,
							new Object[0]),
					error, cloudLadderResp.get("msg"));
			this.getView().showMessage(message);
			return;
		}

		// The redirect URL is the service base URL plus the redirect path, the token and the phone
		// as uniqueId. The client opens it through an openUrl action with openStyle "1".
		String phone = CloudLadderSkipUtils.getOPSPhone();
		StringBuilder sb = new StringBuilder(CloudLadderSkipUtils.getOPSUrl());
		sb.append("boss/open/redirect?token=");
		sb.append(cloudLadderResp.get("token"));
		sb.append("&uniqueId=");
		sb.append(phone);
		IClientViewProxy proxy = (IClientViewProxy)this.getView().getService(IClientViewProxy.class);
		Map<String, String> mpURL = new HashMap<>(2);
		mpURL.put("url", sb.toString());
		mpURL.put("openStyle", "1");
		proxy.addAction("openUrl", mpURL);
	}

	/***********************
	 * 框架化修改
	 ****************************************************************************/

	/**
	 * 刷新“我的应用”slidePanel
	 */
	@SuppressWarnings("unchecked")
	private void refreshMyAppPanel(AppNavigationMenu  appnavigationmenuap) {
		// Converts the cached list into the control's cloud-with-items maps. With no apps the
		// control still receives an empty list, which clears the panel.
		JSONArray allApps = getMyApps();
		List<Map<String, Object>> cloudListMap = new LinkedList<>();// 众多云数据
		if (allApps != null && allApps.size() > 0) {
			Iterator iterAllApp = allApps.iterator();
			while (iterAllApp.hasNext()) {
				JSONArray cloudAndApp = (JSONArray)iterAllApp.next();
				List<Map<String, Object>> appListMap = new LinkedList<>();// 某个云的应用集合数据
				Iterator iterCloudAndApp = cloudAndApp.iterator();
				while (iterCloudAndApp.hasNext()) {
					JSONObject cloudOrApp = (JSONObject)iterCloudAndApp.next();
					// App objects have no iscloud key; anything that has one is treated as a
					// header.
					if (cloudOrApp.get("iscloud") == null) {
						// The workbench flag is false only when opentype is exactly "1"; a missing
						// opentype shows it.
						boolean showWorkbench = !"1".equals(cloudOrApp.getString("opentype")) ; // opentype不为1时显示工作台
						Map<String, Object> appMap = new LinkedHashMap<>();// 某个应用数据
						appMap.put("appId", cloudOrApp.getString("id"));
						appMap.put("cloudId", cloudOrApp.getString("cloudid"));
						appMap.put("image", cloudOrApp.getString("image"));
						appMap.put("name", getLocalValue(cloudOrApp.getString("name")));
						appMap.put("description", getLocalValue(cloudOrApp.getString("description")));
						appMap.put("showWorkbench", showWorkbench);
						appListMap.add(appMap);
					} else {
						Map<String, Object> cloudMap = new LinkedHashMap<>();// 某个云数据
						cloudMap.put("cloudId", cloudOrApp.getString("id"));
						cloudMap.put("name", getLocalValue(cloudOrApp.getString("name")));
						// The header map holds a reference to the same appListMap, so apps that
						// follow the header in the group still end up in its items.
						cloudMap.put("items", appListMap);
						cloudListMap.add(cloudMap);
					}
				}
			}
		}
		appnavigationmenuap.setMyAppData(cloudListMap);
	}

	private JSONArray getMyApps() {
		// Returns the cached list when present. Otherwise it builds one: scheme-filtered apps
		// merged with permitted apps, caching both. It returns null when the system has no apps at
		// all.
		String myAppCache = this.getView().getPageCache().get(PAGECACHE_MYAPP);
		if (StringUtils.isNotEmpty(myAppCache)) {
			JSONArray jsonArray = JSONArray.parseArray(myAppCache);
			return jsonArray;
		}
		PortalUsableFuncUtil portalUtil = new PortalUsableFuncUtil(logger, this.getView());
		// The permitted-app cache PAGECACHE_MYHASPERAPP is written only on this rebuild path, so
		// recent apps and search depend on a rebuild having happened in this page.
		JSONArray allApps = portalUtil.getAllAppsInSystem();
		if (allApps == null || allApps.size() == 0) {
			return null;
		}
		// 过滤应用升级方案
		JSONArray filterBySchemeApps = portalUtil.getFilterBySchemeApps(allApps, RequestContext.get().getCurrUserId(),
				AppSchemeType.USERSCHEME);

		// 过滤后的有权限的应用
		JSONArray hasPerApps = portalUtil.getAppsAfterFilter(allApps, RequestContext.get().getCurrUserId());
		// 将有权限的应用放入缓存
		this.getView().getPageCache().put(PAGECACHE_MYHASPERAPP, hasPerApps.toJSONString());
		// 将配置的应用与有权限数据合并
		JSONArray finalFilterApp = getFilterApps(filterBySchemeApps, hasPerApps);

		// 没有权限直接返回空数据的那种情况不存入缓存
		if (finalFilterApp != null) {
			// A null merge result is not cached, so the next call tries to rebuild again.
			this.getView().getPageCache().put(PAGECACHE_MYAPP, finalFilterApp.toJSONString());
		}

		return finalFilterApp;
	}

	/**
	 * 对比方案中的应用和拥有权限的应用，移除方案中没有权限的应用
	 *
	 * @param filterBySchemeApps
	 * @param hasPerApps
	 * @return 过滤后的应用
	 */
	private JSONArray getFilterApps(JSONArray filterBySchemeApps, JSONArray hasPerApps) {
		// Without a scheme, the permitted list is used as it is; with a scheme but no permitted
		// apps, the result is null.
		if (filterBySchemeApps == null || filterBySchemeApps.size() == 0) {
			return hasPerApps;
		}
		if (hasPerApps == null || hasPerApps.size() == 0) {
			return null;
		}
		// Maps each permitted app id to its opentype, skipping headers and blank ids.
		Map<String, String> appsMap = new HashMap<>();
		Iterator iterAllApp = hasPerApps.iterator();
		while (iterAllApp.hasNext()) {
			JSONArray cloudAndApp = (JSONArray)iterAllApp.next();
			Iterator iterCloudAndApp = cloudAndApp.iterator();
			while (iterCloudAndApp.hasNext()) {
				JSONObject cloudOrApp = (JSONObject)iterCloudAndApp.next();
				if (cloudOrApp.get("iscloud") == null) {
					String id = cloudOrApp.getString("id");
					if (StringUtils.isNotBlank(id)) {
						String openType = cloudOrApp.getString("opentype");
						appsMap.put(id, openType);
					}
				}
			}
		}

		// 过滤方案中没有权限的应用
		iterAllApp = filterBySchemeApps.iterator();
		// Walks the scheme list, removing apps the user is not permitted to use and filling in
		// missing opentype values from the permitted map.
		while (iterAllApp.hasNext()) {
			JSONArray cloudAndApp = (JSONArray)iterAllApp.next();
			Iterator iterCloudAndApp = cloudAndApp.iterator();
			while (iterCloudAndApp.hasNext()) {
				JSONObject cloudOrApp = (JSONObject)iterCloudAndApp.next();
				if (cloudOrApp.get("iscloud") == null) {
					String id = cloudOrApp.getString("id");
					// Example: scheme group [H, A, B] with only A permitted becomes [H, A]; if
					// neither is permitted it shrinks to [H] and is removed below.
					if (StringUtils.isNotBlank(id) && !appsMap.containsKey(id)) {
						iterCloudAndApp.remove();
						continue;
					}
					// 方案数据中无opentype时，从有权限应用数据中补充
					String openType = cloudOrApp.getString("opentype");
					// Apps with a blank id are kept, and appsMap.get then gives them a null
					// opentype.
					if (StringUtils.isEmpty(openType)) {
						cloudOrApp.put("opentype", appsMap.get(id));
					}
				}
			}

			// A group reduced to its header alone is dropped.
			if (cloudAndApp.size() == 1) {
				iterAllApp.remove();
			}
		}
		return filterBySchemeApps;
	}

	/**
	 * 刷新最近使用的应用数据
	 */
	private void refreshMyCurentUserApp(AppNavigationMenu  appnavigationmenuap) {
		// Builds the recent-apps list in the order of the recent cache, keeping only ids found
		// among the cached permitted apps.
		List<String> myCurrentApp = MyCurrentAppUtil.getMyCurrentAppCache();
		if (CollectionUtils.isEmpty(myCurrentApp)) {
			return;
		}
		JSONArray allApps = getMyHasPermAppFromPageCache();
		// Slots are indexed by each id's position in the recent list, so the output follows
		// recency, not menu order. Example: recent [C,A] with both permitted gives [C, A]; an id
		// not found leaves a null slot that is filtered out.
		Map<String, Object> mapArray[] = new  Map[myCurrentApp.size()];
		if (allApps != null && allApps.size() > 0) {
			Iterator iterAllApp = allApps.iterator();
			while (iterAllApp.hasNext()) {
				JSONArray cloudAndApp = (JSONArray)iterAllApp.next();
				Iterator iterCloudAndApp = cloudAndApp.iterator();
				while (iterCloudAndApp.hasNext()) {
					JSONObject cloudOrApp = (JSONObject)iterCloudAndApp.next();
					if (cloudOrApp.get("iscloud") == null) {
						String appId = cloudOrApp.getString("id");
						if (myCurrentApp.contains(appId)) {
							LinkedHashMap<String, Object> appMap =  new LinkedHashMap<String, Object>();// 某个应用数据
							appMap.put("appId", cloudOrApp.getString("id"));
							appMap.put("cloudId", cloudOrApp.getString("cloudid"));
							appMap.put("image", cloudOrApp.getString("image"));
							appMap.put("name", getLocalValue(cloudOrApp.getString("name")));
							mapArray[myCurrentApp.indexOf(cloudOrApp.getString("id"))] = appMap;
						}
					}
				}
			}
		}
			// If the permitted cache is empty, every slot stays null and an empty list is sent,
			// which clears the control.
			List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();
			if (mapArray != null && mapArray.length > 0) {
				resultList = Stream.of(mapArray).filter(a -> a != null).collect(Collectors.toList());
			}

			appnavigationmenuap.setRecentlyUsed(resultList);
	}


	/**
	 * 关闭slidePanel
	 */
	private void closeSlide() {
		// Hides the slide bill of the new "my apps" form through a client action.
		IClientViewProxy proxy = (IClientViewProxy)this.getView().getService(IClientViewProxy.class);
		Map<String, Object> map = new HashMap<>(2);
		map.put("formId", "bos_portal_myapp_new");
		map.put("show", Boolean.FALSE);
		proxy.addAction("showSlideBill", map);
	}


	public void getMenuData(AppNavigationMenuEvent evt) {
		Map<String, Object> arg = evt.getArgs();
		// Loads the menu of the app named by appId, filtered for the current user by the menu
		// service; an empty or missing appId sends nothing.
		if (CollectionUtils.isEmpty(arg)) {
			return;
		}
		Object appIdObj = arg.get("appId");
		String appId = appIdObj == null?null:appIdObj.toString();
		if (StringUtils.isNotEmpty(appId)) {
			AppNavigationMenu  appNavigationMenu = (AppNavigationMenu)this.getControl("appnavigationmenuap");
			Long userId = RequestContext.get().getCurrUserId();
			List<Map<String, Object>> resultData = this.menuService.getFilterMenuData(userId, appId);
			appNavigationMenu.setMenuData(resultData);
		}
	}

	public void menuItemClick(AppNavigationMenuEvent evt) {
		Map<String, Object> arg = evt.getArgs();
		// Opens a menu of an app. Errors thrown by openMenu are logged and reported as a generic
		// form-data message, and the slide closes in either case.
		if (arg != null && arg.size() > 0) {
			Object appIdObj = arg.get("appId");
			Object menuIdObj = arg.get("menuId");
			String menuId = menuIdObj == null?null:menuIdObj.toString();
			String appId = appIdObj == null?null:appIdObj.toString();
			if (StringUtils.isEmpty(appId)) {
				return;
			}
			try {
				openMenu(appId, menuId);
			} catch (Exception e) {
				logger.error("MyAppAbstract#menuItemClick error", e);
				this.getView().showMessage(ResManager.loadKDString("菜单关联的表单数据异常，请联系管理员。", "BizAppHomePlugin_17", BOS_PORTAL_PLUGIN, new Object[0]));
			}
			closeSlide();
		}
	}

	private void openMenu(String appId, String menuId) {
		// Menus of the app returned by getQingMenuArray get their own handling; any other id goes
		// through the ordinary app menu lookup.
		List<AppMenuInfo> qingMenus = this.menuService.getQingMenuArray(appId);
		List<String> qingMenuIds = getQingMenuIds(qingMenus);
		// A null menu list or an id not among those menus uses the ordinary path; a null menuId
		// also lands there because only non-empty ids are collected.
		if (qingMenus != null && qingMenuIds.contains(menuId)) {
			for (AppMenuInfo qingObj : qingMenus) {
				String qingMenuId = qingObj.getId();
				if (menuId.equals(qingMenuId)) {
					String formNumber = qingObj.getFormId();
					LocaleString  localeString = qingObj.getName();
					String qingMenuName = "";
					if (localeString != null) {
						qingMenuName = localeString.getLocaleValue();
					}
					String formParams = qingObj.getParams();
					if (StringUtils.isBlank(formNumber)) {
						this.getView().showTipNotification(
								ResManager.loadKDString("没有设置轻分析菜单对应的页面，请前往轻分析菜单管理中维护", "BizAppHomePlugin_8",
										BOS_PORTAL_PLUGIN, new Object[0]));
						return;
					}
					// The target form must have a blank-free number and existing form metadata,
					// and the app must exist; each missing piece shows a tip and returns.
					FormConfig formConfig = FormMetadataCache.getFormConfig(formNumber);
					if (formConfig == null) {
						String message = String.format(
								ResManager.loadKDString("没有找到轻分析动态编码为 %s 的动态表单，请前往轻分析动态表单管理中维护。", "BizAppHomePlugin_6",
										BOS_PORTAL_PLUGIN, new Object[0]),
								formNumber);
						this.getView().showTipNotification(message);
						return;
					}
					// The app's home page number and localized name travel in the parameter map
					// that openApp uses to open the form inside the app.
					AppInfo app = AppMetadataCache.getAppInfo(appId);
					if (app == null) {
						this.getView().showTipNotification(ResManager.loadKDString("没有对应的应用。", "OpenPageUtils_8",
								BOS_PORTAL_PLUGIN, new Object[0]));
						return;
					}
					String appHomeNum = app.getHomeNum();
					String appName = app.getName().getLocaleValue();

					Map<String, Object> map = new HashMap<>();
					map.put("view", this.getView());
					map.put("formnumber", formNumber);
					map.put("parameter", formParams);
					map.put("menuname", qingMenuName);
					map.put("parametertype", null);
					map.put("openType", null);
					map.put("permItem", null);
					map.put("appname", appName);
					map.put("appmainnumber", appHomeNum);
					// The form is opened under the app number with the menu id, the form
					// parameters and the menu name.
					OpenPageUtils.openApp(app.getNumber(), menuId, map, this.getView());
				}
			}
		} else {
			logger.info(String.format("treeMenuClick appId:%s, menuId:%s", appId, menuId));
			// For ordinary menus, a missing menu, or a "page" menu without a form, shows a tip;
			// other menus are opened by id.
			AppMenuInfo menu = AppMetadataCache.getAppMenuInfo(appId, menuId);
			if (menu == null) {
				this.getView().showTipNotification(ResManager.loadKDString("查询菜单信息失败", "BizAppHomePlugin_9",
						"bos-portal-plugin", new Object[0]));
				return;
			}
			String formId = menu.getFormId();
			if ("page".equals(menu.getMenuType()) && StringUtils.isBlank(formId)) {
				logger.info(String.format("BizAppHomePlugin treeMenuClick MenuType is :%s", menu.getMenuType()));
				this.getView().showTipNotification(ResManager.loadKDString(
						"菜单未绑定对应的页面，请前往开发者门户菜单管理中设置。", "BizAppHomePlugin_10", "bos-portal-plugin", new Object[0]));
				return;
			}
			OpenPageUtils.openMenu(this.getView(), menuId, appId);
		}
	}


	/**
	 * Collects the non-empty ids of the given menus; a null or empty list gives an empty list,
	 * never null.
	 */
	private List<String> getQingMenuIds(List<AppMenuInfo> qingMenus) {
		List<String> qingMenuIds = new LinkedList<String>();
		if (CollectionUtils.isEmpty(qingMenus)) {
			return qingMenuIds;
		}
		for (AppMenuInfo qingObj : qingMenus) {
			String qingMenuId = qingObj.getId();
			if (StringUtils.isNotEmpty(qingMenuId)) {
				qingMenuIds.add(qingMenuId);
			}
		}
		return qingMenuIds;
	}


	public void getSearchResult(AppNavigationMenuEvent evt) {
		Map<String, Object> args = evt.getArgs();
		// Searches the menus of the user's permitted apps. A missing content argument returns
		// without sending anything; an empty string is still passed on.
		if (CollectionUtils.isEmpty(args)) {
			return;
		}
		Object contentObj = args.get("content");
		String content = contentObj == null?null:contentObj.toString();
		if (content == null) {
			return;
		}
		// The permitted apps come only from the page cache. When the cache is empty, the
		// number-to-id map is null and that null goes to the search call.
		JSONArray myHasPermApps = getMyHasPermAppFromPageCache();
		Map<String, String> appNumAndIdMap = getAppNumAndIdByJson(myHasPermApps);
		Map<String, Object> menuMap = this.menuService.getSearchResult(content, appNumAndIdMap);
		AppNavigationMenu  appNavigationMenu = (AppNavigationMenu)this.getControl("appnavigationmenuap");
		appNavigationMenu.setSearchResult(menuMap);
	}

	private JSONArray getMyHasPermAppFromPageCache() {
		// Returns null when getMyApps has not yet cached the permitted apps in this page.
		String myHasPerApp = this.getView().getPageCache().get(PAGECACHE_MYHASPERAPP);
		if (StringUtils.isEmpty(myHasPerApp)) {
			return null;
		}
		JSONArray allApps = JSONObject.parseArray(myHasPerApp);
		return allApps;
	}

	/**
	 * Builds a map from app number to app id over all groups, skipping headers and apps with a
	 * blank id. If two apps share a number, the later one wins.
	 */
	private Map<String, String> getAppNumAndIdByJson(JSONArray allApps) {
		if (allApps == null || allApps.size() == 0) {
			return null;
		}
		Map<String, String> appsMap = new HashMap<>();
			Iterator iterAllApp = allApps.iterator();
			while (iterAllApp.hasNext()) {
				JSONArray cloudAndApp = (JSONArray)iterAllApp.next();
				Iterator iterCloudAndApp = cloudAndApp.iterator();
				while (iterCloudAndApp.hasNext()) {
					JSONObject cloudOrApp = (JSONObject)iterCloudAndApp.next();
					if (cloudOrApp.get("iscloud") == null) {
						String number = cloudOrApp.getString("number");
						String id = cloudOrApp.getString("id");
						// Only the id is checked, so an app without a number is stored under a
						// null key.
						if (StringUtils.isNotBlank(id)) {
							appsMap.put(number, id);
						}
					}
				}
			}
		return appsMap;
	}
}
