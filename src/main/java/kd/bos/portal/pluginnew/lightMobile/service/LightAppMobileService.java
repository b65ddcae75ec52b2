/*
 * Drives the mobile light-app screens for a form plugin: the home tile grid, the management list,
 * the detail page with delete, the modify page, the icon picker and a four-step cloud → app →
 * group → page picker. The plugin passes in its view, model and page cache, then forwards render,
 * control-lookup, click, property-change and close-callback events, each tagged with a page name
 * that routes it to the right handler. Controls are built at runtime from FlexPanelAp, ImageAp,
 * LabelAp and VectorAp metadata, inserted into a container and indexed on the view. Their keys are
 * derived from record ids and cached, so a render must run before controlBindClick can recognise
 * and bind those keys. Cross-request state lives in the page cache as strings and JSON: render
 * counters, the current picker tab, picked values, the chosen icon URL and the chosen form.
 */
package kd.bos.portal.pluginnew.lightMobile.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.devportal.util.DevportalUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.devportal.AppFunctionPacketElement;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormConfig;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.field.TextEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.devportal.AppMetadata;
import kd.bos.metadata.form.Border;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.ImageAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.metadata.form.control.VectorAp;
import kd.bos.mvc.form.MobileFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.pluginnew.lightMobile.pojo.PageDataInfo;
import kd.bos.portal.util.SerializationUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.url.UrlService;

import org.apache.commons.lang3.StringUtils;

/**
 * Apart from the three view handles set by the constructor, the only instance state is
 * dynamicObjects, which loadDataArray fills once and then reuses for the rest of the instance's
 * life.
 */
public class LightAppMobileService {
	/**
	 * 关闭标签
	 */
	public final static String LABELCLOSE = "labelclose";

	/**
	 * LOG
	 */
	private static final Log LOG = LogFactory.getLog(LightAppMobileService.class);

	/**
	 * 数据库字段
	 */
	private static final String SELECT_CLOUNM = "formnum,appnum,appname,iconurl,formtype";

	/**
	 * 表单id
	 */
	private static final String FORMNUM = "formnum";

	/**
	 * 表单名称
	 */
	private static final String FORM_NAME = "formName";

	/**
	 * 应用名称
	 */
	private static final String APP_NAME = "appname";

	/**
	 * 图标url
	 */
	private static final String ICON_URL = "iconurl";

	/**
	 * 单据类型formType:1 表单；2 自定义链接；
	 */
	private static final String FORM_TYPE = "formtype";

	/**
	 * 轻应用实体
	 */
	private static final String MOBILE_LIGHT_APP = "mobile_light_app";

	/**
	 * 轻应用管理实体
	 */
	private static final String MOBILE_LIGHT_APP_MANAGE = "mobile_light_app_manage";

	/**
	 * 轻应用管理展示实体
	 */
	private static final String MOBILE_LIGHT_APP_SHOW = "mobile_light_app_show";

	/**
	 * 轻应用管理修改实体
	 */
	private static final String MOBILE_LIGHT_APP_MODIFY = "mobile_light_app_modify";

	/**
	 *
	 * 轻应用修改图标实体
	 */
	private static final String MOBILE_LIGHT_APP_ICON = "mobile_light_app_icon";

	/**
	 *
	 * 轻应用修改页面实体
	 */
	private static final String MOBILE_LIGHT_APP_PAGE = "mobile_light_app_page";

	/**
	 * 应用首页实体编号
	 */
	private static final String MOBILE_LIGHT_APP_HOME = "mobile_light_app_home";

	/**
	 * 移动端我的应用控件内容区域
	 */
	private static final String FLEX_CONTENT = "flexcontent";

	/**
	 * 把主轴定为横向， 即X轴
	 */
	private static final String ROW = "row";

	/**
	 * 把主轴定为纵向， 即Y轴
	 */
	private static final String COLUMN = "column";

	/**
	 * flex-start
	 */
	private static final String FLEX_START = "flex-start";

	/**
	 * 右对齐
	 */
	private static final String FLEX_END = "flex-end";

	/**
	 * 控件被拉伸，直到填满整个容器
	 */
	private static final String STRETCH = "stretch";

	/**
	 * 居中对齐
	 */
	private static final String CENTER = "center";

	/**
	 * 底线
	 */
	private static final String PX_SOLID_D9 = "1px_solid_#d9d9d9";

	/**
	 * 进入的图标的样式
	 */
	private static final String KDFONT_KDFONT_JINRU = "kdfont kdfont-jinru";

	/**
	 * 进入的图标放到一个动态panel里面: vectorap_ + number vectorap_formId
	 */
	private static final String VECTOR_AP = "vectorap_";

	/**
	 * 名称取值的panel 放到一个动态panel里面: labelap_ + number labelap_ formId labelap_ number
	 */
	private static final String LABEL_AP = "labelap_";

	/**
	 * 移动端图片
	 */
	private static final String IMAGE = "image";

	/**
	 * 移动端矢量
	 */
	private static final String VECTOR = "vector";

	/**
	 * 移动端标签
	 */
	private static final String LABEL = "label";

	/**
	 * 移动端打开图标管理图片
	 */
	private static final String IMAGE_MANAGE = "image_manage";

	/**
	 * 移动端打开图标管理标签
	 */
	private static final String LABEL_MANAGE = "label_manage";

	/**
	 * 修改页面标题label
	 */
	private static final String LABEL_APP_NAME = "label_app_name";

	/**
	 * 公共插件
	 */
	protected static final String BOS_PORTAL_PLUGIN = "bos-portal-plugin";
	/**
	 * 删除确认弹框 id
	 */
	private static final String KEY_DELETE = "delete_form";

	/**
	 * 动态面板key前缀
	 */
	private static final String FLEX_AP = "flexap";

	/**
	 * 主键参数
	 */
	private static final String PKID = "pk";

	/**
	 * 删除确认弹框关闭id
	 */
	private static final String DELETE = "delete";

	/**
	 * 轻应用修改icon：ide_pictureresediter
	 */
	private static final String IDE_PICTURERESEDITER = "ide_pictureresediter";

	/**
	 * 图标信息column
	 */
	private static final String ICON_CL = "id,furl0,fname";
	/**
	 * 图标地址
	 */
	private static final String FURL0 = "furl0";

	/**
	 * 分类编码
	 */
	private static final String CATEGORY = "categoryid.number";

	/**
	 * 快捷入口
	 */
	private static final String SHORTCUT_ENTRANCE = "shortcut_entrance";

	/**
	 * 选择图标回调id
	 */
	private static final String SHOW_ICON = "show_icon";

	private final static String VALUE_ONE = "1";

	private final static String VALUE_TWO = "2";

	/**
	 * 当前页签
	 */
	private final static String PAGE_CURRENT_TAB = "page_current_tab";

	/**
	 * 图标的pk缓存key
	 */
	private final static String ICON_PK_VALUE = "icon_pk_values";

	/**
	 * 页面分页的pk缓存key
	 */
	private final static String PAGE_PK_VALUES = "page_pk_values";

	/**
	 * 选择修改时页面缓存
	 */
	private final static String MODIFY_PAGE_INFO = "modify_page_info";

	/**
	 * 选择页面回调id
	 */
	private static final String SELECT_PAGE = "select_page";

	/**
	 * 修改图片路径缓存
	 */
	private final static String MODIFY_IMAGE_URL = "modify_image_url";

	/**
	 * 修改表单序号缓存
	 */
	private final static String MODIFY_FORM_ID = "modify_form_id";

	/**
	 * 图标key值
	 */
	public final static String ICON = "icon";

	/**
	 * 关闭按钮
	 */
	public final static String BUTTON_CLOSE = "button_close";
	/**
	 * 保存按钮
	 */
	public final static String BUTTON_SAVE = "button_save";

	/**
	 * 已选表单名称标签
	 */
	public final static String LABEL_FORM = "label_form";

	/**
	 * 修改页面中的自定义链接
	 */
	public final static String FLEX_URL = "flexurl";

	/**
	 * 修改页面中的表单
	 */
	public final static String FLEX_FORM = "flexform";

	/**
	 * 云
	 */
	public final static String FLEXCLOUD = "flexcloud";

	/**
	 * 应用
	 */
	public final static String FLEXAPP = "flexapp";

	/**
	 * 分组
	 */
	public final static String FLEXGROUP = "flexgroup";

	/**
	 * 页面
	 */
	public final static String FLEXPAGE = "flexpage";

	/**
	 * 选择操作
	 */
	public final static String FLEXSELECTED = "flexselected";

	/**
	 * 确认返回
	 */
	public final static String FLEXCONFIRM = "flexconfirm";

	/**
	 * 返回label
	 */
	public final static String LABEL_RETURN = "labelreturn";

	/**
	 * 页面tab的datainfo存储缓存key
	 */
	public final static String PAGE_TAB_DATA_INFO = "page_tab_dataInfo";

	/**
	 * labelconfirm
	 */
	public final static String LABEL_CONFIRM = "labelconfirm";

	/**
	 * 移动端图标图片
	 */
	public final static String IMAGEAP = "imageap";

	/**
	 * 移动端图标矢量
	 */
	public final static String VECTORAP = "vectorap";

	/**
	 * 动态面板图标-Ap
	 */
	public final static String FLEXPANELICON = "flexpanelicon";

	/**
	 * 应用页签
	 */
	public final static String TAB_APP = "labelapp";

	/**
	 * 分组页签
	 */
	public final static String TAB_GROUP = "labelgroup";

	/**
	 * 页面页签
	 */
	public final static String TAB_PAGE = "labelpage";

	/**
	 * 云页签
	 */
	public final static String TAB_CLOUD = "labelcloud";

	/**
	 * 返回面板
	 */
	public final static String FLEXRETURN = "flexreturn";

	/**
	 * 修改按钮
	 */
	public final static String LABEL_MODIFY = "label_modify";

