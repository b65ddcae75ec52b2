/*
 * Runs a portal card that is shown inside a parent page, keeping its settings in that parent's
 * page cache. The card id and design-mode flag come from the custom params of the open style.
 * After new data, the card's config is filtered against the permitted-card map and the card is
 * refreshed. Before binding, the stored title is resolved into the title label, and a plain title
 * is rewritten as a locale map-entry string. The edit icon opens a caption dialog, whose close
 * callback updates the label, this view's cache and the shared config; a separate helper copies
 * the super admin's layout and cards to a user who has none.
 */
package kd.bos.portal.pluginnew;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.portal.service.PortalSchemeService;
import kd.bos.portal.service.dto.CardResult;
import kd.bos.portal.service.factory.PortalSchemeServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;

@SuppressWarnings({"unchecked","rawtypes"})
public class GridCardPlugin extends AbstractFormPlugin {
	
	//卡片标题的配置键
	public static final String CONFIGKEY_CARDTITLE="cardtitle";
	// Key in this view's own page cache for the current title map-entry string, which the caption
	// dialog is opened with.
	public static final String PGCACHE_CARDTITLE_MAPENTRY="cardTitleMapEntry";
	public static final String LBL_CARD_TITLE="title";//标签ID
	// Fallback map-entry string, used when the cache holds no title and written into the config
	// when the default title is shown.
	protected String TITLE_MAPENTRYSTR_DEFAULT="";
	// Label text shown when the config carries no usable title; when empty, the label is left as
	// designed.
	protected String TITLE_DEFAULT="";
	public static final String  CLSBCK_MODIFYCARDCAPTION="ModifyCardCaption";
	protected LocaleString lstrDefaultTitle=null;
	public static final String VECTOR_MODIFY_CARDTITLE="vectorap";//修改标题的按钮，向量

	public static final String  BOS_PORTAL_PLUGIN="bos-portal-plugin";
	
	//卡片的类型
	public static final String CONFIGKEY_CARDTYPE="cardType";
	// Created once per plugin instance, when the instance is constructed.
	private PortalSchemeService portalSchemeService = PortalSchemeServiceFactory.createPortalSchemeService();
    private static Log logger = LogFactory.getLog(GridCardPlugin.class);
	
	@Override
	public void initialize() {
		super.initialize();
	}
	
	
	/**
	 * 取PGCACHE,由于IFRAME ，DOMREADY是在PARENT PAGE触发，在IFRAME浏览是CHILD PAGE
	 * @return 父页面的页面缓存，父页面不存在时为null
	 */
	protected IPageCache getParentPageCache() {
		// Shared card caches live in the parent page, not in the child page that hosts the card,
		// so the parent view is looked up only to reach its cache service. The result is null when
		// the parent view is not found.
		IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
		if (parentView != null) {

			return (IPageCache) parentView.getService(IPageCache.class);
		}
		return null;
	}
	
