/*
 * Runs a portal card that shows quick-launch shortcuts. Each shortcut is either an application
 * menu or a web link, drawn as a flex panel holding an icon and a label inside the "cardpanel"
 * container. refreshCard rebuilds the panels from the card's stored config. It writes a map from
 * node index to entry ("nodeData") and the running index ("maxCount") to the page cache, and the
 * click, delete and close-callback handlers read that cache to turn a control-key suffix back into
 * its entry. Adding goes through a modal config form: its close callback compares the returned
 * entries with nodeData, draws new panels, removes missing ones, and saves the layout to a scheme,
 * sometimes after a Yes/No/Cancel prompt handled in confirmCallBack.
 */
package kd.bos.portal.pluginnew;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.ext.form.container.GridContainer;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.IconAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.portal.constant.SchemeType;
import kd.bos.portal.dto.QuickLaunchCardInfo;
import kd.bos.portal.service.PortalMenuService;
import kd.bos.portal.util.MyCurrentAppUtil;
import kd.bos.portal.util.OpenPageUtils;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.smc.ManageServiceHelper;
import kd.bos.util.JSONUtils;
import kd.bos.util.StringUtils;

/**
 * 首页快速发起卡片插件
 */
public class QuickLaunchPlugin extends GridCardPlugin {

	/**
	 * Resource project name passed to every ResManager lookup in this class.
	 */
	public static final String BOS_PORTAL_PLUGIN = "bos-portal-plugin";

	/**
	 * Key in the card's config map whose value is a JSON object mapping each menu id to its
	 * serialized launch entry.
	 */
	public static final String CONFIG = "config";
	/**
	 * Prefix for ids of link-type entries: an empty link id becomes this plus the entry's node
	 * index, and resetMenuIdConfig renumbers these ids on refresh.
	 */
	public static final String NETADRESS = "netadress";
	/**
	 * Page-cache key holding the highest node index handed out so far, as a decimal string; new
	 * entries continue from one above it.
	 */
	public static final String MAX_COUNT = "maxCount";
	public static final String CENTER = "center";
	/**
	 * Page-cache key holding JSON that maps each node index string (the numeric suffix of the
	 * panel keys) to that entry's launch map.
	 */
	public static final String NODE_DATA = "nodeData";
	private static final String PX_14 = "14px";
	private static Log logger = LogFactory.getLog(QuickLaunchPlugin.class);

	/**
	 * Custom parameter that gives the config form the card's whole current config map.
	 */
	public static final String HAS_SEL_MENUINFO = "hasSelMenuInfo";
	/**
	 * Page-cache key for the JSON list of ids already drawn; creatLaunchNode checks it to skip
	 * duplicates.
	 */
	public static final String CACHE_ADDEDMENU = "pageCache_addedMenu";
	/**
	 * Page-cache key for the ids written by the last adding pass; the Cancel branch of
	 * confirmCallBack removes those ids from the config again.
	 */
	public static final String CACHE_LASTADDMENU = "pageCache_lastAddMenu";
	public static final String CONFIRMCALLBACK_DEFAULT_OR_CUSTOM = "confirmcallback_default_or_custom";
	/**
	 * Parent-page-cache key where the platform's hidden-menu list is stored after it is first
	 * fetched, so later refreshes reuse it.
	 */
	private static final String HIDEMENUS = "hideMenus";
	/**
	 * Built in initialize from this card's page cache; click, getQingMenu and refreshCard depend
	 * on it, so initialize must run first.
	 */
	private PortalMenuService menuService;

	@Override
	public void initialize() {
		super.initialize();
		lstrDefaultTitle = ResManager.getLocaleString("快速发起", "QuickLaunchPlugin_5", "bos-portal-plugin");
		TITLE_DEFAULT = lstrDefaultTitle.getLocaleValue();
		TITLE_MAPENTRYSTR_DEFAULT = CardUtils.getMapEntryStrFromLocaleString(lstrDefaultTitle);
		// The service is tied to this card's page cache, so menu data it caches is shared per card
		// page.
		menuService = new PortalMenuService(getPageCache());
	}

	public void customEvent(CustomEventArgs e) {
		if (e.getKey().equals("refreshFromGridContainer")) {
			return;
		}
	}

	/**
	 * Wraps dynamically generated keys in Button controls so that clicks on them reach click(). In
	 * design mode, launch icons get no wrapper, so they cannot be opened; at runtime, delete icons
	 * get no wrapper. "vectorap" gets a button but no click listener.
	 */
	@Override
	public void onGetControl(OnGetControlArgs e) {
		String key = e.getKey();
		if (isDesignMode()) {
			if (key.startsWith("iconap"))
				return;
		} else {
			if (key.startsWith("icon_del"))
				return;
		}
		if (key.startsWith("iconap") || key.startsWith("icon_del") || key.startsWith("addbtn")
				|| key.equals("vectorap")) {
			Button button = new Button();
			button.setKey(key);
			button.setView(getView());
			if (!key.equals("vectorap")) {
				button.addClickListener(this);
			}
			e.setControl(button);
		}
	}