	/**
	 * 删除按钮
	 */
	public final static String LABEL_DELETE = "label_delete";

	/**
	 * 关闭按钮
	 */
	public final static String LABEL_CLOSE = "label_close";

	/**
	 * Placeholder label on the modify page, shown until a page is chosen; modifyClosedBack and
	 * setFormNameValue hide it and show LABEL_FORM instead, and clicking it opens the page picker.
	 */
	public final static String LABEL_DEFAULT = "label_default";

	/**
	 * 选择页面矢量
	 */
	public final static String VECTOR_FORM = "vector_form";
	/**
	 * label_add_app
	 */
	public final static String LABEL_ADD_APP = "label_add_app";

	/**
	 * image_add_app
	 */
	public final static String IMAGE_ADD_APP = "image_add_app";

	/**
	 * id
	 */
	public final static String ID = "id";

	/**
	 * home
	 */
	public final static String HOME = "home";

	/**
	 * manage
	 */
	public final static String MANAGE = "manage";
	/**
	 * modify
	 */
	public final static String MODIFY = "modify";

	/**
	 * mashow
	 */
	public final static String MA_SHOW = "maShow";

	/**
	 * page
	 */
	public final static String PAGE = "page";

	/**
	 * page_times
	 */
	public final static String PAGE_TIMES = "page_times";

	/**
	 * dorefresh
	 */
	public final static String DOREFRESH = "dorefresh";

	/**
	 * url
	 */
	public final static String URL = "url";

	/**
	 * 轻应用数据记录
	 */
	private DynamicObject[] dynamicObjects;

	/**
	 * 轻应用视图
	 */
	private IFormView formView;

	/**
	 * 轻应用模型
	 */
	private IDataModel dataModel;

	/**
	 * 轻应用缓存
	 */
	private IPageCache pageCache;

	/**
	 * 图片的名称
	 */
	private String imgName = ResManager.loadKDString("图片", "LightAppMobileService_7", BOS_PORTAL_PLUGIN);


	/**
	 * 构造方法
	 * 
	 * @param formView  轻应用视图
	 * @param dataModel 轻应用模型
	 * @param pageCache 轻应用缓存
	 */
	public LightAppMobileService(IFormView formView, IDataModel dataModel, IPageCache pageCache) {
		// These are stored references only; everything this class must remember between events,
		// except the lazily loaded records, is written to pageCache as strings rather than kept in
		// fields.
		this.formView = formView;
		this.dataModel = dataModel;
		this.pageCache = pageCache;
	}

	/**
	 * 渲染轻应用首页
	 */
	public void renderCustomControlHome() {
		// Goes through loadDataArrayFromDB rather than loadDataArray, so each render re-reads the
		// enabled records and does not refresh the cached dynamicObjects field.
		renderCustomControl(HOME);
	}

	/**
	 * 渲染轻应用管理页
	 */
	public void renderCustomControlManage() {
		renderCustomControl(MANAGE);
	}

	/**
	 * 渲染轻应用首页、我的应用页
	 * 
	 * @param name
	 */
	private void renderCustomControl(String name) {
		// 查询轻应用数据
		DynamicObject[] dynamicObjects = loadDataArrayFromDB();
		// The name decides both the layout and the cache counter key used to name the generated
		// content panel.
		createControl(dynamicObjects, name);
	}

	/**
	 * 创建动态面板控件
	 * 
	 * @param dynamicObjects 轻应用数据
	 * @param name
	 */
	private void createControl(DynamicObject[] dynamicObjects, String name) {
		// FLEX_CONTENT must already exist in the form's design; every generated panel is inserted
		// into it.
		Container flexContent = formView.getControl(FLEX_CONTENT);
		FlexPanelAp dynamicPanel = HOME.equals(name) ? createDynamicPanel(dynamicObjects) : createDynamicPanelMa(dynamicObjects);
		// Only when there are no enabled records; in that case initFlexPanelContent was never
		// called, so the counter was not advanced.
		if (dynamicPanel == null) {
			// Hides the panel from the latest render, so that deleting the last app leaves an
			// empty area. For example, with counter "3" the key hidden is homeflexcontent3, and
			// with no counter yet it is homeflexcontent0.
			formView.setVisible(false, name + FLEX_CONTENT + StringUtils.defaultString(pageCache.get(name + PAGE_TIMES), "0"));
			return;
		}
		List<Map<String, Object>> itemMaps = new ArrayList<>(8);
		// Adds the runtime controls to the server-side container items as well, so the following
		// createControlIndex covers the new keys.
		flexContent.getItems().addAll(dynamicPanel.buildRuntimeControl().getItems());
		itemMaps.add(dynamicPanel.createControl());
		// Inserting at position 0 puts the fresh panel before any panel left over from an earlier
		// render, and the next lines hide that older one.
		flexContent.insertControls(0, itemMaps);
		// Rebuilds the view's control index from the container items, which now include the
		// dynamically built controls.
		formView.createControlIndex(flexContent.getItems());
		String s = pageCache.get(name + PAGE_TIMES);
		int time = StringUtils.isBlank(s) ? 0 : Integer.parseInt(s);
		// initFlexPanelContent has already advanced the counter, so time is the new panel's suffix
		// and time - 1 is the previous one. On a second render the counter is 2, homeflexcontent2
		// is shown and homeflexcontent1 is hidden; on the first, a non-existent homeflexcontent0
		// is hidden.
		String key = name + FLEX_CONTENT + (time - 1);
		formView.setVisible(false, key);
	}

	/**
	 * 给动态面板插入点击事件。
	 *
	 * @param e    监听信息类
	 * @param type
	 */
	public void controlBindClick(OnGetControlArgs e, AbstractFormPlugin plugin, String type) {
		// An unknown type binds nothing, so the framework keeps whatever control it would have
		// returned.
		switch (type) {
			case ICON:
				iconBindClick(e, plugin);
				break;
			case MANAGE:
			case HOME:
				homePageBindClick(e, plugin);
				break;
			case PAGE:
				pageTabBindClick(e, plugin);
				break;
			default:
				break;
		}
	}

	/**
	 * page页签绑定事件
	 * @param e
	 * @param plugin
	 */
	private void pageTabBindClick(OnGetControlArgs e, AbstractFormPlugin plugin) {
		// PAGE_CURRENT_TAB is written by queryPageData, so a picker tab must have been rendered
		// before its row labels can be bound.
		String s = pageCache.get(PAGE_CURRENT_TAB);
		Map<String, String> pkCache = getPkMapCache(PAGE_PK_VALUES + s);
		if (pkCache.isEmpty()) {
			return;
		}
		// The cached map is keyed by the lower-cased pk, so this matches only when the control key
		// arrives in that form; all picker rows are bound as labels.
		String value = pkCache.get(e.getKey());
		if (StringUtils.isNotBlank(value)) {
			addControlListener(e, plugin, new Label());
		}
	}

	/**
	 * 图片选择事件绑定
	 * 
	 * @param e      监听信息类
	 * @param plugin 页面插件
	 */
	private void iconBindClick(OnGetControlArgs e, AbstractFormPlugin plugin) {
		// The list holds the picture ids that createIconAp used as image keys.
		List<String> iconPks = getPkCache(ICON_PK_VALUE);
		if (iconPks.isEmpty()) {
			return;
		}
		if (iconPks.contains(e.getKey())) {
			addControlListener(e, plugin, new Image());
		}
	}

	/**
	 * 首页动态面板绑定事件
	 * 
	 * @param e
	 * @param plugin
	 */
	private void homePageBindClick(OnGetControlArgs e, AbstractFormPlugin plugin) {
		// 查询数据库的值
		DynamicObject[] dynamicObjects = loadDataArray();
		if (dynamicObjects == null) {
			return;
		}
		// 判断需要绑定事件的控件类型
		String clickType = checkClickType(e.getKey(), dynamicObjects);
		if (IMAGE.equals(clickType)) {
			addControlListener(e, plugin, new Image());
		}
		if (VECTOR.equals(clickType)) {
			addControlListener(e, plugin, new Vector());
		}
		if (LABEL.equals(clickType)) {
			addControlListener(e, plugin, new Label());
		}
	}

	/**
	 * 判断需要事件的控件类型
	 * 
	 * @param key            控件ID
	 * @param dynamicObjects 轻应用数据
	 * @return 是事件类型
	 */
	private String checkClickType(String key, DynamicObject[] dynamicObjects) {
		// Keys follow the scheme built by createPanel and createPanelMa. For id 123: "123" is the
		// image, "vectorap_123" is the arrow and "labelap_123" is the name label.
		for (DynamicObject dynamicObject : dynamicObjects) {
			String name = dynamicObject.getString(ID);
			if (name.equals(key)) {
				return IMAGE;
			} else if ((VECTOR_AP + name).equals(key)) {
				return VECTOR;
			} else if ((LABEL_AP + name).equals(key)) {
				return LABEL;
			}
		}
		// No record matches, so the caller binds nothing for this key.
		return null;
	}

	/**
	 * 添加控件的点击事件: 设置key，绑定view，绑定点击事件
	 * 
	 * @param e      the e
	 * @param plugin the plugin
	 * @param control the control
	 */
	private void addControlListener(OnGetControlArgs e, AbstractFormPlugin plugin, Button control) {
		// The new control must carry the same key as the requested one so that the click is routed
		// back to this plugin with the right source key.
		control.setKey(e.getKey());
		control.setView(formView);
		control.addClickListener(plugin);
		// 必须把加过监听器的控件返回给底层
		e.setControl(control);
	}

	/**
	 * 隐藏应用管理 判断用户是否是管理员
	 */
	public void showManagerApp() {
		// Non-admin users get the fixed panel flexpanelap4 hidden; admins keep it.
		if (!PermissionServiceHelper.isAdminUser(RequestContext.get().getCurrUserId())) {
			formView.setVisible(false, "flexpanelap4");
		}
	}