	/**
	 * 初始化卡片
	 */
	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// This is null when the card has no id; any exception from the filter is logged and
		// swallowed, so the card still refreshes.
		Map<String, String> cardConfigMap = getAllConfigMap();
		try {
			portalSchemeService.filterCardConfig(getAllPermCardInfo(),getCardId(), cardConfigMap);
		}
		catch (Exception ex) {
			logger.error("filterCardConfig error",ex);
		}
		refreshCard(cardConfigMap);
	}
	

	private Map<String, CardResult> getAllPermCardInfo() {
		// The permission map is stored Base64-serialized in the parent cache; an empty map, never
		// null, is returned when the parent or the entry is missing.
		IPageCache parentPageCache = getParentPageCache();
		Map<String, CardResult> allPermCardInfoMap = new HashMap<>();
		if (parentPageCache != null) {
			String allPermCardInfoStr = parentPageCache.get("pgCache_permFilterCardInfo");
			if (StringUtils.isNotEmpty(allPermCardInfoStr)) {
				allPermCardInfoMap = (Map) SerializationUtils.deSerializeFromBase64(allPermCardInfoStr);
			}
		}
		return allPermCardInfoMap;
	}
	

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Only the title-edit vector is registered, and click tells it apart by its control key.
		this.addClickListeners(new String[]{VECTOR_MODIFY_CARDTITLE});
	}


	/**
	 * 将Map中的数据赋值给相关控件
	 * @param allConfigMap
	 */
	protected void refreshCard(Map<String,String> allConfigMap) {
		// The config map is not read here; only the visibility of the edit icon is set, and only
		// when that control exists on the form.
		Control ct = this.getControl(VECTOR_MODIFY_CARDTITLE);
		if(  ct!=null ) {
			//只有在设计模式时，标签才显式
			this.getView().setVisible(isDesignMode(), new String[]{VECTOR_MODIFY_CARDTITLE});
		}
	}
	

	/**
	 * 取得卡片ID
	 * @return
	 */
	public String getCardId() {
		// Returns null when there are no custom params or no "cardId" key.
		Map<String, String> mapCust = this.getView().getFormShowParameter().getOpenStyle().getCustParam();
		if(mapCust==null) {
			return null;
		}
		return mapCust.get("cardId");
	}
	

	/**
	 * 是否处理设计模式，如果在设计模式，则显示得图标，否则不显示
	 * @return
	 */
	public boolean isDesignMode() {
		Map<String, String> mapCust = this.getView().getFormShowParameter().getOpenStyle().getCustParam();
		if(mapCust==null) {
			return false;
		}
		mapCust.get("ifDesignMode");
		// Only "1" yields true; "0", a missing value or any other value gives false.
		String strIfDesignMode = mapCust.get("ifDesignMode");
		if("1".equals(strIfDesignMode)) {
			return true;
		}else if("0".equals(strIfDesignMode)){
			return false;
		}
		return false;
	}

	/**
	 * 取得所有卡片配置的信息
	 * @return
	 */
	public Map<String, String> getAllCardConfigMap() {
		// Holds the whole page's map of card id to that card's config JSON string, stored under
		// "cache_allCardConfig". An empty map is returned when the parent or the entry is absent.
		IPageCache parentPageCache = getParentPageCache();
		Map<String, String> allCardConfigMap = new HashMap<>();
		if (parentPageCache != null) {
			String allCardConfigStr = parentPageCache.get("cache_allCardConfig");
			if (StringUtils.isNotEmpty(allCardConfigStr)) {
				allCardConfigMap = SerializationUtils.fromJsonString(allCardConfigStr, Map.class);
			}
		}
		return allCardConfigMap;
	}
	
	/**
	 * 仅仅取得当前卡片的相关配置
	 * @return
	 */
	public Map<String, String> getAllConfigMap() {
		
		// Returns null for a card without an id, an empty map when the id has no stored entry, and
		// otherwise the decoded JSON. For example, the entry for c1
		// "{\"cardtitle\":\"[zh_CN=Sales]\"}" gives a map with cardtitle set to "[zh_CN=Sales]".
		String cardId = getCardId();
		//没有ID的卡片，不处理
		if(StringUtils.isEmpty(cardId) ) {
			return  null;
		}		
		
		Map<String, String> allCardConfigMap = getAllCardConfigMap();
		
		//存放当前卡片的配置信息
		Map<String, String> cardConfigMap = new HashMap<>();
		String curCardConfigMap = allCardConfigMap.get(cardId);
		if(StringUtils.isNotEmpty(curCardConfigMap)) {
			
			cardConfigMap = SerializationUtils.fromJsonString(curCardConfigMap, Map.class);
		}
		
		return cardConfigMap;
	}
	
	/**
	 * 更新所有卡片的配置
	 * @param allConfigMap
	 */
	public void updateAllConfigMap(Map<String, String> allConfigMap) {
		
		// A null config is stored as "{}", so the card still keeps an entry.
		if(allConfigMap==null) {
			allConfigMap = new HashMap<String, String>();
		};
		
		String cardId = getCardId();

		// This is a read-modify-write: the full map is re-read so other cards' entries survive,
		// and only this card's entry is replaced; saveChanges follows the put so the parent cache
		// commits it.
		Map<String, String> allCardConfigMap = getAllCardConfigMap() ;
		allCardConfigMap.put(cardId, SerializationUtils.toJsonString(allConfigMap));
		
		IPageCache parentPageCache = getParentPageCache();
		parentPageCache.put("cache_allCardConfig", SerializationUtils.toJsonString(allCardConfigMap));
		parentPageCache.saveChanges();
	}
	
	/**
	 * 给当前用户的主页拷贝超级用户的卡片.
	 * @param isMainPage 是否为主页，否则为业务菜单
	 * @param view 当前视图
	 */
	protected void copyDefaultCardToUser(boolean isMainPage,IFormView view) {
		
		//获取当前用户
		Long userId = Long.parseLong(RequestContext.get().getUserId());
		
		//是否已经保存配置
		DynamicObject defaultLayout= CardUtils.loadMainPageLayout(userId, isMainPage, view);
		// A user who already has a layout is left alone, so repeated calls copy nothing.
		if (defaultLayout!=null) {
			return ;
		} 
		
		//不存在用户配置，则取默认的超级用户的配置的来拷贝
		long superAdminId  = CardUtils.getSuperAdmin();		
		
		//找到旧的主页
		defaultLayout= CardUtils.loadMainPageLayout(superAdminId, isMainPage, view);
		
		// Without a super admin layout there is nothing to copy.
		if (defaultLayout==null) {
			return ;
		} 
		
		//创建新的主页
		DynamicObject layoutObj = BusinessDataServiceHelper
				.newDynamicObject("portal_scheme");

		layoutObj.set("user", userId);
		
		// Main pages get pagetype "main"; business menus take the page type from the view and the
		// app id resolved from the form's app number.
		if (isMainPage) {
			layoutObj.set("pagetype","main");
		} else {
			String appNum = this.getView().getFormShowParameter().getAppId();
			String appId = AppMetadataCache.getAppInfo(appNum).getId();

			String pageType = CardUtils.getPageType(view);

			layoutObj.set("pagetype", pageType);

			layoutObj.set("bizapp", appId);

		}
		
		// The template's id is kept so its card configs can be loaded after the new layout is
		// saved.
		Long defaultMainPageId = (Long)defaultLayout.getLong("id");
		String layoutStr = defaultLayout.getString("layout");
		layoutStr = CardUtils.replaceBackSlach(layoutStr);
		layoutObj.set("layout", layoutStr);
		
		
		// The layout is saved first so its primary key exists before the copied cards point to it.
		SaveServiceHelper.save(layoutObj.getDataEntityType(),
				new Object[] {  layoutObj});
		
		Long layoutId = (Long)layoutObj.getPkValue();
		
		//更新各个卡的信息
		DynamicObject[] cardInfos = CardUtils.loadAllMainPageCardConfig(defaultMainPageId);
		DynamicObject newDObj = null;
		List<DynamicObject> newDObjs = new ArrayList<>(cardInfos.length);
		
		// Each card config is copied field by field, with the user replaced and mainpagelayout set
		// to the new layout.
		for(DynamicObject cardInfo:cardInfos) {
			 newDObj = BusinessDataServiceHelper
						.newDynamicObject("bos_mainpagecardconfig");
			 newDObj.set("cardid", cardInfo.get("cardid"));
			 newDObj.set("user", userId);
			 newDObj.set("cardtype", cardInfo.get("cardtype"));
			 newDObj.set("config", cardInfo.get("config"));
			 newDObj.set("mainpagelayout", layoutId);
			
			 newDObj.set("cardtitle", cardInfo.get("cardtitle"));
			 newDObjs.add(newDObj);
		}
		
		// A single batch save runs only when at least one card was copied, using the first
		// object's entity type for all of them.
		if(newDObjs!=null && newDObjs.size()>0 ) {
			SaveServiceHelper.save(newDObjs.get(0).getDataEntityType(),
					newDObjs.toArray(new Object[0]));
		}

	}
	
	/**
	 * 显示卡抬头的对话框
	 */
	protected void showModifyCaptionForm() {
		// Falls back to TITLE_MAPENTRYSTR_DEFAULT when this view's cache has no title.
		String cardTitleMapEntry  = this.getPageCache().get(PGCACHE_CARDTITLE_MAPENTRY);
		//如果在页面没有找到，则用默认的值
		if(StringUtils.isEmpty(cardTitleMapEntry)) {
			cardTitleMapEntry = TITLE_MAPENTRYSTR_DEFAULT ;
		}
		CardUtils.showModifyCaptionForm(this.getView(), this, cardTitleMapEntry);
	}
	
	
	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		//从缓存取的相关配置的，卡标题，卡故显示当前值，如果标题为空，则取默认的抬头
		//获取卡片的配置
		Map<String,String> allConfigMap = getAllConfigMap();
		
		//默认显示内容
		if(allConfigMap==null || allConfigMap.isEmpty()) {
			// With no card id or no stored config, the label keeps its designed text and nothing
			// is written back.
			return;
		}
		
		String cardTitleMapEntryStr = allConfigMap.get(CONFIGKEY_CARDTITLE);
		String cardType = allConfigMap.get(CONFIGKEY_CARDTYPE);
		//多语言
		LocaleString ls = CardUtils.getLocaleStrFromMapEntryStr(cardTitleMapEntryStr);
		
		//如果标题为空了
		Label lblTitle = (Label) this.getControl(LBL_CARD_TITLE);
		if(lblTitle==null) return;
		// No locale entries were parsed, so the stored value is treated as plain text.
		if(ls==null ||ls.size()<=0) {
			
			//没有多语言,直接显示默认的抬头
			if(StringUtils.isNotEmpty(cardTitleMapEntryStr) && !"[]".equals(cardTitleMapEntryStr)) {
				lblTitle.setText(cardTitleMapEntryStr);
				cardTitleMapEntryStr = "[zh_CN="+cardTitleMapEntryStr+"]";
				allConfigMap.put(CONFIGKEY_CARDTITLE, cardTitleMapEntryStr);
				this.getPageCache().put(PGCACHE_CARDTITLE_MAPENTRY, cardTitleMapEntryStr);
			}else { //如果不存在，则显示卡片的默认的抬头
				if(StringUtils.isNotEmpty(TITLE_DEFAULT)) {
					lblTitle.setText(TITLE_DEFAULT);
					//缺省保存的应该是空
					allConfigMap.put(CONFIGKEY_CARDTITLE,TITLE_MAPENTRYSTR_DEFAULT);
				}
				this.getPageCache().put(PGCACHE_CARDTITLE_MAPENTRY, TITLE_MAPENTRYSTR_DEFAULT);
			}
			// Both branches then write the changed config back to the parent cache.
			updateAllConfigMap(allConfigMap);
			return;
		}
		// 特殊处理快速发起卡片英文环境显示问题
		if("bos_card_quicklaunch".equals(cardType) && !ls.keySet().contains("en_US")){
			String quickTitle= ResManager.loadKDString("快速发起", "QuickLaunchPlugin_5", BOS_PORTAL_PLUGIN, new Object[0]);
			ls.put("en_US", quickTitle);
		}
		String titleStr = ls.getLocaleValue();
		
		// The original map-entry string is cached, not the en_US-augmented one, so the dialog
		// edits what is stored.
		this.getPageCache().put(PGCACHE_CARDTITLE_MAPENTRY, cardTitleMapEntryStr);
		
		//更新配置时，是多语言的字符串，读取时需转换
		lblTitle.setText(titleStr);
	}
	
	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		super.closedCallBack(e);
		String actionId = e.getActionId();
		if(CLSBCK_MODIFYCARDCAPTION.equals(actionId)) {
			// A dialog closed without return data changes nothing.
			if(e.getReturnData()==null) {
				return ;
			}
			
			//获取修改后的抬头
			String titleMapEntryStr = e.getReturnData().toString();
			
			//更新标签值
			LocaleString lsTitle = CardUtils.getLocaleStrFromMapEntryStr(titleMapEntryStr);
			Label title = (Label) this.getControl(LBL_CARD_TITLE);
			title.setText(lsTitle.getLocaleValue());
			
			//更新配置
			Map<String, String> cardInfo = getAllConfigMap();
			cardInfo.put(CONFIGKEY_CARDTITLE, titleMapEntryStr);
			this.getPageCache().put(PGCACHE_CARDTITLE_MAPENTRY, titleMapEntryStr);
			updateAllConfigMap(cardInfo);

		}
		

	}
	
	/**
	 * 按钮的CLICK事件，需由获取KEY来区分
	 * @param e
	 */
	@Override
	public void click(EventObject e) {
		super.click(e);
		// The key defaults to "", so a source that is not a Control never matches.
		String key = "";
		Object source = e.getSource();
		if(source instanceof Control) {
			Control c = (Control)source;
			key = c.getKey();
		}
		
		if(key.equals(VECTOR_MODIFY_CARDTITLE)) {
			showModifyCaptionForm();
		}
	}

}