	@Override
	public void click(EventObject e) {
		super.click(e);
		String key = "";
		Object source = e.getSource();
		if (source instanceof Control) {
			key = ((Control) source).getKey();
		}

		logger.info("QuickLaunchPlugin--click--key:" + key);
		// "addbtn" opens the config form, but only when the current scheme may be customized.
		if ("addbtn".equals(key)) {
			if (checkCanEdit()) {
				FormShowParameter fsp = new FormShowParameter();
				fsp.setFormId("bos_quicklaunchconfig");// 跳转快速发起配置页面
				fsp.getOpenStyle().setShowType(ShowType.Modal); // 设置弹窗打开
				fsp.setShowTitle(true);// 显示页面头部
				// 卡片配置表里所有已配置的菜单信息
				Map<String, String> allConfigMap = getAllConfigMap();
				fsp.setCustomParam(HAS_SEL_MENUINFO, allConfigMap);
				Object obj = this.getPageCache().get("nodeData");
				Map<String, Map<String, String>> nodeData = null;
				if (null != obj) {
					nodeData = SerializationUtils.fromJsonString(obj.toString(), Map.class);
					// Builds a map from lower-cased menu id to app id for menu-type nodes; if an
					// id appears twice, the first mapping is kept. For example, nodes with ids
					// "AB" and "ab" both become key "ab" with the first app id.
					Map<String, String> menuMap = nodeData.values().stream()
							.filter(map -> "launchType_menu".equalsIgnoreCase(map.get("launchType")))
							.collect(Collectors.toMap(map -> map.get("cache_sel_menuId").toLowerCase(),
									map -> map.get("cache_sel_appId"), (k1, k2) -> k1));
					fsp.setCustomParam("menuMap", SerializationUtils.toJsonString(menuMap));
				}

				// The form's return data is handled in closedCallBack under this action id.
				fsp.setCloseCallBack(new CloseCallBack(this, "quickLaunchConfigCallBack"));
				this.getView().showForm(fsp);

			}
		} else if (key.startsWith("iconap")) {
			// 从缓存取得所有Node的数据
			Map<String, Map<String, String>> nodeData = null;
			Object obj = getPageCache().get("nodeData");
			if (null == obj)
				nodeData = new HashMap<>();
			else
				nodeData = SerializationUtils.fromJsonString(obj.toString(), Map.class);

			// The index is the key suffix: "iconap3" gives "3", which is the nodeData key written
			// when that panel was created.
			String index = key.substring("iconap".length());
			// 取得选择中的菜单信息
			Map<String, String> nodeInfo = nodeData.get(index);
			// 发起方式：系统菜单或者网址
			String launchType = nodeInfo.get("launchType");
			if (launchType.equals("launchType_link")) {// 网址
				String url = nodeInfo.get("cache_linkUrl");
				this.getView().openUrl(url);
			} else if (launchType.equals("launchType_menu")) {// 系统菜单
				String appId = nodeInfo.get("cache_sel_appId");
				String menuId = nodeInfo.get("cache_sel_menuId");
				// A menu found among the app's qing menus opens through openApp with a parameter
				// map, and the method returns there; any other menu falls back to openMenu.
				List<AppMenuInfo> qingMenus = menuService.getQingMenuArray(appId);
				if (qingMenus != null) {
					for (AppMenuInfo qingMenu : qingMenus) {
						if (menuId.equals(qingMenu.getId())) {
							Map<String, Object> map = new HashMap<>();
							map.put("view", getView());
							map.put("formnumber", qingMenu.getFormId());
							map.put("parameter", qingMenu.getParams());
							map.put("menuname", qingMenu.getName().getLocaleValue());
							map.put("parametertype", null);
							map.put("openType", null);
							map.put("permItem", null);

							AppInfo app = AppMetadataCache.getAppInfo(appId);
							map.put("appname", app.getName());
							map.put("appmainnumber", app.getHomeNum());

							OpenPageUtils.openApp(qingMenu.getAppId(), menuId, map, this.getView());

							// Records the app as the user's current app once it has been opened.
							MyCurrentAppUtil.putMyCurrentAppCache(appId);
							return;
						}
					}
				}
				OpenPageUtils.openMenu(this.getView(), menuId, appId);
				MyCurrentAppUtil.putMyCurrentAppCache(appId);
				logger.info("QuickLaunchPlugin--click--end, menuId:" + menuId);
			}
		} else if (key.startsWith("icon_del")) {
			// 快速发起删除事件，删除缓存冲的菜单信息，删除配置表里的菜单信息
			removeQuickLaunchFromView(key);
		}
	}

	private boolean checkCanEdit() {
		// The current scheme id lives in the parent page's cache, because the scheme belongs to
		// the page that hosts this card.
		String curSchemeId = this.getParentPageCache().get("pgCache_currentScheme");
		return CardUtils.checkCurSchemeCustomable(curSchemeId, this.getView());
	}