	/**
	 * 移动端修改页面显示轻应用名称
	 */
	public void mobileMaShowName() {
		// Reads the formName custom parameter that setCustomParams puts on the detail page when it
		// is opened.
		String formName = getFormName();
		if (StringUtils.isNotBlank(formName)) {
			Label appName = formView.getControl(LABEL_APP_NAME);
			appName.setText(formName);
		}
	}

	/**
	 * 移动端展示页面删除事件
	 *
	 */
	public void doDelete(MessageBoxClosedEvent event) {
		// Acts only on the delete confirmation raised by mobileMaShowClick, and only when the user
		// answered Yes.
		if (kd.bos.dataentity.utils.StringUtils.equalsIgnoreCase(KEY_DELETE, event.getCallBackId())
				&& event.getResult() == MessageBoxResult.Yes) {
			Map<String, Object> customParams = formView.getFormShowParameter().getCustomParams();
			Object pk = customParams.get(PKID);
			if (null != pk) {
				// Deletes the light-app row whose id equals the pk custom parameter of this detail
				// page.
				DeleteServiceHelper.delete(MOBILE_LIGHT_APP, new QFilter[] { new QFilter(ID, "=", pk) });
				// Returns all custom parameters, including flexKey, so manageClosedBack on the
				// management page can hide the deleted row without re-rendering.
				formView.returnDataToParent(customParams);
				formView.close();
			}
		}
	}

	/**
	 * 轻应用管理页面返回事件
	 *
	 * @param closedCallBackEvent
	 */
	public void confirmListClosed(ClosedCallBackEvent closedCallBackEvent, String name) {
		// Two ifs with distinct constants, so at most one handler runs.
		if (MANAGE.equals(name)) {
			manageClosedBack(closedCallBackEvent);
		}
		if (MODIFY.equals(name)) {
			modifyClosedBack(closedCallBackEvent);
		}
	}

	/**
	 * 修改页面回调：选择图标、选择页面
	 *
	 * @param closedCallBackEvent
	 */
	private void modifyClosedBack(ClosedCallBackEvent closedCallBackEvent) {
		String actionId = closedCallBackEvent.getActionId();
		// The icon picker returns the picture id as a string (controlClickIcon returns the image
		// key); a value that is not a number makes parseLong throw.
		if (SHOW_ICON.equals(actionId)) {
			String returnData = (String) closedCallBackEvent.getReturnData();
			if (null == returnData) {
				return;
			}
			DynamicObject dynamicObject = BusinessDataServiceHelper
					.loadSingle(Long.parseLong(returnData), IDE_PICTURERESEDITER);
			Image image = formView.getControl(IMAGEAP);
			image.setUrl(dynamicObject.getString(FURL0));
			// Caches the URL because saveData takes the icon from the cache, not from the image
			// control.
			pageCache.put(MODIFY_IMAGE_URL, dynamicObject.getString(FURL0));

		}
		if (SELECT_PAGE.equals(actionId)) {
			// The page picker returns one PageDataInfo map from getDataInfoCache, read here
			// through its name and number entries.
			Map<String, String> returnData = (Map<String, String>) closedCallBackEvent.getReturnData();
			if (null == returnData) {
				return;
			}
			Label label = formView.getControl(LABEL_FORM);
			label.setText(returnData.get("name"));
			formView.setVisible(true, LABEL_FORM);
			formView.setVisible(false, LABEL_DEFAULT);
			// Both the whole map and its number are cached; getSaveFormNum prefers the serialized
			// map when present.
			pageCache.put(MODIFY_PAGE_INFO, SerializationUtils.toJsonString(returnData));
			pageCache.put(MODIFY_FORM_ID, returnData.get("number"));
		}
	}

	/**
	 * 轻应用管理页面返回事件
	 *
	 * @param closedCallBackEvent
	 */
	private void manageClosedBack(ClosedCallBackEvent closedCallBackEvent) {
		String actionId = closedCallBackEvent.getActionId();
		// DELETE is the callback id that showManageModifyForm registers when it opens the detail
		// page.
		if (DELETE.equals(actionId)) {
			Map<String, Object> returnData = (Map<String, Object>) closedCallBackEvent.getReturnData();
			if (null == returnData) {
				return;
			}
			// flexKey is FLEX_AP plus the record id, which is exactly the key initFlexPanelMa gave
			// that row, so only the deleted row disappears.
			formView.setVisible(false, (String) returnData.get("flexKey"));
		}
	}


	/**
	 * 按钮等控件的点击事件
	 * 
	 * @param evt    the evt
	 * @param plugin
	 * @param name   页面名称
	 */
	public void click(EventObject evt, AbstractFormPlugin plugin, String name) {
		// The name identifies which of the screens the calling plugin belongs to; an unknown name
		// ignores the click.
		switch (name) {
			case MODIFY:
				mobileModifyClick(evt, plugin);
				break;
			case MA_SHOW:
				mobileMaShowClick(evt, plugin);
				break;
			case MANAGE:
				controlClickMa(evt, plugin);
				break;
			case HOME:
				controlClick(evt);
				break;
			case ICON:
				controlClickIcon(evt);
				break;
			case PAGE:
				controlClickPage(evt);
				break;
			default:
				break;
		}
	}

	/**
	 * 根据页签标记，查询数据保存到缓存中
	 *
	 * @param tab
	 */
	public List<PageDataInfo> queryPageData(String tab) {
		// 记录当前页签
		pageCache.put(PAGE_CURRENT_TAB, tab);
		String fields = "id, number, name";
		// A new filter on each call, since getAppByUser appends conditions to the filter it is
		// given.
		QFilter visible = new QFilter("visible", "=", true);
		// 查询并返回数据
		if (TAB_CLOUD.equals(tab)) {
			return changeToDataInfo(getCloudByUser(visible, fields));
		}
		if (TAB_APP.equals(tab)) {
			// The cloud picked on the previous step is stored under "labelcloudvalue" by
			// savePageValue; if it is blank the code falls through and returns an empty list.
			String s = pageCache.get(TAB_CLOUD + "value");
			if (StringUtils.isNotBlank(s)) {
				return changeToDataInfo(getAppByUser(visible, s));
			}
		}
		if (TAB_GROUP.equals(tab)) {
			// The app id picked on the app step; its metadata supplies the function groups shown
			// as rows.
			String s = pageCache.get(TAB_APP + "value");
			// 加载应用元数据
			AppMetadata appMetadata = AppMetaServiceHelper.loadAppMetadataById(s, false);
			// 查询应用下所有的分组
			List<AppFunctionPacketElement> appFunctionPackets;
			appFunctionPackets = appMetadata.getAppFunctionPackets();
			return changeToDataInfo(appFunctionPackets);
		}
		if (TAB_PAGE.equals(tab)) {
			// Both earlier selections narrow the page query; the JSONArray overload of
			// changeToDataInfo also caches the resulting list.
			String bizGroupId = pageCache.get(TAB_GROUP + "value");
			String bizAppId = pageCache.get(TAB_APP + "value");
			JSONArray selectedUnitPages = DevportalUtil.getSelectedUnitPages(bizAppId, bizGroupId, "all", "AllFormModel", "number");
			return changeToDataInfo(selectedUnitPages);
		}
		return Collections.emptyList();
	}

	/**
	 * 根据人员查询云
	 *
	 * @param visible 条件
	 * @param fields
	 * @return 云数据
	 */
	private DynamicObjectCollection getCloudByUser(QFilter visible, String fields) {
		// A separate filter is needed because the visible filter passed in receives the app
		// conditions inside getAppByUser.
		QFilter qFilter = new QFilter("visible", "=", true);
		DynamicObjectCollection collection = getAppByUser(visible, "");
		// Collects each distinct non-null cloud id from the apps the user may use, so only clouds
		// that contain at least one such app are listed.
		List<String> ids = collection.stream().filter(v -> v.get("bizcloud")!=null).map(v -> v.getString("bizcloud")).distinct().collect(Collectors.toList());
		qFilter.and("id", "in", ids);
		return QueryServiceHelper.query("bos_devportal_bizcloud", fields, new QFilter[]{qFilter});
	}

	/**
	 * 根据人员查询应用
	 *
	 * @param visible 条件
	 * @param cloudId 云id
	 * @return
	 */
	private DynamicObjectCollection getAppByUser(QFilter visible, String cloudId) {
		// Mutates the caller's filter: it adds a masterid condition (null or a single space) and,
		// when a cloud is given, a cloud match.
		visible.and(new QFilter("masterid", "is null", null).or("masterid", "=", " "));
		if (StringUtils.isNotBlank(cloudId)) {
			visible.and("bizcloud", "=", cloudId);
		}
		// Restricts the result to the app ids the permission service grants the current user.
		List<String> list = PermissionServiceHelper.getUserBizApps(RequestContext.get().getCurrUserId());
		visible.and("id", "in", list);
		// The bizcloud alias is what getCloudByUser reads from each returned row.
		return QueryServiceHelper.query("bos_devportal_bizapp", "id, number, name,bizcloud.id bizcloud", new QFilter[]{visible});
	}


	/**
	 * 获取快捷入口图片分类并渲染到界面
	 *
	 */
	public void createIconAp() {
		// Pictures in the shortcut_entrance category become the icon choices; with none, nothing
		// is drawn and no id list is cached.
		DynamicObjectCollection query = QueryServiceHelper.query(IDE_PICTURERESEDITER, ICON_CL, new QFilter[]{new QFilter(CATEGORY, "=", SHORTCUT_ENTRANCE)});
		if (query == null || query.isEmpty()) {
			return;
		}
		List<String> iconPks = new ArrayList<>(32);
		int index = 0;
		Container container = formView.getControl(FLEX_CONTENT);
		for (DynamicObject dynamicObject : query) {
			FlexPanelAp panelAp = new FlexPanelAp();
			// Each 54px wrapper panel is keyed FLEX_AP plus the picture id, and the 40px image
			// inside is keyed by the bare picture id.
			panelAp.setKey(FLEX_AP + dynamicObject.getString(ID));
			panelAp.setId(FLEX_AP + dynamicObject.getString(ID));
			panelAp.setDirection(ROW);
			panelAp.setJustifyContent(CENTER);
			panelAp.setAlignContent(CENTER);
			panelAp.setAlignItems(CENTER);
			panelAp.setWidth(new LocaleString("54px"));
			panelAp.setHeight(new LocaleString("54px"));
			panelAp.setGrow(0);
			panelAp.setShrink(0);
			Margin margin = new Margin();
			margin.setLeft("20px");
			margin.setRight("20px");
			margin.setTop("10px");
			margin.setBottom("10px");
			Style style = new Style();
			style.setMargin(margin);
			panelAp.setStyle(style);

			ImageAp imageAp = new ImageAp();
			imageAp.setId(dynamicObject.getString(ID));
			// The picture id is the image key, which lets controlClickIcon return the key itself
			// as the selected id.
			imageAp.setKey(dynamicObject.getString(ID));
			imageAp.setName(new LocaleString(dynamicObject.getString("fname")));
			imageAp.setImageKey(dynamicObject.getString(FURL0));
			imageAp.setHeight(new LocaleString("40px"));
			imageAp.setWidth(new LocaleString("40px"));
			imageAp.setClickable(true);
			panelAp.getItems().add(imageAp);
			container.getItems().addAll(panelAp.buildRuntimeControl().getItems());
			List<Map<String, Object>> itemMaps = new ArrayList<>(8);
			itemMaps.add(panelAp.createControl());
			// Inserting at the running index keeps the icons in query order ahead of any controls
			// already in the container.
			container.insertControls(index, itemMaps);
			// Re-indexed after every insert, so the view knows each new key before the next one is
			// added.
			formView.createControlIndex(container.getItems());
			iconPks.add(dynamicObject.getString(ID));
			index++;
		}
		// Saved only after the loop; iconBindClick and controlClickIcon rely on this list to
		// recognise icon keys.
		savePkCache(iconPks, ICON_PK_VALUE);
	}

	/**
	 * 渲染修改页面回显数据
	 */
	public void loadModifyData() {
		// Without a pk the modify page is creating a new app, so there is nothing to pre-fill.
		Object pk = formView.getFormShowParameter().getCustomParam(PKID);
		if (null == pk) {
			return;
		}
		DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(pk, MOBILE_LIGHT_APP);
		dataModel.setValue(APP_NAME, dynamicObject.get(APP_NAME));
		Image image = formView.getControl(IMAGEAP);
		image.setUrl(dynamicObject.getString(ICON_URL));
		// Caching the current URL lets saveData keep the existing icon when the user does not pick
		// a new one.
		pageCache.put(MODIFY_IMAGE_URL, dynamicObject.getString(ICON_URL));
		dataModel.setValue(FORM_TYPE, dynamicObject.getString(FORM_TYPE));
		// A form type of "1" means formnum holds a form number, whose caption is shown; any other
		// value treats formnum as the custom link and makes the URL field required.
		if ("1".equals(dynamicObject.getString(FORM_TYPE))) {
			setVisibleValue(FLEX_URL, FLEX_FORM);
			setFormNameByNum(dynamicObject.getString(FORMNUM));
			setUrlInput(false);
		} else {
			setUrlInput(true);
			setVisibleValue(FLEX_FORM, FLEX_URL);
			dataModel.setValue(URL, dynamicObject.getString(FORMNUM));
		}
	}

	/**
	 * 设置url必填
	 *
	 * @param b
	 */
	private void setUrlInput(boolean b) {
		// Toggles whether the URL text field must be filled, which matters only when the link
		// section is shown.
		TextEdit textEdit = formView.getControl(URL);
		textEdit.setMustInput(b);
	}

	/**
	 * 轻应用修改页面属性改变事件
	 *
	 * @param type
	 * @param e
	 * @param plugin
	 */
	public void propertyChanged(PropertyChangedArgs e, AbstractFormPlugin plugin, String type) {
		// Only the modify page reacts to property changes; other types are ignored.
		switch (type) {
			case MODIFY:
				modifyChange(e, plugin);
				break;
			default:
				break;
		}
	}

	/**
	 * 渲染当前页面数据并缓存pk id
	 *
	 */
	public void renderPageData(String tab) {
		// Shows the container for this tab and hides the other three before querying, so even an
		// empty result switches the visible step.
		String currentFlex = showCurrentFlex(tab);
		// The return row is hidden only on the cloud step, which has no previous step.
		if (!TAB_CLOUD.equals(tab)) {
			formView.setVisible(true, FLEXRETURN);
		} else {
			formView.setVisible(false, FLEXRETURN);
		}
		List<PageDataInfo> data = queryPageData(tab);
		// With no rows the method returns before the counter and pk map are updated, so the cache
		// still holds the previous render's keys for this tab.
		if (data == null || data.isEmpty()) {
			return;
		}
		// Per-tab render counter stored under tab + "times". The first render of labelapp builds
		// flexaplabelapp0 and hides a non-existent flexaplabelapp-1; the next builds
		// flexaplabelapp1 and hides flexaplabelapp0.
		Integer times = getTabTimes(tab);
		Map<String, String> map = new HashMap<>(data.size());
		FlexPanelAp headFlex = new FlexPanelAp();
		headFlex.setKey(FLEX_AP + tab + times);
		headFlex.setId(FLEX_AP + tab + times);
		headFlex.setDirection(COLUMN);
		headFlex.setJustifyContent(FLEX_START);
		headFlex.setWrap(false);
		Container flexCloud = formView.getControl(currentFlex);
		List<String> visibleList = new ArrayList<>(data.size());
		for (PageDataInfo pageDataInfo : data) {
			String pk = pageDataInfo.getId();
			FlexPanelAp flexPanelAp = new FlexPanelAp();
			// Each row is a 44px full-width line with a bottom divider; its label key is the bare
			// pk, which is what click handlers receive as the source key.
			flexPanelAp.setKey(FLEX_AP + tab + pk);
			flexPanelAp.setId(FLEX_AP + tab + pk);
			flexPanelAp.setDirection(ROW);
			flexPanelAp.setJustifyContent(FLEX_START);
			flexPanelAp.setAlignItems(CENTER);
			flexPanelAp.setAlignContent(CENTER);
			flexPanelAp.setShrink(0);
			flexPanelAp.setGrow(0);
			flexPanelAp.setHeight(new LocaleString("44px"));
			flexPanelAp.setWidth(new LocaleString("100%"));
			Border border = new Border();
			border.setBottom(PX_SOLID_D9);
			Style style = new Style();
			style.setBorder(border);
			flexPanelAp.setStyle(style);

			LabelAp labelAp = new LabelAp();
			labelAp.setId(pk);
			labelAp.setKey(pk);
			labelAp.setName(new LocaleString(pageDataInfo.getName()));
			labelAp.setFontSize(14);
			Margin marginLabel = new Margin();
			marginLabel.setLeft("12px");
			Style styleLabel = new Style();
			styleLabel.setMargin(marginLabel);
			labelAp.setStyle(styleLabel);
			labelAp.setClickable(true);
			flexPanelAp.getItems().add(labelAp);
			// 只有多选页面才需要显示选择按钮
			if (TAB_PAGE.equals(tab)) {
				showSelectVector(pk, flexPanelAp, visibleList);
			}
			headFlex.getItems().add(flexPanelAp);
			// Maps the lower-cased pk to the pk as stored, so lookups by the lower-cased control
			// key get the original value back.
			map.put(pk.toLowerCase(), pk);
		}
		flexCloud.getItems().addAll(headFlex.buildRuntimeControl().getItems());
		List<Map<String, Object>> itemMaps = new ArrayList<>(8);
		itemMaps.add(headFlex.createControl());
		// Position 0 puts the new list ahead of the older one, which the next lines hide.
		flexCloud.insertControls(0, itemMaps);
		formView.createControlIndex(flexCloud.getItems());
		formView.setVisible(false, FLEX_AP + tab + (times - 1));
		pageCache.put(tab + "load", "1");
		// Bumped after use, so the next render of this tab gets a new key and can hide this one.
		pageCache.put(tab + "times", times + 1 + "");
		// The cached map is what pageTabBindClick uses to bind row clicks and what savePageValue
		// uses to turn a clicked key into the stored value.
		savePkCache(map, PAGE_PK_VALUES + tab);
		// Run after insertion and indexing, so every check-mark key already exists on the view.
		setVisibleFalse(visibleList);
	}


	/**
	 * 显示选择矢量框
	 *
	 * @param pk
	 * @param flexPanelAp
	 * @param visibleList
	 */
	private void showSelectVector(String pk, FlexPanelAp flexPanelAp, List<String> visibleList) {
		// The wrapper key is "veFlex" plus pk and the icon key is "ve" plus pk; controlClickPage
		// shows and hides the check mark by the "ve" key.
		FlexPanelAp vectorFlexAp = new FlexPanelAp();
		vectorFlexAp.setKey("veFlex" + pk);
		vectorFlexAp.setId("veFlex" + pk);
		vectorFlexAp.setDirection(ROW);
		vectorFlexAp.setJustifyContent(FLEX_END);
		vectorFlexAp.setAlignItems(CENTER);
		vectorFlexAp.setAlignContent(CENTER);
		vectorFlexAp.setWrap(false);
		VectorAp vectorAp = new VectorAp();
		vectorAp.setKey("ve" + pk);
		vectorAp.setId("ve" + pk);
		vectorAp.setWidth(new LocaleString("16px"));
		vectorAp.setHeight(new LocaleString("16px"));
		vectorAp.setfontClass("kdfont kdfont-danliexuanze");
		vectorAp.setForeColor("#276FF5");
		Margin veMargin = new Margin();
		veMargin.setRight("12px");
		Style veStyle = new Style();
		veStyle.setMargin(veMargin);
		vectorAp.setStyle(veStyle);
		vectorFlexAp.getItems().add(vectorAp);
		flexPanelAp.getItems().add(vectorFlexAp);
		// Recorded so renderPageData can hide every check mark once the rows are on the view.
		visibleList.add("ve" + pk);
	}