	private IFormView getCardParentView() {
		// Fetches the hosting page's view by its page id without running its plugins; layout saves
		// and client actions target that view.
		String parentPageId = getView().getFormShowParameter().getParentPageId();
		return getView().getViewNoPlugin(parentPageId);
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent e) {
		super.confirmCallBack(e);
		String callBackId = e.getCallBackId();
		MessageBoxResult result = e.getResult();

		// Resolved before the switch because both the Yes and No branches save the parent's
		// current layout.
		IFormView parentView = getCardParentView();
		CardUtils cardUtils = new CardUtils(parentView, getParentPageCache(), parentView.getModel(), logger);
		String layout = CardUtils.getNewLayoutInMainpageCache(parentView);

		String curSchemeType = getParentPageCache().get("pgCache_currentSchemeType");
		String curSchemeId = getParentPageCache().get("pgCache_currentScheme");

		if (CONFIRMCALLBACK_DEFAULT_OR_CUSTOM.equals(callBackId)) {

			// Yes saves to the current system-default or group scheme. No saves a personal user
			// scheme and asks the parent to refresh its scheme list. Cancel removes the entries
			// just added.
			switch (result) {
			case Yes:// 当前方案
				if (SchemeType.SysDefScheme.getValue().equals(curSchemeType)) {
					cardUtils.saveMainPageInfo(SchemeType.SysDefScheme, layout, getAllCardConfigMap(),
							Long.parseLong(curSchemeId), null);
				}
				if (SchemeType.GroupScheme.getValue().equals(curSchemeType)) {
					cardUtils.saveMainPageInfo(SchemeType.GroupScheme, layout, getAllCardConfigMap(),
							Long.parseLong(curSchemeId), null);
				}
				break;

			case No:// 个性化方案
				if (CardUtils.checkCurSchemeCustomable(curSchemeId, this.getView())) {

					cardUtils.saveMainPageInfo(SchemeType.UserScheme, layout, getAllCardConfigMap(), null, null);

					parentView.addClientCallBack("refreshSchemeList");
					this.getView().sendFormAction(parentView);
				}
				break;
			case Cancel:
				Map<String, String> cardConfigMap = getAllConfigMap();
				Map<String, Object> cardsConfig = CardUtils.getDetailConfigMap(cardConfigMap);
				// Only ids recorded by the last adding pass are removed; entries deleted during
				// the same close callback are not put back.
				String menuStr = this.getPageCache().get(CACHE_LASTADDMENU);
				if (StringUtils.isNotEmpty(menuStr)) {
					List<String> lastAddedMenus = SerializationUtils.fromJsonString(menuStr, List.class);
					if (lastAddedMenus != null) {
						for (String menuId : lastAddedMenus) {
							cardsConfig.remove(menuId);
						}
					}
				}

				// Cleared so that a later Cancel does not remove the same ids a second time.
				this.getPageCache().remove(CACHE_LASTADDMENU);

				cardConfigMap.put(CONFIG, SerializationUtils.toJsonString(cardsConfig));
				updateAllConfigMap(cardConfigMap);
				// Triggering the grid container and then sending the form action to the parent
				// makes the parent redraw its cards from the reduced config.
				GridContainer container = (GridContainer) parentView.getControl("gridcontainerap");
				container.triggerContainer();
				this.getView().sendFormAction(parentView);
				break;
			default:
				break;
			}
		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		super.closedCallBack(e);
		String actionId = e.getActionId();
		// The config form returns the full list of selected entries, or only the new link entries
		// when a link was added.
		if ("quickLaunchConfigCallBack".equals(actionId)) {// 返回值为update后的节点信息
			List<String> quickMenuIdList = getQuickMenuIdList();
			List<Map<String, String>> retDatas = (List<Map<String, String>>) e.getReturnData();
			if (retDatas == null)
				return;

			// 删除的菜单数量集合
			List<Map<String, String>> delMenuList = new ArrayList<>();
			// 所有需要发布到应用下的菜单id
			List<String> appMenus = retDatas.stream()
					.filter(map -> "launchType_menu".equalsIgnoreCase(map.get("launchType")))
					.map(map -> map.get("cache_sel_menuId").toUpperCase()).collect(Collectors.toList());
			// 从缓存取得所有Node的数据
			Object nodeDataObj = this.getPageCache().get(NODE_DATA);
			Map<String, Map<String, String>> nodeData;
			if (null == nodeDataObj)
				nodeData = new HashMap<>();
			else
				nodeData = SerializationUtils.fromJsonString(nodeDataObj.toString(), Map.class);

			List<Map<String, String>> newMenuList;
			// 直接一个半成品的节点信息过来
			if (!retDatas.isEmpty()
					&& "launchType_link".equalsIgnoreCase(retDatas.get(0).get("launchType"))) {
				newMenuList = retDatas;
			} else {
				// 返回的数据和缓存的所有MenuId比较，如果有不存在的，该节点被删除了
				nodeData.entrySet().forEach(nodeDataEntry -> {
					if (!appMenus.contains(nodeDataEntry.getValue().get("cache_sel_menuId").toUpperCase())
							&& !"launchType_link"
									.equalsIgnoreCase(nodeDataEntry.getValue().get("launchType").toUpperCase())) {
						delMenuList.add(nodeDataEntry.getValue());
					}
				});
				// 取得缓存里所有menuId
				List<String> existMenus = nodeData.values().stream()
						.map(map -> map.get("cache_sel_menuId").toUpperCase()).collect(Collectors.toList());
				// 过滤只取得新增的
				newMenuList = retDatas.stream().filter(map -> !existMenus.contains(map.get("cache_sel_menuId").toUpperCase()))
						.collect(Collectors.toList());
			}

			if (!retDatas.isEmpty()) {
				// 新增总数量
				int maxCount = 0;
				Object obj = this.getPageCache().get(MAX_COUNT);
				if (obj != null) {
					maxCount = Integer.parseInt(obj.toString());
				}
				maxCount++;

				if (!newMenuList.isEmpty()) {
					// 将新增的菜单重新组装生成发起节点，添加到快速发起上
					quickMenuIdList = addLaunchToCard(maxCount, newMenuList, this.isDesignMode(), true, quickMenuIdList);

					// 新增的节点缓存
					for (int index = 0; index < newMenuList.size(); index++) {
						// The same increment order as in addLaunchToCard keeps each nodeData key
						// equal to the suffix of the panel drawn for that entry.
						nodeData.put(Integer.toString(maxCount), newMenuList.get(index));
						maxCount++;
					}
					this.getPageCache().put(NODE_DATA, SerializationUtils.toJsonString(nodeData));
					this.getPageCache().put(MAX_COUNT, Integer.toString(maxCount - 1));
				}

			}

			// 缓存删除
			delLaunch(delMenuList);

			// Layout is saved only at runtime. System-default and group schemes ask the user which
			// scheme to change when the user holds the modify right; without that right, a
			// customizable scheme is saved as a user scheme. A user scheme is saved directly.
			if (!this.isDesignMode()) {
				String curSchemeType = getParentPageCache().get("pgCache_currentSchemeType");
				Long userId = Long.valueOf(RequestContext.get().getUserId());

				boolean hasModifyPerm = CardUtils.checkHasModifySchemeRight(userId);

				if (SchemeType.SysDefScheme.getValue().equals(curSchemeType)
						|| SchemeType.GroupScheme.getValue().equals(curSchemeType)) {

					if (hasModifyPerm) {
						Map<Integer, String> btnNameMaps = new HashMap<>();
						btnNameMaps.put(MessageBoxResult.Yes.getValue(),
								ResManager.loadKDString("当前方案", "QuickLaunchPlugin_0", BOS_PORTAL_PLUGIN));
						btnNameMaps.put(MessageBoxResult.No.getValue(),
								ResManager.loadKDString("个性化方案", "QuickLaunchPlugin_1", BOS_PORTAL_PLUGIN));
						btnNameMaps.put(MessageBoxResult.Cancel.getValue(),
								ResManager.loadKDString("取消", "QuickLaunchPlugin_2", BOS_PORTAL_PLUGIN));

						MessageBoxOptions options = MessageBoxOptions.YesNoCancel;
						String msg = ResManager.loadKDString("您有权设置首页布局，直接修改当前方案还是修改个性化方案？",
								"QuickLaunchPlugin_3", BOS_PORTAL_PLUGIN);

						// The user's answer arrives in confirmCallBack under
						// CONFIRMCALLBACK_DEFAULT_OR_CUSTOM.
						this.getView().showConfirm(msg, "", options, ConfirmTypes.Save,
								new ConfirmCallBackListener(CONFIRMCALLBACK_DEFAULT_OR_CUSTOM, this), btnNameMaps);

					} else {
						String curSchemeId = getParentPageCache().get("pgCache_currentScheme");
						boolean canCustomize = CardUtils.checkCurSchemeCustomable(curSchemeId, this.getView().getMainView());
						if (canCustomize) {
							IFormView parentView = getCardParentView();
							CardUtils cardUtils = new CardUtils(parentView, getParentPageCache(), parentView.getModel(),
									logger);
							String layout = CardUtils.getNewLayoutInMainpageCache(parentView);
							cardUtils.saveMainPageInfo(SchemeType.UserScheme, layout, getAllCardConfigMap(), null, null);
						}
					}
				} else {
					// 个性化方案：直接修改
					IFormView parentView = getCardParentView();
					CardUtils cardUtils = new CardUtils(parentView, getParentPageCache(), parentView.getModel(), logger);
					String layout = CardUtils.getNewLayoutInMainpageCache(parentView);
					cardUtils.saveMainPageInfo(SchemeType.UserScheme, layout, getAllCardConfigMap(), null, null);
				}
			}
		}

	}

	/**
	 * 创建快速发起节点
	 *
	 */
	private List<String> creatLaunchNode(QuickLaunchCardInfo cardInfo, int maxCount, boolean isDesignMode,
			List<String> menuList, List<String> quickMenuIdList) {

		// Draws one launch node whose control keys all end in maxCount, and returns the updated
		// list of drawn ids.
		String id = cardInfo.getId();
		String nodeName = cardInfo.getName();
		String iconUrl = cardInfo.getIconUrl();
		String desc = cardInfo.getDescription();

		// A null or empty list is replaced with a fresh one, so the caller must use the returned
		// list.
		if (ObjectUtils.isEmpty(quickMenuIdList)) {
			quickMenuIdList = new ArrayList<>(8);
		}
		// 判断是否存在同一个菜单id的发起节点，防止重复添加
		if (quickMenuIdList.contains(id) || quickMenuIdList.contains(id.toUpperCase())) {
			menuList.remove(id);
			return quickMenuIdList;
		}
		quickMenuIdList.add(id);

		// A non-empty app id marks the mobile portal, which adds a 14px top margin to each node.
		String appId = getView().getFormShowParameter().getAppId();

		FlexPanelAp flexAp = new FlexPanelAp();
		flexAp.setKey("dflexpanel" + maxCount);
		flexAp.setDirection("column");
		flexAp.setAlignItems("center");
		flexAp.setGrow(0);
		flexAp.setJustifyContent("center");
		flexAp.setAlignItems("center");
		flexAp.setShrink(0);
		flexAp.setWidth(new LocaleString("100px"));
		flexAp.setOverflow("hidden");
		Style style = new Style();
		Margin margin = new Margin();
		margin.setRight("12px");
		margin.setLeft("12px");
		margin.setBottom("12px");
		if (StringUtils.isNotEmpty(appId))
			margin.setTop(PX_14);
		style.setMargin(margin);
		flexAp.setStyle(style);
		// 快速发起图标
		IconAp icon = new IconAp();
		// The click, delete and lookup logic parse this shared numeric suffix back out of the
		// keys.
		icon.setKey("iconap" + maxCount);
		icon.setName(new LocaleString(desc));

		// Entries without a shortcut icon show the default 48x48 entrance icon.
		if (StringUtils.isEmpty(iconUrl))
			icon.setImageKey("/icons/pc/entrance/default_48_48.png");
		else
			icon.setImageKey(iconUrl);
		icon.setHeight(new LocaleString("48px"));
		icon.setWidth(new LocaleString("48px"));
		icon.setRadius("6px");
		icon.setImageZoom(true);

		style = new Style();
		margin = new Margin();
		margin.setBottom("3px");
		style.setMargin(margin);
		icon.setStyle(style);

		// Only design mode adds the delete icon. Its negative bottom margin pulls the launch icon
		// up beneath it, and its z-index keeps it on top.
		if (isDesignMode) {
			// 设计态下的x图标
			IconAp icondel = new IconAp();
			icondel.setKey("icon_del" + maxCount);
			icondel.setName(new LocaleString(ResManager.loadKDString("删除", "QuickLaunchPlugin_4", BOS_PORTAL_PLUGIN)));
			icondel.setImageKey("/icons/pc/other/deleteicon_normal.png");
			icondel.setHeight(new LocaleString("19px"));
			icondel.setWidth(new LocaleString("19px"));
			icondel.setZIndex(1);

			style = new Style();
			margin = new Margin();
			margin.setBottom("-10px");
			margin.setLeft("42px");
			style.setMargin(margin);
			icondel.setStyle(style);
			flexAp.getItems().add(icondel);
		}

		LabelAp label = new LabelAp();
		label.setKey("dlabel" + maxCount);
		label.setName(new LocaleString(nodeName));
		label.setWidth(new LocaleString("100px"));
		label.setTextAlign("center");
		label.setAutoTextWrap(true);
		label.setLineHeight("15px");

		style = new Style();
		margin = new Margin();
		margin.setBottom("3px");
		style.setMargin(margin);
		label.setStyle(style);

		flexAp.getItems().add(icon);
		flexAp.getItems().add(label);

		// The node is built as metadata, and the control created from it is inserted into the card
		// panel.
		Container c = this.getView().getControl("cardpanel");
		List<Map<String, Object>> list = new ArrayList<>();
		list.add(flexAp.createControl());
		c.insertControls(-1, list);
		// Sets the label's font size to a CSS variable after insertion, since the label is
		// addressed by its generated key.
		Map<String, Object> map = new HashMap<>();
		map.put("fs", "var(--kd-cq-font-size)");
		this.getView().updateControlMetadata("dlabel" + maxCount, map);

		return quickMenuIdList;
	}

	/**
	 * 组装菜单信息
	 * 
	 */
	private List<String> addLaunchToCard(Integer maxCount, List<Map<String, String>> launchInfos, boolean isDesignMode,
			boolean isAdd, List<String> quickMenuIdList) {
		// Draws each entry, giving indices maxCount, maxCount+1 and so on. An unknown launch type,
		// or an app id with no app number, stops the loop, and the entries after it are not drawn.
		// A menu that cannot be found throws KDException.
		String menuId;
		String appId;
		String title;
		String iconUrl;
		List<String> menuIdList = new ArrayList<>(10);

		for (Map<String, String> launchInfo : launchInfos) {
			menuId = launchInfo.get("cache_sel_menuId");
			// Every id is collected, including duplicates that creatLaunchNode later removes
			// again.
			menuIdList.add(menuId);
			String launchType = launchInfo.get("launchType");
			if ("launchType_menu".equalsIgnoreCase(launchType)) {
				appId = launchInfo.get("cache_sel_appId");

				String appNum = AppMetadataCache.getAppNumberById(appId);
				if (StringUtils.isEmpty(appNum))
					return quickMenuIdList;

				AppMenuInfo appMenuInfo = null;
				// Lookup order is the exact id, then the upper-cased id, then the app's qing
				// menus. Any exception is only logged, which leaves the menu unresolved.
				try {
					appMenuInfo = AppMetadataCache.getAppMenuInfo(appNum, menuId);
					if (appMenuInfo == null) {
						appMenuInfo = AppMetadataCache.getAppMenuInfo(appNum, menuId.toUpperCase());
					}
					if (appMenuInfo == null) {
						appMenuInfo = getQingMenu(appId, menuId);
					}
				} catch (Exception e) {
					logger.info(String.format("获取%s应用下%s菜单信息失败。", appNum, menuId));
				}
				if (appMenuInfo == null) {
					throw new KDException(new ErrorCode("GET_APPMENUINFO_ERROR", "GET_APPMENUINFO_ERROR"));
				}
				String menuName = appMenuInfo.getName().getLocaleValue();
				iconUrl = appMenuInfo.getShortcutIcon();
				String desc = appMenuInfo.getDescription() == null ? ""
						: appMenuInfo.getDescription().getLocaleValue();

				QuickLaunchCardInfo cardInfo = new QuickLaunchCardInfo(menuId, menuName, desc, iconUrl);
				quickMenuIdList = creatLaunchNode(cardInfo, maxCount, isDesignMode, menuIdList, quickMenuIdList);

			} else if ("launchType_link".equalsIgnoreCase(launchType)) {
				// Link titles may be stored as a JSON map of languages; changeLaunch picks the
				// text for the current language.
				title = changeLaunch(launchInfo.get("cache_linkTitle"));
				iconUrl = launchInfo.get("cache_linkIcon");
				// A link with no id gets the NETADRESS prefix plus its index, and the id is
				// written back into the entry so the config key and the node cache agree.
				if (StringUtils.isEmpty(menuId)) {
					menuId = NETADRESS + maxCount;
				}
				launchInfo.put("cache_sel_menuId", menuId);

				QuickLaunchCardInfo cardInfo = new QuickLaunchCardInfo(menuId, title, "", iconUrl);
				quickMenuIdList = creatLaunchNode(cardInfo, maxCount, isDesignMode, menuIdList, quickMenuIdList);
			} else {
				return quickMenuIdList;
			}

			// With isAdd, the ids processed so far are saved as the last-added list, and the card
			// config is rewritten once per entry.
			if (isAdd) {
				this.getPageCache().put(CACHE_LASTADDMENU, SerializationUtils.toJsonString(menuIdList));

				// 把菜单信息记录到卡片配置表
				Map<String, String> cardInfo = getAllConfigMap();
				Map<String, Object> configMap = CardUtils.getDetailConfigMap(cardInfo);
				if (configMap == null) {
					configMap = new HashMap<>();
				}
				// Entries are keyed by menu id, so re-adding an id overwrites its stored entry.
				configMap.put(menuId, SerializationUtils.toJsonString(launchInfo));
				String config = SerializationUtils.toJsonString(configMap);
				cardInfo.put(CONFIG, config);
				updateAllConfigMap(cardInfo);

			}

			maxCount++;
		}

		return quickMenuIdList;
	}

	private AppMenuInfo getQingMenu(String appId, String menuId) {
		// Searches the app's qing menus by exact, case-sensitive id; returns null when there are
		// none or nothing matches.
		List<AppMenuInfo> qingMenus = menuService.getQingMenuArray(appId);
		if (qingMenus != null) {
			for (AppMenuInfo menu : qingMenus) {
				if (menuId.equals(menu.getId())) {
					return menu;
				}
			}
		}
		return null;
	}

	/**
	 * 多语言
	 * 
	 */
	private String changeLaunch(Object o) {
		// For a string, tries to parse it as a JSON map and resolve it. If that gives null, or
		// parsing throws IOException, the original string is returned.
		if (o instanceof String) {
			String s = (String) o;
			try {

				String value = changeLaunch(JSONUtils.cast(s, Map.class));
				if (value != null) {
					s = value;
				}
			} catch (IOException e) {
				logger.info(e.getMessage());
			}
			return s;
		} else if (o instanceof OrmLocaleValue) {
			return ((OrmLocaleValue) o).getLocaleValue();
		} else if (o instanceof Map) {
			// Prefers the current language key, then "GLang", else null. For example,
			// {"zh_CN":"A","GLang":"B"} under another language gives "B".
			Map map = (Map) o;
			Object def = map.get(Lang.get().toString());
			if (null == def) {
				def = map.get("GLang");
			}
			return def == null ? null : def.toString();
		} else {
			return null;
		}
	}

	/**
	 * 组装菜单信息
	 * 
	 */
	private List<String> addLaunchToCardForApp(Integer maxCount, List<Map<String, String>> launchInfos,
			boolean isDesignMode, String appId, List<AppMenuInfo> appMenuInfos, List<String> quickMenuIdList) {
		String menuId;
		String title;
		String iconUrl;
		List<String> menuIdList = new ArrayList<>(10);

		for (Map<String, String> launchInfo : launchInfos) {
			menuId = launchInfo.get("cache_sel_menuId");
			menuIdList.add(menuId);
			String launchType = launchInfo.get("launchType");
			if ("launchType_menu".equalsIgnoreCase(launchType)) {
				AppMenuInfo appMenuInfo = null;
				if (!CollectionUtils.isEmpty(appMenuInfos)) {
					String finalMenuId = menuId;
					List<AppMenuInfo> appMenuInfoList = appMenuInfos.stream()
							.filter(a -> a.getId().equals(finalMenuId)).collect(Collectors.toList());
					if (!CollectionUtils.isEmpty(appMenuInfoList)) {
						appMenuInfo = appMenuInfoList.get(0);
					}
				}
				if (appMenuInfo == null) {
					appMenuInfo = getQingMenu(appId, menuId);
				}
				if (appMenuInfo == null) {
					logger.info(String.format("%s下无%s菜单信息，可能菜单已删除或者设置为不可见!", appId, menuId));
					return quickMenuIdList;
				}
				String menuName = appMenuInfo.getName().getLocaleValue();
				iconUrl = appMenuInfo.getShortcutIcon();
				String desc = appMenuInfo.getDescription() == null ? ""
						: appMenuInfo.getDescription().getLocaleValue();

				QuickLaunchCardInfo cardInfo = new QuickLaunchCardInfo(menuId, menuName, desc, iconUrl);
				quickMenuIdList = creatLaunchNode(cardInfo, maxCount, isDesignMode, menuIdList, quickMenuIdList);

			} else if ("launchType_link".equalsIgnoreCase(launchType)) {
				title = launchInfo.get("cache_linkTitle");
				iconUrl = launchInfo.get("cache_linkIcon");
				if (StringUtils.isEmpty(menuId)) {
					menuId = NETADRESS + maxCount;
				}
				launchInfo.put("cache_sel_menuId", menuId);

				QuickLaunchCardInfo cardInfo = new QuickLaunchCardInfo(menuId, title, "", iconUrl);
				quickMenuIdList = creatLaunchNode(cardInfo, maxCount, isDesignMode, menuIdList, quickMenuIdList);
			} else {
				return quickMenuIdList;
			}
			maxCount++;
		}

		return quickMenuIdList;
	}

	/**
	 * 删除快速发起节点
	 * 
	 */
	private void delLaunch(List<Map<String, String>> launchInfos) {
		// 如果没有发起节点，直接返回
		if (CollectionUtils.isEmpty(launchInfos))
			return;

		// 删除缓存
		Set<String> delMenuIdSet = launchInfos.stream().map(map -> map.get("cache_sel_menuId").toUpperCase())
				.collect(Collectors.toSet());

		// 卡片缓存，菜单信息存在字段qingmenus_pageId中，删除对应菜单信息
		try {
			// The qing-menu list cached for this page is rewritten without the deleted ids. A
			// parse or write failure is only logged and does not stop the deletion.
			List<AppMenuInfo> qingMenus = JSONObject
					.parseArray(this.getPageCache().get("qingmenus_" + this.getView().getPageId()), AppMenuInfo.class);
			List<AppMenuInfo> qingMenusFilter = new ArrayList<>();
			if (this.getPageCache() != null && qingMenus != null) {
				for (AppMenuInfo appMenuInfo : qingMenus) {
					if (!delMenuIdSet.contains(appMenuInfo.getId().toUpperCase())) {
						qingMenusFilter.add(appMenuInfo);
					}
				}
				JSONArray qingPublishMenus = JSONArray.parseArray(JSONUtils.toString(qingMenusFilter));
				this.getPageCache().put("qingmenus_" + this.getView().getPageId(), qingPublishMenus.toJSONString());
			}
		} catch (Exception e) {
			logger.error("delQingMenusCache error", e);
		}

		// 读取卡片配置表中的菜单信息
		Map<String, String> cardInfo = getAllConfigMap();
		Map<String, Object> configMap = CardUtils.getDetailConfigMap(cardInfo);
		if (configMap == null) {
			configMap = new HashMap<>();
		}

		// 从缓存取得所有Node的数据
		Object obj = this.getPageCache().get("nodeData");
		// The node cache must already exist here; closedCallBack only calls delLaunch with entries
		// taken from it.
		Map<String, Map<String, String>> nodeData = SerializationUtils.fromJsonString(obj.toString(), Map.class);

		List<String> menuIndex = new ArrayList<>();

		// For each config key that is being deleted, every node index whose entry has that menu id
		// (ignoring case) is collected. The indices are gathered first, because each removal
		// rewrites the node cache.
		configMap.entrySet().stream().filter(menuIdEntry -> delMenuIdSet.contains(menuIdEntry.getKey().toUpperCase()))
				.forEach(delMenuIdEntry -> nodeData.entrySet().stream()
						.filter(entry -> delMenuIdEntry.getKey().equalsIgnoreCase(entry.getValue().get("cache_sel_menuId")))
						.forEach(entry -> menuIndex.add(entry.getKey())));

		// Each index is fed back as a synthetic delete-icon key, which reuses the same removal
		// path as a click on the delete icon.
		menuIndex.forEach(index -> removeQuickLaunchFromView("icon_del" + index));

	}

	@Override
	protected void refreshCard(Map<String, String> cardInfo) {
		logger.info("QuickLaunchPlugin--refreshCard begin... cardId:" + this.getCardId());
		super.refreshCard(cardInfo);

		// 获取应用id，应用id存在时为移动门户
		String appId = this.getView().getFormShowParameter().getAppId();
		boolean isDesignMode = this.isDesignMode();
		// 设置“+”图标样式
		setAddbtnStyle(isDesignMode, appId);

		if (cardInfo == null || cardInfo.size() == 0) {
			return;
		}

		Map<String, Object> configMap = CardUtils.getDetailConfigMap(cardInfo);
		if (configMap == null)
			return;

		// 重新编号网址型快速发起的id，避免同一卡片下id重复
		configMap = resetMenuIdConfig(configMap);

		Map<String, String> itemMap = null;
		// 新增总数量
		int maxCount = 0;
		// 从缓存取得所有Node的数据
		Map<String, Map<String, String>> nodeData = new HashMap<>(configMap.size());

		// The hidden-menu list is fetched once and then stored in the parent cache for every card
		// on the page. A failure leaves it null, which disables that filter.
		String hideMenuStr = getParentPageCache().get(HIDEMENUS);
		List<String> hideMenus = null;
		try {
			if (hideMenuStr != null) {
				hideMenus = SerializationUtils.fromJsonStringToList(hideMenuStr, String.class);
			} else {
				hideMenus = CardUtils.getHideMenus();
				getParentPageCache().put(HIDEMENUS, SerializationUtils.toJsonString(hideMenus));
			}
		} catch (Exception e) {
			logger.error("获取系统参数隐藏菜单异常", e);
		}
		// 刷新view
		this.getView().sendFormAction(this.getView());

		Set<String> appIds = new HashSet<>();
		// Collects the distinct app ids used by menu entries so that availability and hidden menus
		// are checked once per app.
		for (Object cardInfoObj : configMap.values()) {
			Map<String, String> cardInfoMap = (Map) cardInfoObj;
			String cardAppId = cardInfoMap.get("cache_sel_appId");
			if (StringUtils.isNotEmpty(cardAppId)) {
				appIds.add(cardAppId);
			}
		}
		Set<String> filterAppIds = filterApp(appIds);
		List<String> quickMenuIdList = getQuickMenuIdList();

		Map<String, Set<String>> hideMenuIdsByBizAppIds = menuService
				.getHideMenuIdsByBizAppIds(RequestContext.get().getCurrUserId(), filterAppIds);
		for (Object valueObj : configMap.values()) {
			itemMap = (Map) valueObj;
			String curAppId = itemMap.get("cache_sel_appId");
			// 过滤掉没有权限查看的菜单
			if (curAppId != null && !filterAppIds.contains(curAppId)) {
				continue;
			}

			List<Map<String, String>> itemMaps = new ArrayList<>();
			itemMaps.add(itemMap);

			String curMenuId = itemMap.get("cache_sel_menuId");
			String curMenuIdUpper = itemMap.get("cache_sel_menuId").toUpperCase();
			// 不显示平台隐藏的菜单
			if (hideMenus != null && (hideMenus.contains(curMenuId) || hideMenus.contains(curMenuIdUpper))) {
				continue;
			}
			if (hideMenuIdsByBizAppIds != null) {
				Set<String> extHideMenuIds = hideMenuIdsByBizAppIds.get(curAppId);
				if (extHideMenuIds != null && (extHideMenuIds.contains(curMenuId) || extHideMenuIds.contains(curMenuIdUpper))) {
					continue;
				}
			}
			// The index advances before drawing, so an entry that fails leaves a gap. For example,
			// if the second of three entries throws, nodeData has keys "1" and "3" and maxCount is
			// stored as "3".
			maxCount++;

			try {
				// isAdd false redraws without rewriting the config; entries that cannot be
				// resolved are skipped and stay out of nodeData.
				quickMenuIdList = addLaunchToCard(maxCount, itemMaps, isDesignMode, false, quickMenuIdList);
			} catch (KDException kd) {
				logger.info("addLaunchToCard#error");
				continue;
			} catch (Exception e) {
				logger.error("addLaunchToCard#error", e);
				continue;
			}
			nodeData.put(Integer.toString(maxCount), itemMap);
		}
		logger.info("QuickLaunchPlugin--refreshCard end...");
		this.getPageCache().put(NODE_DATA, SerializationUtils.toJsonString(nodeData));
		this.getPageCache().put(MAX_COUNT, Integer.toString(maxCount));

		// The list of drawn ids is stored only when it is non-empty; otherwise the previous cache
		// value stays.
		if (!ObjectUtils.isEmpty(quickMenuIdList)) {
			this.getPageCache().put(CACHE_ADDEDMENU, SerializationUtils.toJsonString(quickMenuIdList));
		}
	}

	/**
	 * Keeps the apps the current user may see. An empty or null set is returned as is.
	 */
	private Set<String> filterApp(Set<String> appIds) {
		long userId = RequestContext.get().getCurrUserId();
		if (CollectionUtils.isEmpty(appIds)) {
			return appIds;
		}
		String userTypeInContext = RequestContext.get().getUserType();
		List<String> userTypeList = new ArrayList<>();
		if (StringUtils.isEmpty(userTypeInContext)) {
			logger.info(ResManager.loadKDString("查询用户类型失败", "PortalUsableFuncUtil_5", BOS_PORTAL_PLUGIN));
		} else {
			// The context user type is a comma-separated list; blank parts are dropped.
			String[] userType = userTypeInContext.split(",");
			userTypeList.addAll(Stream.of(userType).filter(StringUtils::isNotEmpty).collect(Collectors.toList()));
		}
		// Admin users and user id 10 also get user type "1".
		if (PermissionServiceHelper.isAdminUser(userId) || Long.valueOf(userId).equals(10L)) {
			userTypeList.add("1");
		}

		// Disabled apps are dropped first, then each remaining app must pass checkApp.
		Set<String> disabledAppIds = ManageServiceHelper.getDisabledAppIds();
		return appIds.stream()
				.filter(appId -> !disabledAppIds.contains(appId))
				.filter(appId -> checkApp(appId, userTypeList))
				.collect(Collectors.toSet());
	}

	/**
	 * An app passes when it exists, is visible, has deploy status "2", and shares at least one
	 * user type with the user. An app with no user types has an empty list and so never passes.
	 * Any exception lets the app through.
	 */
	private boolean checkApp(String appId, List<String> userTypeList) {
		try {
			AppInfo appInfo = AppMetadataCache.getAppInfo(appId);
			if (appInfo == null) return false;
			boolean visible = appInfo.isVisible();
			String status = appInfo.getDeployStatus();
			if (!visible || !"2".equals(status)) return false;
			String appUserTypeStr = appInfo.getUserType();
			List<String> appUserTypeList = new ArrayList<>(10);
			if (appUserTypeStr != null) {
				String[] appUserType = appUserTypeStr.split(",");
				appUserTypeList = Stream.of(appUserType).filter(StringUtils::isNotEmpty).collect(Collectors.toList());
			}
			// 判断appUserTypeList和userTypeList是否有交集，有 返回true
			if (!Collections.disjoint(appUserTypeList, userTypeList)) return true;
			return false;
		} catch (Exception e) {
			logger.error("checkApp error", e);
			return true;
		}
	}

	/**
	 * Sets only the top margin of the add button's panel: 23px in design mode with an app id, 9px
	 * in design mode without one, and 14px at runtime with one. At runtime without an app id, the
	 * style is left unchanged.
	 */
	private void setAddbtnStyle(boolean isDesignMode, String appId) {
		// 设计态下，如果有应用id，则距例表格上方23px，否则距离表格上方9px
		String marginTop = null;
		if (isDesignMode) {
			if (StringUtils.isNotEmpty(appId))
				marginTop = "23px";
			else
				marginTop = "9px";
		} else if (StringUtils.isNotEmpty(appId)) {
			// 移动门户下，+距离上方14px
			marginTop = PX_14;
		}
		if (marginTop != null) {
			Map<String, Object> styleMap = new HashMap<>();
			Map<String, Object> marginMap = new HashMap<>();
			Map<String, Object> objMap = new HashMap<>();
			// The nested map has the shape {"s":{"m":{"t":marginTop}}}, which is the metadata form
			// of style, then margin, then top.
			objMap.put("t", marginTop);
			marginMap.put("m", objMap);
			styleMap.put("s", marginMap);
			getView().updateControlMetadata("flexpanelap10", styleMap);
		}
	}

	/**
	 * Takes a delete-icon key such as "icon_del3". It drops node "3" from the node cache, removes
	 * its menu id from the config, deletes panel "dflexpanel3", and takes the id off the drawn
	 * list so the same entry can be added again.
	 */
	private void removeQuickLaunchFromView(String id) {

		Map<String, String> cardInfo = getAllConfigMap();
		Map<String, Object> configMap = CardUtils.getDetailConfigMap(cardInfo);
		// With no config, nothing is removed, not even the panel.
		if (configMap == null) {
			return;
		}

		Map<String, Map<String, String>> nodeData = null;
		Object obj = this.getPageCache().get(NODE_DATA);

		if (null == obj)
			nodeData = new HashMap<>();
		else
			nodeData = SerializationUtils.fromJsonString(obj.toString(), Map.class);

		// 删除x节点
		String index = id.substring("icon_del".length());
		Map<String, String> nodeInfo = nodeData.remove(index);
		String key = nodeInfo.get("cache_sel_menuId");
		// The config is keyed by menu id, so the node's stored id finds the config entry to drop.
		configMap.remove(key);

		String config = SerializationUtils.toJsonString(configMap);
		cardInfo.put(CONFIG, config);
		updateAllConfigMap(cardInfo);

		index = id.substring("icon_del".length());

		Container c = this.getView().getControl("cardpanel");
		c.deleteControls(new String[] { "dflexpanel" + index });

		this.getPageCache().put(NODE_DATA, SerializationUtils.toJsonString(nodeData));
		String jsonStr = this.getPageCache().get(CACHE_ADDEDMENU);
		if (StringUtils.isEmpty(jsonStr))
			return;
		List<String> menuIdList = SerializationUtils.fromJsonString(jsonStr, List.class);
		menuIdList.remove(key);
		this.getPageCache().put(CACHE_ADDEDMENU, SerializationUtils.toJsonString(menuIdList));
	}

	/**
	 * When any key has the NETADRESS prefix, every link id is renumbered to the prefix plus its
	 * 1-based position among all entries, in the map's iteration order. For example, keys m1,
	 * netadress7, netadress2 become m1, netadress2, netadress3. The entry maps are changed in
	 * place, the order is kept, the node cache is rebuilt with the same positions, and the config
	 * is saved.
	 */
	private Map<String, Object> resetMenuIdConfig(Map<String, Object> configMap) {
		List<Map.Entry<String, Object>> linkTypeLaunchs = configMap.entrySet().stream()
				.filter(entry -> entry.getKey().startsWith(NETADRESS)).collect(Collectors.toList());
		if (!CollectionUtils.isEmpty(linkTypeLaunchs)) {
			boolean hasLinkTypeLaunch = false;
			Map<String, Object> newConfigMap = new LinkedHashMap<>(configMap.size());
			Map<String, Map<String, String>> nodeData = new HashMap<>(configMap.size());
			int maxCount = 1;
			for (Map.Entry<String, Object> entry : configMap.entrySet()) {
				String menuId = entry.getKey();
				@SuppressWarnings("unchecked")
				Map<String, String> obj = (Map<String, String>) entry.getValue();
				if (menuId.startsWith(NETADRESS)) {
					hasLinkTypeLaunch = true;
					menuId = NETADRESS + maxCount;
					obj.put("cache_sel_menuId", menuId);
				}
				newConfigMap.put(menuId, obj);
				nodeData.put(Integer.toString(maxCount), obj);
				maxCount++;
			}
			this.getPageCache().put(NODE_DATA, SerializationUtils.toJsonString(nodeData));
			if (hasLinkTypeLaunch) {
				Map<String, String> cardInfo = getAllConfigMap();
				String config = SerializationUtils.toJsonString(newConfigMap);
				cardInfo.put(CONFIG, config);
				updateAllConfigMap(cardInfo);
				return newConfigMap;
			}
		}
		return configMap;
	}

	/**
	 * Returns the ids already drawn on this card, or a new empty list when none are cached.
	 */
	private List<String> getQuickMenuIdList() {
		String jsonStr = this.getPageCache().get(CACHE_ADDEDMENU);
		List<String> menuIdList = null;
		if (StringUtils.isEmpty(jsonStr))
			menuIdList = new ArrayList<>(8);
		else
			menuIdList = SerializationUtils.fromJsonString(jsonStr, List.class);

		return menuIdList;
	}

}