	/**
	 * 添加图标按钮点击事件
	 *
	 * @param evt
	 */
	private void controlClickPage(EventObject evt) {
		// Every click first hides the confirm and selected panels, so confirm reappears only after
		// a fresh row pick on the page step.
		formView.setVisible(false, FLEXCONFIRM, FLEXSELECTED);
		Control source = (Control) evt.getSource();
		String key = source.getKey();
		// 直接返回上一页
		if (LABEL_RETURN.equals(key)) {
			// Steps back one tab: app to cloud, group to app, page to group. The earlier tab is
			// re-rendered from the database rather than restored.
			String step = previousStep();
			setLabelText(step);
			clickToNext(step);
			pageCache.put(PAGE_CURRENT_TAB, step);
			return;
		}
		// 直接将数据返回至父界面，并关闭页面
		if (LABEL_CONFIRM.equals(key)) {
			// Sends the cached PageDataInfo map of the selected page to modifyClosedBack, or null
			// when it cannot be found.
			formView.returnDataToParent(getDataInfoCache(PAGE_TAB_DATA_INFO, pageCache.get("labelpagevalue")));
			formView.close();
			return;
		}
		if (LABEL_CLOSE.equals(key)) {
			formView.close();
			return;
		}
		// 如果是多选页面处理逻辑有所不同
		if (TAB_PAGE.equals(pageCache.get(PAGE_CURRENT_TAB))) {
			String s = pageCache.get("labelpagevalue");
			// Hides the previously selected row's check mark, then shows the new one and the
			// confirm panel.
			formView.setVisible(false, "ve" + s);
			formView.setVisible(true, FLEXCONFIRM, "ve" + key);
			pageCache.put("labelpagevalue", key);
			return;
		}
		// On the cloud, app and group steps the click stores the chosen value and renders the next
		// step.
		String next = setNextStep(key);
		clickToNext(next);
	}

	/**
	 * 返回上一步
	 *
	 * @return
	 */
	private String previousStep() {
		// The current tab must already be cached by an earlier queryPageData call; any tab other
		// than the three listed yields null.
		String tab = pageCache.get(PAGE_CURRENT_TAB);
		if (tab.equals(TAB_APP)) {
			return TAB_CLOUD;
		}
		if (tab.equals(TAB_GROUP)) {
			return TAB_APP;
		}
		if (tab.equals(TAB_PAGE)) {
			return TAB_GROUP;
		}
		return null;
	}

	/**
	 * 点击找到下一页
	 *
	 * @param next
	 */
	private void clickToNext(String next) {
		// 渲染出下一页
		renderPageData(next);
	}

	/**
	 * 设置下一步
	 *
	 * @param key
	 */
	private String setNextStep(String key) {
		String currentTab = pageCache.get(PAGE_CURRENT_TAB);
		// Must run before PAGE_CURRENT_TAB is advanced, because the value is stored under the tab
		// that was clicked. A click on cloud row X stores pkMap(labelcloud).get(X) under
		// "labelcloudvalue", which queryPageData then reads for the app step.
		savePageValue(key, currentTab);
		String next = getNext(currentTab);
		pageCache.put(PAGE_CURRENT_TAB, next);
		setLabelText(next);
		return next;
	}

	/**
	 * 获取下一个
	 *
	 * @param tab
	 * @return
	 */
	private String getNext(String tab) {
		// The page tab has no next step; controlClickPage handles that tab before ever reaching
		// setNextStep.
		if (TAB_CLOUD.equals(tab)) {
			return TAB_APP;
		}
		if (TAB_APP.equals(tab)) {
			return TAB_GROUP;
		}
		if (TAB_GROUP.equals(tab)) {
			return TAB_PAGE;
		}
		return null;
	}

	/**
	 * 缓存页面选择数据
	 *
	 * @param key
	 */
	private void savePageValue(String key, String tab) {
		Map<String, String> pkMapCache = getPkMapCache(PAGE_PK_VALUES + tab);
		// Stores the pk as originally returned, looked up through the lower-cased key map built by
		// renderPageData.
		pageCache.put(tab + "value", pkMapCache.get(key));
	}

	/**
	 * 设置label提示文本
	 *
	 * @param tab
	 */
	private void setLabelText(String tab) {
		// The prompt label lives under the cloud tab key and is reused on every step; any
		// unmatched tab, including null, falls back to the cloud prompt.
		Label label = formView.getControl("labelcloud");
		String msg = ResManager.loadKDString("请选择云", "LightAppMobileService_1", BOS_PORTAL_PLUGIN);
		if (TAB_APP.equals(tab)) {
			msg = ResManager.loadKDString("请选择应用", "LightAppMobileService_2", BOS_PORTAL_PLUGIN);
		}
		if (TAB_GROUP.equals(tab)) {
			msg = ResManager.loadKDString("请选择分组", "LightAppMobileService_3", BOS_PORTAL_PLUGIN);
		}
		if (TAB_PAGE.equals(tab)) {
			msg = ResManager.loadKDString("请选择页面", "LightAppMobileService_4", BOS_PORTAL_PLUGIN);
		}
		label.setText(msg);
	}

	/**
	 * 轻应用修改点击事件
	 * 
	 * @param evt
	 */
	private void mobileModifyClick(EventObject evt, AbstractFormPlugin plugin) {
		Control source = (Control) evt.getSource();
		String key = source.getKey();
		// The image, the vector and their panel all open the icon picker, whose result arrives in
		// modifyClosedBack under SHOW_ICON.
		if (IMAGEAP.equals(key) || VECTORAP.equals(key) || FLEXPANELICON.equals(key)) {
			showIconPage(plugin);
		}
		if (BUTTON_CLOSE.equals(key)) {
			// 关闭父级页面并刷新
			closeParent();
			formView.close();
		}
		// Any of the three page-selection controls opens the page picker, whose result arrives
		// under SELECT_PAGE.
		if (VECTOR_FORM.equals(key) || LABEL_DEFAULT.equals(key) || LABEL_FORM.equals(key)) {
			showPageInfo(plugin);
		}
		if (BUTTON_SAVE.equals(key)) {
			// 保存数据
			saveData();
			closeParent();
			// 关闭页面
			formView.close();
		}
	}

	/**
	 * 关闭父级页面并刷新
	 */
	private void closeParent() {
		// Nothing happens unless the parent is a mobile view.
		if (formView.getParentView() != null && formView.getParentView() instanceof MobileFormView) {
			MobileFormView view = (MobileFormView) formView.getParentView();
			// Opened from the detail page: refreshes its parent (the list) and closes the detail
			// page, whose content may be out of date after the edit.
			if (MOBILE_LIGHT_APP_SHOW.equals(view.getFormId())) {
				view.getParentView().updateView();
				view.close();
			}
			if (MOBILE_LIGHT_APP_MANAGE.equals(view.getFormId()) ||
					MOBILE_LIGHT_APP_HOME.equals(view.getFormId())) {
				// Opened directly from the management or home page: that page is updated and
				// handed to sendFormAction on this view.
				view.updateView();
				formView.sendFormAction(view);
			}
		}
	}

	/**
	 * 保存当前页面数据
	 */
	private void saveData() {
		DynamicObject dynamicObject;
		Object pk = formView.getFormShowParameter().getCustomParam(PKID);
		// A pk parameter means editing an existing row; without it a new object of the light-app
		// entity type is created.
		if (pk != null) {
			dynamicObject = BusinessDataServiceHelper.loadSingle(pk, MOBILE_LIGHT_APP);
		} else {
			MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(MOBILE_LIGHT_APP);
			dynamicObject = new DynamicObject(mainEntityType);
		}
		Object formType = dataModel.getValue(FORM_TYPE);
		dynamicObject.set(APP_NAME, dataModel.getValue(APP_NAME));
		// The icon comes from the cache filled by loadModifyData or the icon picker; if neither
		// ran, null is stored.
		dynamicObject.set(ICON_URL, pageCache.get(MODIFY_IMAGE_URL));
		dynamicObject.set(FORM_TYPE, formType);
		dynamicObject.set(FORMNUM, getSaveFormNum(formType));
		// Always enabled, which is what loadDataArrayFromDB filters on, so a saved app appears on
		// home and management.
		dynamicObject.set("enable", true);
		SaveServiceHelper.save(new DynamicObject[] { dynamicObject });
		formView.showSuccessNotification(ResManager.loadKDString("保存成功。",
				"OpConfirmListPlugin_8", BOS_PORTAL_PLUGIN));
	}


	/**
	 * 获取页面表单编号
	 * 
	 * @param formType
	 */
	private String getSaveFormNum(Object formType) {
		String data = pageCache.get(MODIFY_PAGE_INFO);
		Map<String, String> map;
		// Compares with the string "1", so any other value or type, including null, is saved as a
		// custom link taken from the URL field.
		if ("1".equals(formType)) {
			// No page picked in this session: falls back to the form id cached by
			// setFormNameByNum, which is null if that form had no config or caption.
			if (data == null) {
				return pageCache.get(MODIFY_FORM_ID);
			} else {
				map = SerializationUtils.fromJsonString(data, Map.class);
				return map.get("number");
			}
		}
		return (String) dataModel.getValue(URL);
	}

	/**
	 * 选择页面
	 * @param plugin
	 */
	private void showPageInfo(AbstractFormPlugin plugin) {
		// Floating page picker; closing it calls the plugin back under SELECT_PAGE, handled by
		// modifyClosedBack.
		MobileFormShowParameter parameter = new MobileFormShowParameter();
		parameter.setFormId(MOBILE_LIGHT_APP_PAGE);
		OpenStyle openStyle = new OpenStyle();
		openStyle.setShowType(ShowType.Floating);
		parameter.setOpenStyle(openStyle);
		parameter.setCaption(ResManager.loadKDString("选择图标", "LightAppMobileService_5",
				BOS_PORTAL_PLUGIN));
		CloseCallBack closeCallBack = new CloseCallBack(plugin, SELECT_PAGE);
		parameter.setCloseCallBack(closeCallBack);
		formView.showForm(parameter);
	}

	/**
	 * 选择图标
	 * @param plugin
	 */
	private void showIconPage(AbstractFormPlugin plugin) {
		// Floating icon picker; closing it calls the plugin back under SHOW_ICON, handled by
		// modifyClosedBack.
		MobileFormShowParameter parameter = new MobileFormShowParameter();
		parameter.setFormId(MOBILE_LIGHT_APP_ICON);
		OpenStyle openStyle = new OpenStyle();
		openStyle.setShowType(ShowType.Floating);
		parameter.setOpenStyle(openStyle);
		parameter.setCaption(ResManager.loadKDString("选择页面", "LightAppMobileService_6",
				BOS_PORTAL_PLUGIN));
		CloseCallBack closeCallBack = new CloseCallBack(plugin, SHOW_ICON);
		parameter.setCloseCallBack(closeCallBack);
		formView.showForm(parameter);
	}

	/**
	 * 轻应用图标选择点击事件
	 * 
	 * @param evt
	 *    
	 */
	private void controlClickIcon(EventObject evt) {
		Control source = (Control) evt.getSource();
		String key = source.getKey();
		// The close key is not in the icon list, so after closing no data is returned.
		if (BUTTON_CLOSE.equals(key)) {
			formView.close();
		}
		List<String> iconPks = getPkCache(ICON_PK_VALUE);
		if (null == iconPks) {
			return;
		}
		// A clicked picture id is returned as a string, which modifyClosedBack parses back into a
		// long.
		if (iconPks.contains(key)) {
			formView.returnDataToParent(key);
			formView.close();
		}
	}

	/**
	 * 获取应用名称
	 */
	private String getFormName() {
		Map<String, Object> customParams = formView.getFormShowParameter().getCustomParams();
		// Null when the page was opened without a formName parameter, for example when the
		// record's app name was empty.
		return (String) customParams.get(FORM_NAME);
	}

	/**
	 * 获取管理页面点击控件的id
	 * 
	 * @param control 控件
	 */
	private String getManageClickKey(Control control) {
		String key = control.getKey();
		if (control instanceof Label) {
			// Strips the prefix: "labelap_123" splits into "" and "123", so "123" is returned. The
			// vector branch does the same for "vectorap_123", and an image key is already the bare
			// id.
			return key.split(LABEL_AP)[1];
		}
		if (control instanceof Vector) {
			return key.split(VECTOR_AP)[1];
		}
		return key;
	}

	/**
	 * 打开修改对应的表单
	 * 
	 * @param dynamicObject   表单元数据
	 * @param plugin  插件
	 */
	private void showManageModifyForm(DynamicObject dynamicObject, AbstractFormPlugin plugin) {
		MobileFormShowParameter parameter = new MobileFormShowParameter();
		// Parameters are set before the form id; a null record leaves them unset.
		setCustomParams(dynamicObject, parameter);
		parameter.setFormId(MOBILE_LIGHT_APP_SHOW);
		OpenStyle openStyle = new OpenStyle();
		openStyle.setShowType(ShowType.Modal);
		parameter.setOpenStyle(openStyle);
		parameter.setShowTitle(true);
		// The DELETE callback lets manageClosedBack hide the row when the detail page returns its
		// parameters after a deletion; a close without return data is ignored there.
		CloseCallBack closeCallBack = new CloseCallBack(plugin, DELETE);
		parameter.setCloseCallBack(closeCallBack);
		formView.showForm(parameter);
	}

	/**
	 * 设置自定义参数
	 * @param dynamicObject
	 * @param parameter
	 */
	private void setCustomParams(DynamicObject dynamicObject, MobileFormShowParameter parameter) {
		if (dynamicObject == null) {
			return;
		}
		ILocaleString localeString = dynamicObject.getLocaleString(APP_NAME);
		if (null != localeString) {
			// Passes the localized app name, which the detail page shows and uses in the delete
			// prompt.
			parameter.setCustomParam(FORM_NAME, localeString.getLocaleValue());
		}
		parameter.setCustomParam(PKID, dynamicObject.getPkValue());
		// Built the same way as the row key in initFlexPanelMa so the row can be hidden after
		// deletion.
		parameter.setCustomParam("flexKey", FLEX_AP + dynamicObject.getString(ID));
	}

	/**
	 * 打开应用管理页面
	 */
	private void showManagerAppForm() {
		// No close callback, so the home page is refreshed only through closeParent calls made
		// from the management page.
		MobileFormShowParameter parameter = new MobileFormShowParameter();
		parameter.setFormId(MOBILE_LIGHT_APP_MANAGE);
		OpenStyle openStyle = new OpenStyle();
		openStyle.setShowType(ShowType.Floating);
		parameter.setOpenStyle(openStyle);
		parameter.setShowTitle(true);
		formView.showForm(parameter);
	}

	/**
	 * 打开对应的表单或者自定义链接
	 *
	 * @param dynamicObject 查询出来的对应的值
	 */
	private void showDisplayForm(DynamicObject dynamicObject) {
		if (dynamicObject == null) {
			return;
		}
		// formnum holds either a form number or a URL path, depending on the form type.
		String formId = dynamicObject.getString(FORMNUM);
		if ("1".equals(dynamicObject.getString(FORM_TYPE))) {
			MobileFormShowParameter parameter = new MobileFormShowParameter();
			parameter.setFormId(formId);
			OpenStyle openStyle = new OpenStyle();
			openStyle.setShowType(ShowType.Floating);
			parameter.setOpenStyle(openStyle);
			formView.showForm(parameter);
		}
		if ("2".equals(dynamicObject.getString(FORM_TYPE))) {
			// For type "2" the stored value is appended directly to the domain context URL; types
			// other than "1" and "2" open nothing.
			formView.openUrl(UrlService.getDomainContextUrl() + formId);
		}
	}

	/**
	 * 获取控件对应的动态对象
	 * 
	 * @param dynamicObjects 轻应用数据
	 * @param key            控件的key
	 */
	private DynamicObject getCurrentDynamicObject(DynamicObject[] dynamicObjects, String key) {
		if (dynamicObjects == null) {
			return null;
		}
		for (DynamicObject object : dynamicObjects) {
			// Linear search by id string; null when no record matches, which every caller
			// tolerates.
			if (key.equals(object.getString(ID))) {
				return object;
			}
		}
		return null;
	}

	/**
	 * 创建管理页动态面板控件
	 * 
	 * @param dynamicObjects 轻应用数据
	 */
	private FlexPanelAp createDynamicPanelMa(DynamicObject[] dynamicObjects) {
		// A null return makes createControl hide the last rendered panel instead of inserting an
		// empty one.
		if (dynamicObjects == null || dynamicObjects.length < 1) {
			return null;
		}
		return createPanelMa(dynamicObjects);
	}

	/**
	 * 创建管理动态子面板 并赋值
	 * 
	 * @param dynamicObjects 轻应用数据
	 */
	private FlexPanelAp createPanelMa(DynamicObject[] dynamicObjects) {
		// Takes a new key from the manage render counter; the column layout set there stacks the
		// rows.
		FlexPanelAp flexPanelAp = initFlexPanelContent(MANAGE);
		int index = 0;
		for (DynamicObject dynamicObject : dynamicObjects) {
			String formNum = dynamicObject.getString(ID);
			// Row structure: the outer panel keyed FLEX_AP + id holds an inner panel with image
			// and label, followed by the arrow vector.
			FlexPanelAp panelAp = initFlexPanelMa(formNum, index);
			FlexPanelAp panelAp2 = addFlexPanelAp(formNum);
			addImageAp(panelAp2, dynamicObject.getString(ICON_URL), formNum);
			addLabelAp(panelAp2, dynamicObject.getLocaleString(APP_NAME), formNum);
			panelAp.getItems().add(panelAp2);
			addVectorAp(panelAp, formNum);
			flexPanelAp.getItems().add(panelAp);
			// The index is used only to give the first row a top border.
			index++;
		}
		return flexPanelAp;
	}

	/**
	 * 添加管理页放置图标与名称的面板
	 *
	 * @param formNum
	 */
	private FlexPanelAp addFlexPanelAp(String formNum) {
		FlexPanelAp panelAp = new FlexPanelAp();
		// This panel grows to take the free width, pushing the arrow vector to the right edge of
		// the row.
		panelAp.setKey("flexap1" + formNum);
		panelAp.setDirection(ROW);
		panelAp.setAlignItems(CENTER);
		panelAp.setGrow(1);
		panelAp.setShrink(1);
		panelAp.setJustifyContent(FLEX_START);
		return panelAp;
	}

	/**
	 * 添加箭头
	 * 
	 * @param panelAp
	 * @param formNum
	 */
	private void addVectorAp(FlexPanelAp panelAp, String formNum) {
		VectorAp vectorAp = new VectorAp();
		// The "vectorap_" prefix is what checkClickType and getManageClickKey use to recognise the
		// arrow and recover the id.
		vectorAp.setKey(VECTOR_AP + formNum);
		vectorAp.setfontClass(KDFONT_KDFONT_JINRU);
		vectorAp.setForeColor("#cccccc");
		Style style1 = new Style();
		Margin margin1 = new Margin();
		margin1.setRight("12px");
		margin1.setLeft("12px");
		style1.setMargin(margin1);
		vectorAp.setStyle(style1);
		panelAp.getItems().add(vectorAp);
	}

	/**
	 * 添加名称
	 * 
	 * @param panelAp2 应用列表
	 * @param appName  应用名称
	 * @param formNum  表单id
	 */
	private void addLabelAp(FlexPanelAp panelAp2, ILocaleString appName, String formNum) {
		// 集成labelap
		LabelAp labelAp = new LabelAp();
		labelAp.setKey(LABEL_AP + formNum);
		labelAp.setId(LABEL_AP + formNum);
		// Requires a non-null localized app name; the current locale value becomes the label text.
		labelAp.setName(new LocaleString(appName.getLocaleValue()));
		labelAp.setClickable(true);
		labelAp.setFontSize(16);
		panelAp2.getItems().add(labelAp);
	}

	/**
	 * 添加图标
	 * 
	 * @param panelAp2 应用列表
	 * @param iconurl  图标地址
	 * @param formNum  表单id
	 */
	private void addImageAp(FlexPanelAp panelAp2, String iconurl, String formNum) {
		// 集成imageap
		ImageAp imageAp = new ImageAp();
		// Keyed by the bare record id, which checkClickType treats as the image case.
		imageAp.setKey(formNum);
		imageAp.setImageKey(iconurl);
		imageAp.setWidth(new LocaleString("24px"));
		imageAp.setHeight(new LocaleString("24px"));
		imageAp.setId(formNum);
		imageAp.setName(new LocaleString(imgName));
		imageAp.setClickable(true);
		Style style = new Style();
		Margin margin = new Margin();
		margin.setRight("12px");
		margin.setLeft("12px");
		style.setMargin(margin);
		imageAp.setStyle(style);
		panelAp2.getItems().add(imageAp);
	}

	/**
	 * 初始化动态管理面板
	 * 
	 * @param formNum 表单id
	 * @param index   序号
	 */
	private FlexPanelAp initFlexPanelMa(String formNum, int index) {
		FlexPanelAp panelAp = new FlexPanelAp();
		panelAp.setKey(FLEX_AP + formNum);
		panelAp.setDirection(ROW);
		panelAp.setGrow(0);
		panelAp.setShrink(0);
		panelAp.setJustifyContent(FLEX_START);
		panelAp.setAlignItems(CENTER);
		panelAp.setAlignContent(CENTER);
		panelAp.setHeight(new LocaleString("48px"));
		Style style = new Style();
		Border border = new Border();
		border.setBottom(PX_SOLID_D9);
		// Every row has a bottom divider and only the first also gets a top one, so adjacent rows
		// never show a double line.
		if (index == 0) {
			border.setTop(PX_SOLID_D9);
		}
		style.setBorder(border);
		panelAp.setStyle(style);
		return panelAp;
	}

	/**
	 * 创建动态面板控件
	 * 
	 * @param dynamicObjects 轻应用数据
	 */
	private FlexPanelAp createDynamicPanel(DynamicObject[] dynamicObjects) {
		if (dynamicObjects == null || dynamicObjects.length < 1) {
			return null;
		}
		return createPanel(dynamicObjects);
	}

	/**
	 * 创建动态内部flex
	 * @param dynamicObjects
	 * @return
	 */
	private FlexPanelAp createPanel(DynamicObject[] dynamicObjects) {
		// Takes a new key from the home render counter; the wrapping row layout makes the tiles
		// flow into a grid.
		FlexPanelAp contentAp = initFlexPanelContent(HOME);
		for (DynamicObject dynamicObject : dynamicObjects) {
			String formNum = dynamicObject.getString(ID);
			FlexPanelAp panelAp = initFlexPanel(formNum);
			// 集成imageap
			ImageAp imageAp = new ImageAp();
			// The image key is the record id, so controlClick can look the record up directly from
			// a tile tap.
			imageAp.setKey(formNum);
			imageAp.setImageKey(dynamicObject.getString(ICON_URL));
			imageAp.setWidth(new LocaleString("40px"));
			imageAp.setHeight(new LocaleString("40px"));
			imageAp.setId(formNum);
			imageAp.setName(new LocaleString(imgName));
			imageAp.setClickable(true);
			panelAp.getItems().add(imageAp);
			// 集成labelap
			LabelAp labelAp = new LabelAp();
			labelAp.setKey(LABEL_AP + formNum);
			labelAp.setId(LABEL_AP + formNum);
			// Names wrap inside the 72px tile width set by initFlexPanel instead of widening the
			// tile.
			labelAp.setAutoTextWrap(true);
			ILocaleString appName = dynamicObject.getLocaleString(APP_NAME);
			labelAp.setName(new LocaleString(appName.getLocaleValue()));
			Style style = new Style();
			Margin margin = new Margin();
			margin.setTop("7px");
			style.setMargin(margin);
			labelAp.setStyle(style);
			labelAp.setFontSize(13);
			panelAp.getItems().add(labelAp);
			contentAp.getItems().add(panelAp);
		}
		return contentAp;
	}

	/**
	 * 初始化动态大面板
	 * 
	 */
	private FlexPanelAp initFlexPanelContent(String name) {
		// Reads and advances the per-page render counter. With no counter yet, the key is
		// homeflexcontent1 and "1" is stored; the next render uses homeflexcontent2.
		String s = pageCache.get(name + PAGE_TIMES);
		int time = StringUtils.isBlank(s) ? 0 : Integer.parseInt(s);
		String key = name + FLEX_CONTENT + (time + 1);
		FlexPanelAp panelAp = new FlexPanelAp();
		panelAp.setId(key);
		panelAp.setKey(key);
		panelAp.setShrink(1);
		panelAp.setGrow(1);
		panelAp.setDirection(ROW);
		panelAp.setWrap(true);
		panelAp.setAlignItems(FLEX_START);
		panelAp.setJustifyContent(FLEX_START);
		// Management overrides the home grid settings with a non-wrapping, stretched column so
		// each row spans the full width.
		if (MANAGE.equals(name)) {
			panelAp.setDirection(COLUMN);
			panelAp.setWrap(false);
			panelAp.setAlignItems(STRETCH);
			panelAp.setShrink(0);
			panelAp.setGrow(0);
		}
		// Stored here so that createControl, which runs after the build, reads the same number and
		// hides the panel one below it.
		pageCache.put(name + PAGE_TIMES, String.valueOf(time + 1));
		return panelAp;
	}

	/**
	 * 初始化动态面板
	 * 
	 * @param identifying 表单id
	 */
	private FlexPanelAp initFlexPanel(String identifying) {
		FlexPanelAp panelAp = new FlexPanelAp();
		// Only the key is set here, not the id, unlike the row panels built for the picker.
		panelAp.setKey(FLEX_AP + identifying);
		panelAp.setShrink(0);
		panelAp.setGrow(0);
		panelAp.setDirection(COLUMN);
		panelAp.setAlignItems(CENTER);
		panelAp.setAlignContent(CENTER);
		panelAp.setJustifyContent(CENTER);
		panelAp.setWidth(new LocaleString("72px"));
		Style style = new Style();
		Margin margin = new Margin();
		margin.setLeft("8px");
		margin.setRight("8px");
		margin.setBottom("8px");
		margin.setTop("8px");
		style.setMargin(margin);
		panelAp.setStyle(style);
		return panelAp;
	}

	/**
	 * 查询轻应用数据
	 */
	private DynamicObject[] loadDataArray() {
		// Loaded on first use and reused afterwards, so records changed later on this instance are
		// not seen here.
		if (dynamicObjects == null) {
			dynamicObjects = loadDataArrayFromDB();
		}
		return dynamicObjects;
	}

	/**
	 * 从数据库查询数据
	 * @return
	 */
	private DynamicObject[] loadDataArrayFromDB() {
		// Only enabled rows, with the columns listed in SELECT_CLOUNM; id is passed as the final
		// argument.
		return BusinessDataServiceHelper.load(MOBILE_LIGHT_APP, SELECT_CLOUNM,
				new QFilter[] { new QFilter("enable", "=", "1") }, ID);
	}

	/**
	 * 展示界面按钮点击事件
	 * 
	 * @param evt
	 *    
	 */
	private void mobileMaShowClick(EventObject evt, AbstractFormPlugin plugin) {
		Control source = (Control) evt.getSource();
		// Three independent checks; only the one matching the clicked key does anything.
		if (LABEL_CLOSE.equals(source.getKey())) {
			formView.close();
		}
		if (LABEL_DELETE.equals(source.getKey())) {
			// 提示是否删除的弹窗
			String formName = getFormName();
			ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener(KEY_DELETE, plugin);
			String strDeleteConfirmTip = ResManager.loadKDString("确定要删除《%s》吗？此操作不可撤销。",
					"LightAppMobileService_0", BOS_PORTAL_PLUGIN);
			// The app name replaces %s in the localized prompt; the answer reaches doDelete under
			// KEY_DELETE.
			String msg = String.format(strDeleteConfirmTip, formName);
			formView.showConfirm(msg, MessageBoxOptions.YesNo, ConfirmTypes.Delete, confirmCallBacks);
		}
		if (LABEL_MODIFY.equals(source.getKey())) {
			// Opens the modify page with this detail page's pk, so it loads and saves the same
			// record.
			showAppModifyForm(plugin);
		}
	}

	/**
	 * 打开应用信息页面
	 */
	private void showAppModifyForm(AbstractFormPlugin plugin) {
		MobileFormShowParameter parameter = new MobileFormShowParameter();
		// Copies the current view's pk parameter; when it is absent the modify page starts empty
		// and saveData creates a new row.
		parameter.setCustomParam(PKID, formView.getFormShowParameter().getCustomParam(PKID));
		parameter.setFormId(MOBILE_LIGHT_APP_MODIFY);
		OpenStyle openStyle = new OpenStyle();
		openStyle.setShowType(ShowType.Floating);
		parameter.setOpenStyle(openStyle);
		parameter.setShowTitle(true);
		CloseCallBack closeCallBack = new CloseCallBack(plugin, "app_modify");
		parameter.setCloseCallBack(closeCallBack);
		formView.showForm(parameter);
	}

	/**
	 * 管理标签页面点击
	 * 
	 * @param evt
	 * @param plugin
	 */
	private void controlClickMa(EventObject evt, AbstractFormPlugin plugin) {
		Control control = (Control) evt.getSource();
		// The return panel refreshes the opener through closeParent before this page closes.
		if (FLEXRETURN.equals(control.getKey())) {
			closeParent();
			formView.close();
			return;
		}
		if (IMAGE_ADD_APP.equals(control.getKey()) || LABEL_ADD_APP.equals(control.getKey())) {
			showAppModifyForm(plugin);
		} else {
			// Any other control is taken as a row part: its key is reduced to the record id and
			// the matching record's detail page opens.
			String key = getManageClickKey(control);
			DynamicObject dynamicObject = getCurrentDynamicObject(loadDataArray(), key);
			showManageModifyForm(dynamicObject, plugin);
		}
	}

	/**
	 * 首页点击控件事件
	 * 
	 * @param evt
	 */
	private void controlClick(EventObject evt) {
		Control control = (Control) evt.getSource();
		String key = control.getKey();
		// The two manage entry controls open the management page; every other key is looked up as
		// a record id.
		if (key.equals(IMAGE_MANAGE) || key.equals(LABEL_MANAGE)) {
			showManagerAppForm();
		} else {
			// 得到当前的动态对象
			DynamicObject dynamicObject = getCurrentDynamicObject(loadDataArray(), key);
			// 展示对应的页面或url
			showDisplayForm(dynamicObject);
		}
	}

	/**
	 * 缓存控件ID
	 * 
	 * @param pks
	 */
	private void savePkCache(Object pks, String key) {
		// Values are stored as JSON in the big-object slot, which both getters below read back.
		pageCache.putBigObject(key, SerializationUtils.toJsonString(pks));
	}

	/**
	 * 获取控件ID
	 * 
	 * @return
	 */
	private List<String> getPkCache(String key) {
		String iconPkValue = pageCache.getBigObject(key);
		if (StringUtils.isNotBlank(iconPkValue)) {
			// The JSON is read back as a plain List without element checks; an absent or blank
			// entry gives an empty list, never null.
			return SerializationUtils.fromJsonString(iconPkValue, List.class);
		}
		return Collections.emptyList();
	}

	/**
	 * 获取多选数据对应缓存
	 * @param name
	 * @return
	 */
	private Map<String, String> getDataInfoCache(String key, String name) {
		String data = pageCache.getBigObject(key);
		// The selected key is mapped through the page tab's pk map to the original pk, which for
		// pages equals the form number, and then matched against each cached entry's number.
		Map<String, String> pkMapCache = getPkMapCache(PAGE_PK_VALUES + TAB_PAGE);
		String value = pkMapCache.get(name);
		if (StringUtils.isNotBlank(data)) {
			List<Map<String, String>> infoList = SerializationUtils.fromJsonString(data, List.class);
			for (Map<String, String> map : infoList) {
				if (value.equals(map.get("number"))) {
					return map;
				}
			}
		}
		// Null when no page list is cached or no entry matches the selection.
		return null;
	}

	/**
	 * 获取控件ID
	 * 
	 * @return
	 */
	private Map<String, String> getPkMapCache(String key) {
		String iconPkValue = pageCache.getBigObject(key);
		if (StringUtils.isNotBlank(iconPkValue)) {
			// An absent or blank entry gives an empty map, never null.
			return SerializationUtils.fromJsonString(iconPkValue, Map.class);
		}
		return Collections.emptyMap();
	}

	/**
	 * 设置控件显示隐藏
	 *
	 * @param falseName
	 * @param trueName
	 */
	private void setVisibleValue(String falseName, String trueName) {
		// Hides one section and shows the other, used to switch between the form and URL parts of
		// the modify page.
		formView.setVisible(false, falseName);
		formView.setVisible(true, trueName);
	}

	/**
	 * 根据id设置表单名称
	 *
	 * @param formId
	 */
	private void setFormNameByNum(String formId) {
		FormConfig formConfig = FormMetadataCache.getFormConfig(formId);
		// The caption is shown and the form id cached only when the form has a config with a
		// caption; otherwise the placeholder label stays.
		if (formConfig != null && formConfig.getCaption() != null) {
			setFormNameValue(formConfig.getCaption().getLocaleValue());
			pageCache.put(MODIFY_FORM_ID, formId);
		}
	}

	/**
	 * 设置表单名称
	 *
	 * @param localeValue
	 */
	private void setFormNameValue(String localeValue) {
		formView.setVisible(true, LABEL_FORM);
		formView.setVisible(false, LABEL_DEFAULT);
		Label labelForm = formView.getControl(LABEL_FORM);
		labelForm.setText(localeValue);
	}

	/**
	 * 修改轻应用属性改变事件
	 *
	 * @param e
	 * @param plugin
	 */
	private void modifyChange(PropertyChangedArgs e, AbstractFormPlugin plugin) {
		if (FORM_TYPE.equals(e.getProperty().getName())) {
			// Only the first change entry is read, so the new form type is taken from it.
			ChangeData changeData = e.getChangeSet()[0];
			if ("1".equals(changeData.getNewValue())) {
				setVisibleValue(FLEX_URL, FLEX_FORM);
				// Switching back to form mode restores the caption of the form chosen earlier, if
				// one was cached.
				String formId = pageCache.get(MODIFY_FORM_ID);
				if (StringUtils.isNotBlank(formId)) {
					setFormNameByNum(formId);
				}
			}
			if ("2".equals(changeData.getNewValue())) {
				TextEdit textEdit = formView.getControl(URL);
				// Custom link mode makes the URL field required before showing that section.
				textEdit.setMustInput(true);
				setVisibleValue(FLEX_FORM, FLEX_URL);
			}
		}
	}

	/**
	 * 设置控件不可见
	 *
	 * @param visibleList
	 */
	private void setVisibleFalse(List<String> visibleList) {
		// Hides each listed key one by one; an empty list does nothing.
		for (String s : visibleList) {
			formView.setVisible(false, s);
		}
	}

	/**
	 * 获取页面tab的渲染次数
	 *
	 * @param
	 * @return
	 */
	private Integer getTabTimes(String tab) {
		String times = pageCache.get(tab + "times");
		if (StringUtils.isNotBlank(times)) {
			// Tab counters are stored as decimal strings and parsed back; no counter means 0.
			return Integer.parseInt(times);
		}
		return 0;
	}

	/**
	 * 显示哪一个页面
	 *
	 * @param tab
	 * @return
	 */
	private String showCurrentFlex(String tab) {
		// 显示当前页，隐藏其他页
		if (TAB_CLOUD.equals(tab)) {
			// Exactly one of the four step containers is visible afterwards, and its key is
			// returned as the target for the new rows.
			formView.setVisible(true, FLEXCLOUD);
			formView.setVisible(false, FLEXAPP, FLEXGROUP, FLEXPAGE);
			return FLEXCLOUD;
		}
		if (TAB_APP.equals(tab)) {
			formView.setVisible(true, FLEXAPP);
			formView.setVisible(false, FLEXCLOUD, FLEXGROUP, FLEXPAGE);
			return FLEXAPP;
		}
		if (TAB_GROUP.equals(tab)) {
			formView.setVisible(true, FLEXGROUP);
			formView.setVisible(false, FLEXCLOUD, FLEXAPP, FLEXPAGE);
			return FLEXGROUP;
		}
		if (TAB_PAGE.equals(tab)) {
			formView.setVisible(true, FLEXPAGE);
			formView.setVisible(false, FLEXCLOUD, FLEXAPP, FLEXGROUP);
			return FLEXPAGE;
		}
		// An unknown tab changes no visibility and returns null.
		return null;
	}


	/**
	 * 将数据库查询的结果转换为dataInfo
	 *
	 * @param collection
	 * @return
	 */
	private List<PageDataInfo> changeToDataInfo(DynamicObjectCollection collection) {
		if (collection == null || collection.isEmpty()) {
			return Collections.emptyList();
		}
		List<PageDataInfo> dataInfo = new ArrayList<>(collection.size());
		for (DynamicObject dynamicObject : collection) {
			// Cloud and app rows carry their own id, number and name, so their row keys are
			// database ids.
			dataInfo.add(new PageDataInfo(dynamicObject.getString(ID), dynamicObject.getString("number"), dynamicObject.getString("name")));
		}
		return dataInfo;
	}

	/**
	 * 将appFunctionPackets转换为dataInfo
	 *
	 * @param collection
	 * @return
	 */
	private List<PageDataInfo> changeToDataInfo(List<AppFunctionPacketElement> collection) {
		if (collection == null || collection.isEmpty()) {
			return Collections.emptyList();
		}
		List<PageDataInfo> dataInfo = new ArrayList<>(collection.size());
		for (AppFunctionPacketElement element : collection) {
			// Group rows use the element id as the key and the localized group name as the label.
			dataInfo.add(new PageDataInfo(element.getId(), element.getNumber(), element.getName().getLocaleValue()));
		}
		return dataInfo;
	}

	/**
	 * 将pages转换为dataInfo
	 *
	 * @param collection
	 * @return
	 */
	private List<PageDataInfo> changeToDataInfo(JSONArray collection) {
		if (collection == null || collection.isEmpty()) {
			return Collections.emptyList();
		}
		List<PageDataInfo> dataInfo = new ArrayList<>(collection.size());
		for (Object object : collection) {
			JSONObject each = (JSONObject) object;
			// Page rows use the form number as both id and number, so page row keys and the picked
			// value are form numbers.
			dataInfo.add(new PageDataInfo(each.getString("number"), each.getString("number"), each.getString("name")));
		}
		// Only the page list is cached, since the confirm step must return the full entry for the
		// picked number.
		pageCache.putBigObject(PAGE_TAB_DATA_INFO, SerializationUtils.toJsonString(dataInfo));
		return dataInfo;
	}
}
